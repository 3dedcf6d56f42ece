/*
 * Shows the saved configurations in a RecyclerView built in code. Each onCreateView reloads
 * configItems from ConfigStore. The list and the adapter are public statics, and the adapter reads
 * configItems at bind time, so a change to the list shows after the adapter is notified. The host
 * activity must implement OnFragmentInteractionListener, whose onConfigDeleted receives the row
 * confirmed in the delete dialog.
 */
package brian.waako;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;

import java.util.ArrayList;

/**
 * The saved configurations. The host deletes one when the user confirms it from the row's more
 * button.
 */
public class ConfigurationsFragment extends Fragment {

    /**
     * Replaced, not cleared, on each onCreateView, so a reference kept to the old list no longer
     * matches what the adapter shows.
     */
    public static ArrayList<ConfigItem> configItems = new ArrayList<>();
    public static RecyclerView.Adapter adapter;

    public interface OnFragmentInteractionListener {
        void onConfigDeleted(ConfigItem configItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConfigStore store = new ConfigStore(getActivity());
        store.open();
        configItems = store.getAll();
        store.close();

        // The cast throws ClassCastException when the host does not implement the listener, at
        // view creation rather than at the first click.
        final OnFragmentInteractionListener listener = (OnFragmentInteractionListener) getActivity();
        RecyclerView list = new RecyclerView(getActivity());
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_configurations, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Positions index configItems directly, so the list and getItemCount must always
                // agree.
                final ConfigItem item = configItems.get(position);
                ((TextView) holder.itemView.findViewById(R.id.title_network)).setText(item.getSsid());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(item.getUrl());
                // Deleting is left to the listener: the fragment neither removes the item nor
                // refreshes the adapter itself.
                holder.itemView.findViewById(R.id.img_more).setOnClickListener(v -> new AlertDialog.Builder(v.getContext())
                        .setTitle(item.getSsid())
                        .setPositiveButton(R.string.action_delete, (dialog, which) -> listener.onConfigDeleted(item))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show());
            }

            @Override
            public int getItemCount() {
                return configItems.size();
            }
        };
        list.setAdapter(adapter);
        return list;
    }
}
