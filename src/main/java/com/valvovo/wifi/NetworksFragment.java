/*
 * Shows two lists, saved networks and blacklisted networks, read from their local databases, and
 * backs the saved networks up to a server or restores them from it. refreshLists reloads both
 * lists into the shared ArrayLists, wraps them in new adapters and swaps each list with its empty
 * view. It runs when the view is created, on swipe-to-refresh and after a restore. The options
 * menu starts a backup, which posts the saved networks as JSON with the signed-in Google account's
 * email, or a restore, which posts the email and writes the returned networks into the database.
 * Both requests share one lazily created Volley queue and one progress dialog, and every reply
 * path closes that dialog before showing a result dialog.
 */
package com.valvovo.wifi;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.valvovo.adapters.BlacklistAdapter;
import com.valvovo.adapters.NetworkAdapter;
import com.valvovo.database.BlackListDatabase;
import com.valvovo.database.NetworksDatabase;
import com.valvovo.session.NameValuePair;
import com.valvovo.session.WifiNetwork;
import com.valvovo.util.AppUtils;
import com.valvovo.util.WifiDbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link NetworksListener}
 * interface.
 */
public class NetworksFragment extends Fragment implements NetworkAdapter.Callback {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * These are bound in initViews; refreshLists and updateEmptyViews assume they are set, so both
     * run only after onViewCreated.
     */
    public RecyclerView connectedList, blacklistedList;
    RelativeLayout emptyConnectedView, emptyBlacklistedView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Backing lists handed to the adapters. The load methods refill them in place rather than
     * replacing them.
     */
    List<WifiNetwork> networks = new ArrayList<>();
    List<NameValuePair> blacklistedNetworks = new ArrayList<>();
    String TAG = NetworksFragment.class.getSimpleName();
    private int columnCount = 1;
    private NetworksListener mListener;
    private NetworkAdapter connectedAdapter;
    private BlacklistAdapter blacklistedAdapter;

    /**
     * Built once in initViews and reused for both backup and restore, with its text swapped before
     * each show.
     */
    MaterialDialog progressDialog;
    /**
     * Created by the first backup or restore and kept for later requests; onDestroy stops it.
     */
    RequestQueue queue;

    public NetworksFragment() {
    }


    @SuppressWarnings("unused")
    public static NetworksFragment newInstance(int columnCount) {
        // The column count goes through the arguments bundle so it survives recreation; onCreate
        // reads it back, and it stays 1 when there are no arguments.
        NetworksFragment fragment = new NetworksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds networks from every row of the networks table. Column 1 is the network name and
     * column 2 the date added. Column 3 holds sign-in data stored encrypted and decrypted here.
     * Columns 4 and 5 hold the remaining fields, in the order restoreNetworks passes them to
     * insertNetwork. Column 0 is never read.
     */
    private void loadNetworks(Context context) {
        // Clearing first stops repeated refreshes from appending duplicates to the same list
        // object.
        if (networks.size() >= 1)
            networks.clear();

        NetworksDatabase db = new NetworksDatabase(context);
        db.openDatabase();

        Cursor cursor = db.getAllRows();

        // An empty table skips the loop and leaves the list empty; the cursor and database are
        // closed either way.
        if (cursor.getCount() > 0) {if (cursor.moveToFirst()) {do {

            // Boolean.parseBoolean gives true only for the text "true" in any letter case, so null
            // or any other stored value reads as not blacklisted.
            WifiNetwork wifiNetwork = new WifiNetwork(cursor.getString(1), cursor.getString(2), // network & date added not decrypted.
                    AppUtils.decryptData(getActivity().getBaseContext(), cursor.getString(3)),
                    cursor.getString(4),
                    Boolean.parseBoolean(cursor.getString(5)));

            networks.add(wifiNetwork);
         } while (cursor.moveToNext());}}
        cursor.close();

        db.closeDatabase();
    }

    /**
     * Follows the same pattern as loadNetworks for the blacklist table, keeping only columns 1 and
     * 2 of each row as a name-value pair.
     */
    private void loadBlacklistedNetworks(Context context) {
        if (blacklistedNetworks.size() >= 1)
            blacklistedNetworks.clear();

        BlackListDatabase db = new BlackListDatabase(context);
        db.openDatabase();

        Cursor cursor = db.getAllRows();

        if (cursor.getCount() > 0) {if (cursor.moveToFirst()) {do {

            NameValuePair wifiNetwork = new NameValuePair(cursor.getString(1), cursor.getString(2)); // network name & date added

            blacklistedNetworks.add(wifiNetwork);
            } while (cursor.moveToNext());}}
        cursor.close();

        db.closeDatabase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the backup and restore actions never
        // appear.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // initViews must come first, since refreshLists uses the swipe layout, lists and empty
        // views that it binds.
        refreshLists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_networks_list, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each API range is handled by only one of the two onAttach overloads, so mListener is
        // assigned once. A host lacking NetworksListener fails at attach time in both ranges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof NetworksListener) {
                mListener = (NetworksListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof NetworksListener) {
                mListener = (NetworksListener) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending backup or restore reply is dropped: it would reach a fragment with no activity.
        AppUtils.stopRequests(queue);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referencing the detached activity.
        mListener = null;
    }

    @Override
    public void onDataChanged() {
        // Adapter callback; it re-checks both empty views against the current adapter counts.
        updateEmptyViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the backup and restore actions that onOptionsItemSelected handles.
        inflater.inflate(R.menu.networks, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_backup) {
            // The email of the last Google account signed in on the device is sent as the
            // request's email parameter, and restore sends it the same way.
            String email = GoogleSignIn.getLastSignedInAccount(getContext()).getEmail();

            // Entries are reloaded through WifiDbUtil rather than taken from the displayed list.
            // With none, a dialog says there is nothing to back up and no request is sent.
            ArrayList<WifiNetwork> saved_networks = WifiDbUtil.loadEntries(getContext());

            if (saved_networks.size() >= 1) {
                String saved_networks_json = AppUtils.toJsonRecords(saved_networks);

                backupNetworks(getContext(), email, saved_networks_json);
            } else {
                // show dialog that no networks to backup
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.no_networks_to_backup)
                        .positiveText(R.string.close)
                        .onPositive((dialog, which) -> {
                            dismissEmptyDialog(dialog, which);
                        })
                        .cancelable(true)
                        .show();
            }

            // Returning true marks the item as handled; any other item goes to the superclass.
            return true;
        } else if (id == R.id.action_restore) {
            String email = GoogleSignIn.getLastSignedInAccount(getContext()).getEmail();

            restoreNetworks(getContext(), email);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each dismiss helper only closes its dialog. The result dialogs are also cancelable, so back
     * or an outside tap closes them too.
     */
    private static void dismissEmptyDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    void initViews() {
        // The dialog is indeterminate (progress(true, 0)) and not cancelable, so only the reply
        // handlers can close it.
        progressDialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.backing_up)
                .progress(true, 0)
                .cancelable(false)
                .build();

        swipeRefresh = getView().findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLists();
            }
        });
        connectedList = getView().findViewById(R.id.recycler_view);
        connectedList.setLayoutManager(new LinearLayoutManager(getContext()));
        connectedList.setHasFixedSize(true); // App Performance: If all item views have the same size (height and width), then the list remains the same size regardless of its contents

        blacklistedList = getView().findViewById(R.id.recycler_view_blacklisted);
        blacklistedList.setLayoutManager(new LinearLayoutManager(getContext()));
        blacklistedList.setHasFixedSize(true); // App Performance: If all item views have the same size (height and width), then the list remains the same size regardless of its contents

        emptyConnectedView = getView().findViewById(R.id.empty_view_);
        emptyBlacklistedView = getView().findViewById(R.id.empty_view__blacklistedv);
    }

    public void refreshLists() {
        // Loading runs synchronously on the UI thread, so the spinner turns on and off within this
        // one call; in effect it clears the indicator that a swipe started.
        swipeRefresh.setRefreshing(true);

        loadNetworks(getContext());
        // Each refresh makes a new adapter around the same networks list and passes it mListener
        // and this fragment as its Callback.
        connectedAdapter = new NetworkAdapter((AppCompatActivity) getActivity(), networks, mListener, NetworksFragment.this);
        connectedList.setAdapter(connectedAdapter);
        // Called after each list is set. On the first refresh the blacklist adapter is still null
        // here, so the blacklist's empty view shows until the second call.
        updateEmptyViews();

        loadBlacklistedNetworks(getContext());
        blacklistedAdapter = new BlacklistAdapter((AppCompatActivity) getActivity(), blacklistedNetworks);
        blacklistedList.setAdapter(blacklistedAdapter);
        updateEmptyViews();

        swipeRefresh.setRefreshing(false);
    }

    void updateEmptyViews() {
        // A null adapter counts as empty. For example, with 3 saved networks and no blacklisted
        // ones, the connected list is shown and its empty view hidden, while the blacklist is
        // hidden and its empty view shown.
        if (connectedAdapter != null && connectedAdapter.getItemCount() > 0) {
            connectedList.setVisibility(View.VISIBLE);
            emptyConnectedView.setVisibility(View.GONE);
        } else {
            connectedList.setVisibility(View.GONE);
            emptyConnectedView.setVisibility(View.VISIBLE);
        }
        if (blacklistedAdapter != null && blacklistedAdapter.getItemCount() > 0) {
            blacklistedList.setVisibility(View.VISIBLE);
            emptyBlacklistedView.setVisibility(View.GONE);
        } else {
            blacklistedList.setVisibility(View.GONE);
            emptyBlacklistedView.setVisibility(View.VISIBLE);
        }
    }

    /**Backing up networks**/
    public void backupNetworks(Context context, final String email, final String networks) {

        // The text is set before showing because restores use the same dialog.
        progressDialog.setContent(R.string.backing_up);
        progressDialog.show();

        // The queue is created once and reused; restoreNetworks shares it.
        if (queue == null) queue = Volley.newRequestQueue(context);

        // The target comes from the stored setting under this key, with a built-in default when
        // none is stored.
        String url = AppUtils.loadSetting(context, "SETTING_KEY_BACKUP_URL", "http://203.0.113.47/wifi-web-login/app-backend/backup-networks.php");

        // Volley delivers the response and error callbacks on the main thread, so the handlers can
        // open dialogs directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    onBackupResponse(response);
                },
                error -> {
                    onBackupError(error);
                }) {
            // Volley sends these as a form-encoded POST body: the networks as JSON text and the
            // account email.
            @Override
            protected Map<String, String> getParams() {
                // Post params to be sent to the server.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("networks", networks);
                params.put("email", email);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * The reply must be a JSON object with a status field. "0" means success and any other value
     * failure. Unparseable text or a missing status also reaches the failure dialog through the
     * catch.
     */
    private void onBackupResponse(String response)
    {
        try {
            // Parse backup status.
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            if (status.equals("0")) {

                // Every path cancels the progress dialog before the result dialog appears, because
                // the user cannot cancel it.
                progressDialog.cancel();

                new MaterialDialog.Builder(getActivity())
                        .content(R.string.backup_success)
                        .positiveText(R.string.close)
                        .onPositive((dialog, which) -> {
                            dismissBackupSuccess(dialog, which);
                        })
                        .cancelable(true)
                        .show();
            }
            else
            {
                progressDialog.cancel();
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.backup_failed)
                        .positiveText(R.string.close)
                        .onPositive((dialog, which) -> {
                            dismissBackupFailed(dialog, which);
                        })
                        .cancelable(true)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.cancel();
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.backup_failed)
                    .positiveText(R.string.close)
                    .onPositive((dialog, which) -> {
                        dismissBackupParseError(dialog, which);
                    })
                    .cancelable(true)
                    .show();
        }
    }

    private static void dismissBackupSuccess(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissBackupFailed(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissBackupParseError(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void onBackupError(VolleyError error)
    {
        // Network and HTTP errors from Volley show the same failure message as a bad status.
        error.printStackTrace();
        progressDialog.cancel();
        new MaterialDialog.Builder(getActivity())
                .content(R.string.backup_failed)
                .positiveText(R.string.close)
                .onPositive((dialog, which) -> {
                    dismissBackupError(dialog, which);
                })
                .cancelable(true)
                .show();
    }

    private static void dismissBackupError(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }



        /**Restoring networks.**/
    public void restoreNetworks(Context context, final String email) {

        // Reuses the backup progress dialog with the restoring text.
        progressDialog.setContent(R.string.restoring);
        progressDialog.show();

        if (queue == null) queue = Volley.newRequestQueue(context);

        // The restore URL comes from its own setting key, with a built-in default.
        String url = AppUtils.loadSetting(context, "SETTING_KEY_RESTORE_URL", "http://203.0.113.47/wifi-web-login/app-backend/restore-networks.php");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    onRestoreResponse(response);
                },
                error -> {
                    onRestoreError(error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Post params to be sent to the server.
                HashMap<String, String> params = new HashMap<String, String>();
                // Only the email is posted; the networks come back in the reply.
                params.put("email", email);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Status "0" carries the networks in the networks field; each decoded network is inserted and
     * then the lists are refreshed. Status "10" and an empty decoded list both show the
     * nothing-to-restore message and leave the database untouched. Any other status, or a reply
     * that fails to parse, shows restore failed; a success reply with no networks field also ends
     * there.
     */
    private void onRestoreResponse(String response)
    {
        try {
            // Parse restore status.
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            if (status.equals("0")) {
                // Parse retrieved networks.
                String saved_networks_json_data = object.getString("networks");

                ArrayList<WifiNetwork> networks = AppUtils.fromJsonRecords(saved_networks_json_data);

                // Load retrieved networks into database.
                if (networks.size() >= 1) {
                    NetworksDatabase db = new NetworksDatabase(getContext());

                    db.openDatabase();

                    // Each network is written with its five fields in the order loadNetworks reads
                    // back from columns 1 to 5. The blacklist flag is stored as the text of the
                    // boolean, such as "true", which loadNetworks parses back.
                    for (int i = 0; i < networks.size(); i++) {

                        WifiNetwork wifiNetwork = networks.get(i);

                        db.insertNetwork(getActivity().getBaseContext(), wifiNetwork.getNetwork(), wifiNetwork.getDateAdded(),
                                wifiNetwork.getSignInData(), wifiNetwork.getBssid(), String.valueOf(wifiNetwork.isBlacklisted())); // Adds the network to the database.
                    }

                    db.closeDatabase(); // close database.

                    // refreshLists opens the database itself after this one is closed, so the
                    // inserted rows appear in the list right away.
                    progressDialog.cancel();
                    // Refresh network lists.
                    refreshLists();

                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.restore_success)
                            .positiveText(R.string.close)
                            .onPositive((dialog, which) -> {
                                dismissRestoreSuccess(dialog, which);
                            })
                            .cancelable(true)
                            .show();
                } else {
                    // show dialog that no networks to restore
                    progressDialog.cancel();
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.no_stuffto_rest)
                            .positiveText(R.string.close)
                            .onPositive((dialog, which) -> {
                                dismissEmptyRestore(dialog, which);
                            })
                            .cancelable(true)
                            .show();
                }
            }
            else if (status.equals("10")) {
                // Status "10" shows the same message as an empty network list.
                progressDialog.cancel();
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.no_stuffto_rest)
                        .positiveText(R.string.close)
                        .onPositive((dialog, which) -> {
                            dismissRestoreNoData(dialog, which);
                        })
                        .cancelable(true)
                        .show();
            } else
            {
                progressDialog.cancel();
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.restore_failed)
                        .positiveText(R.string.close)
                        .onPositive((dialog, which) -> {
                            dismissRestoreFailed(dialog, which);
                        })
                        .cancelable(true)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.cancel();
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.restore_failed)
                    .positiveText(R.string.close)
                    .onPositive((dialog, which) -> {
                        dismissRestoreParseError(dialog, which);
                    })
                    .cancelable(true)
                    .show();
        }
    }

    private static void dismissRestoreSuccess(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissEmptyRestore(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissRestoreNoData(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissRestoreFailed(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private static void dismissRestoreParseError(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void onRestoreError(VolleyError error)
    {
        // Volley errors show the same restore-failed message as a bad status.
        error.printStackTrace();
        progressDialog.cancel();
        new MaterialDialog.Builder(getActivity())
                .content(R.string.restore_failed)
                .positiveText(R.string.close)
                .onPositive((dialog, which) -> {
                    dismissRestoreError(dialog, which);
                })
                .cancelable(true)
                .show();
    }

    private static void dismissRestoreError(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface NetworksListener {
        /**
         * The host activity must provide this listener; each refresh passes it to NetworkAdapter.
         */
        void onNetworksChanged();
    }
}
