/*
 * Lists saved Wi-Fi configurations in a RecyclerView, each with a popup menu to delete it, toggle
 * ignoring SSL errors, or share. Rows show the network name and the date it was added. The menu
 * reads and writes per-network details in NetworksDatabase, opening and closing the database
 * around each access. A delete also updates the shared list, notifies the RecyclerView, and tells
 * both the Callback and the fragment's NetworksListener so they can refresh.
 */
package com.valvovo.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.database.NetworksDatabase;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;
import com.valvovo.wifi.NetworksFragment;

import java.util.List;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.NetworkViewHolder> {


    private final List<WifiNetwork> networks;
    /**
     * Told after each delete so the NetworksFragment side can reload, alongside callback.
     */
    private final NetworksFragment.NetworksListener refreshCallback;
    String TAG = NetworkAdapter.class.getSimpleName();

    private Context context;
    private Callback callback;

    public NetworkAdapter(Context context, List<WifiNetwork> networks, NetworksFragment.NetworksListener refreshCallback, Callback callback) {

        this.networks = networks;
        this.refreshCallback = refreshCallback;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_configurations, parent, false);
        return new NetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NetworkViewHolder holder, int position) {
        holder.network = networks.get(position);

        holder.titleView.setText(networks.get(position).getNetwork());

        // getDateAdded must hold epoch milliseconds as a decimal string; anything else makes
        // parseLong throw while binding the row.
        String dateAdded = context.getString(R.string.added) + " " + AppUtils.formatDate(Long.parseLong(networks.get(position).getDateAdded()));

        holder.detailView.setText(dateAdded);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                PopupMenu popup = new PopupMenu(contextThemeWrapper, holder.moreButton);
                popup.getMenuInflater().inflate(R.menu.menu_more_networks, popup.getMenu());

                NetworksDatabase dbNetworks = new NetworksDatabase(context);
                dbNetworks.open();

                // The check mark is loaded fresh each time the menu opens. Boolean.parseBoolean
                // gives false for a missing or non-"true" value, so a network with no
                // IGNORE_SSL_ERROR detail shows unchecked.
                boolean ignoreSslValue = Boolean.parseBoolean(dbNetworks.getDetail(networks.get(holder.getAdapterPosition()).getNetwork(), "IGNORE_SSL_ERROR"));

                dbNetworks.close();


                if (ignoreSslValue) {
                    popup.getMenu().findItem(R.id.action_ignore_ssl).setChecked(true);
                } else {
                    popup.getMenu().findItem(R.id.action_ignore_ssl).setChecked(false);
                }

                popup.setOnMenuItemClickListener(item -> handleMenuItem(holder, item));
                popup.show();
            }

            // Handles the chosen menu item and always returns true, marking the click as consumed.
            private boolean handleMenuItem(NetworkViewHolder holder, MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {

                    NetworksDatabase db = new NetworksDatabase(context);
                    db.open();
                    // The row is found again through holder.getAdapterPosition() rather than the
                    // bound position, because earlier deletes may have shifted rows since binding.
                    db.deleteNetwork(networks.get(holder.getAdapterPosition()).getNetwork());
                    db.close();

                    // The entry is removed from the shared list before notifying, and the holder
                    // still reports its old position because the RecyclerView has not been told
                    // yet.
                    networks.remove(networks.get(holder.getAdapterPosition()));
                    NetworkAdapter.this.notifyItemRemoved(holder.getAdapterPosition());
                    NetworkAdapter.this.callback.onDataChanged();
                    NetworkAdapter.this.refreshCallback.onNetworksChanged();

                } else if (item.getItemId() == R.id.action_ignore_ssl) {
                    // item.isChecked() holds the state shown when the menu opened, so the item and
                    // the stored "true"/"false" string are flipped together.
                    if (item.isChecked()) {
                        item.setChecked(false);

                        NetworksDatabase db = new NetworksDatabase(context);
                        db.open();
                        db.setDetail(networks.get(holder.getAdapterPosition()).getNetwork(), "IGNORE_SSL_ERROR", "false");
                        db.close();

                    } else {
                        item.setChecked(true);

                        NetworksDatabase db = new NetworksDatabase(context);
                        db.open();
                        db.setDetail(networks.get(holder.getAdapterPosition()).getNetwork(), "IGNORE_SSL_ERROR", "true");
                        db.close();
                    }
                } else if (item.getItemId() == R.id.action_share) {

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                    shareIntent.setType("text/plain");
                    shareIntent.setPackage(context.getPackageName());
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.send_to)));

                }

                return true;
            }


        });

    }

    @Override
    public int getItemCount() {
        return networks.size();
    }

    /**
     * Implemented by the owner of the adapter to hear that a network was deleted from the list and
     * the database.
     */
    public interface Callback {
        void onDataChanged();
    }

    public static class NetworkViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView detailView;
        public final ImageView moreButton;
        public final ImageView configButton;
        public WifiNetwork network;

        public NetworkViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.title_network);
            detailView = view.findViewById(R.id.detail);
            moreButton = view.findViewById(R.id.img_more);
            configButton = view.findViewById(R.id.img_config);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
