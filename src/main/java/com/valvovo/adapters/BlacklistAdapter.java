package com.valvovo.adapters;

import android.content.Context;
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
import com.valvovo.database.BlackListDatabase;
import com.valvovo.session.NameValuePair;

import java.util.List;

/**
 * Shows blacklisted networks in a RecyclerView and lets the user remove one through a popup menu.
 * onBindViewHolder fills each row from a NameValuePair: the name is shown without quotes, and the
 * value is shown after a BSSID label. Tapping the row or its more button opens the same menu.
 * Removing an entry deletes it from BlackListDatabase, then from the shared list, and then
 * notifies the RecyclerView.
 */
public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.BlacklistViewHolder> {


    /**
     * The same list object the caller passed in; removals here change the caller's list too.
     */
    private final List<NameValuePair> networks;
    String tag = BlacklistAdapter.class.getSimpleName();

    private Context context;

    public BlacklistAdapter(Context context, List<NameValuePair> networks) {

        this.networks = networks;

        this.context = context;
    }

    @Override
    public BlacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_configurations, parent, false);
        return new BlacklistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BlacklistViewHolder holder, int position) {
        holder.network = networks.get(position);

        // Double quotes are stripped only for display; the stored name keeps them and is what the
        // database removal uses.
        holder.titleView.setText(networks.get(position).getName().replace("\"", ""));

        holder.detailView.setText(context.getString(R.string.bssid) + " " + networks.get(position).getValue());

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(holder);
            }
        });


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(holder);

            }
        });

    }

    @Override
    public int getItemCount() {
        return networks.size();
    }

    /**
     * The popup is anchored to the more button even when the row itself was tapped.
     */
    void showMenu(BlacklistViewHolder holder) {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, holder.moreButton);
        popup.getMenuInflater().inflate(R.menu.menu_blacklisted_networks, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> handleMenuItem(holder, item));
        popup.show();
    }

    /**
     * Returns true for every item, so the click counts as handled even when it is not the remove
     * action.
     */
    private boolean handleMenuItem(BlacklistViewHolder holder, MenuItem item) {
        if (item.getItemId() == R.id.action_remove_from_blacklist) {

            BlackListDatabase db = new BlackListDatabase(context);
            db.open();
            // The database is opened and closed around the single delete, so no connection is held
            // between clicks.
            db.removeNetwork(networks.get(holder.getAdapterPosition()).getName());
            db.close();

            // The item is removed from the list before notifying, and holder.getAdapterPosition()
            // still returns the old index because the RecyclerView has not yet been told of the
            // change.
            networks.remove(networks.get(holder.getAdapterPosition()));
            BlacklistAdapter.this.notifyItemRemoved(holder.getAdapterPosition());


        }
        return true;
    }


    public static class BlacklistViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView detailView;
        public final ImageView moreButton;
        public final ImageView configButton;
        public NameValuePair network;

        public BlacklistViewHolder(View view) {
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
