/*
 * Shows the live Wi-Fi status screen. After the view is created, initViews binds the widgets and
 * button handlers, then startStatusPolling starts a background thread that checks the connection
 * type every 1.5 s and, on Wi-Fi, pings to get a status code. Each result is posted to the UI
 * thread. There, updateStatus fills in the network details, icon, title and button labels, or
 * showNoWifi replaces them when Wi-Fi is not the connection. The monitoring flag is shared between
 * the UI thread and the polling thread, and onDestroy clears it to end the loop. The host activity
 * supplies a GrantPermissionListener, which the location snackbar uses to ask for permission.
 */
package com.valvovo.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;
import com.crashlytics.android.Crashlytics;
import com.valvovo.util.AppUtils;
import com.valvovo.util.NetworkUtil;

/**
 * Creates application home.
 */

public class HomeFragment extends Fragment {
    /**
     * These are bound in initViews, so any method that writes to them must run after
     * onViewCreated. The polling thread meets this by posting its writes through runOnUiThread.
     */
    TextView networkName, networkSpeed, signalStrength, serverAddress, macAddress, titleText;

    Button rightButton, leftButton;

    /**
     * Holds the right button's text colours as inflated, captured before any recolouring.
     * updateStatus uses them to return both buttons from the error colour to the normal one.
     */
    ColorStateList default_text_colors;

    ImageView statusImage;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    final String TAG = getClass().getSimpleName();

    /**
     * Loop condition of the polling thread. It is read off the UI thread and set false only in
     * onDestroy, after which the thread exits at its next check.
     */
    boolean monitoring = true;

    int mode = 0;
    private String param1;
    private String param2;

    private GrantPermissionListener permissionListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The values travel through the arguments bundle so they survive the system recreating the
        // fragment; onCreate reads them back under the same keys.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-argument constructor instead
        // of newInstance, and then both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling thread, which would otherwise keep pinging after the screen is gone.
        // An iteration already past its check still finishes, which is why the posted UI work
        // rechecks isAdded.
        monitoring = false;
    }

    void initViews() {
        rightButton = getView().findViewById(R.id.btn_right);
        default_text_colors = rightButton.getTextColors();
        leftButton = getView().findViewById(R.id.btn_left);
        titleText = getView().findViewById(R.id.title_card);

        networkName = getView().findViewById(R.id.value_network);
        networkSpeed = getView().findViewById(R.id.value_net_speed);
        signalStrength = getView().findViewById(R.id.value_strength);
        serverAddress = getView().findViewById(R.id.value_server_address);
        macAddress = getView().findViewById(R.id.value_mac_address);
        statusImage = getView().findViewById(R.id.img_big);

        // Create no wifi mode.
        Drawable wifi_off;
        // The getDrawable overload that takes a theme is used from API 22 up and the deprecated
        // one below that; every icon in this class follows the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            wifi_off = getResources().getDrawable(R.mipmap.ic_signal_wifi_off_white_48dp, null);
        else
            wifi_off = getResources().getDrawable(R.mipmap.ic_signal_wifi_off_white_48dp);
        // Until the first poll result arrives, the big icon shows the Wi-Fi-off image tinted
        // green; MULTIPLY scales the icon's colours by the tint.
        wifi_off.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        statusImage.setImageDrawable(wifi_off);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button acts only when the app is disabled, sending the user to the
                // app's system settings; when the app is enabled a tap does nothing.
                boolean app_enabled = AppUtils.isAppEnabled(getContext());
                if (!app_enabled) {
                    AppUtils.openSettings(getContext()); // open android settings for the app.
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the sign-in service only when the app is enabled, the service is not
                // already running and Wi-Fi is on; with Wi-Fi off the tap does nothing. With the
                // app disabled it opens the app's settings, like the left button. The button's own
                // label changes on the next poll, not here.
                boolean app_enabled = AppUtils.isAppEnabled(getContext());
                if (app_enabled) {
                    boolean serviceRunning = AppUtils.isServiceRunning(getContext(), AppUtils.getSignInServiceClass()); // returns true if service is running.
                    if (serviceRunning == false) {
                        if (NetworkUtil.isWifiEnabled(getContext()))
                            AppUtils.startSignInService(getContext(), true);
                    }
                } else if (!app_enabled) {
                    AppUtils.openSettings(getContext()); // open android settings for the app.
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the widgets must be bound before polling starts, because the first posted
        // update writes to them.
        initViews();
        startStatusPolling();
    }

    void startStatusPolling() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // On each pass: on Wi-Fi, ping and post updateStatus, plus the location prompt
                // when the ping returns 0; otherwise post showNoWifi; then sleep 1.5 s. With no
                // activity attached, the pass only sleeps.
                while (monitoring) {
                    // Taken once: the fragment may detach while this thread runs.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        int connection_type = NetworkUtil.getConnectionType(activity); // returns 0 if connected to wifi network

                        if (connection_type == 0) {
                            // The ping runs here on the background thread so waiting on the
                            // network never blocks the UI. Only its int result crosses to the UI
                            // thread, which is why it is final.
                            final int status = NetworkUtil.pingGoogle();

                            if (getContext() != null) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may detach between posting and running, so
                                        // the UI work is skipped then; getResources and getString
                                        // throw on a fragment that is not attached.
                                        if (!isAdded()) return;
                                        // A status of 0 also brings up the location snackbar, and
                                        // it can reappear on every 1.5 s poll while the ping keeps
                                        // returning 0 and the SSID stays unreadable.
                                        if (status == 0)
                                            showLocationPrompt();

                                        // The service and app-enabled states are read here on the
                                        // UI thread when the result is shown, not alongside the
                                        // ping.
                                        updateStatus(status, AppUtils.isServiceRunning(getContext(), AppUtils.getSignInServiceClass()), AppUtils.isAppEnabled(getContext()));
                                    }
                                });
                            }

                        } else if (getContext() != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    showNoWifi();

                                }
                            });
                        }
                    }

                    AppUtils.sleep(1500L);
                }
            }
        })).start();
    }


    /**
     * Fills the five detail fields, then picks the icon and title from status. A status of 1 gives
     * the good-coloured bars, 0 the error-coloured scan icon, and -1 the unknown icon with the
     * checking message; any other value keeps the previous icon and title. Each button then gets
     * its label, with the saved default colours when its flag is true and the error colour when
     * false.
     */
    void updateStatus(int status, boolean serviceRunning, boolean app_enabled) {
        networkName.setText(NetworkUtil.getSsid(getContext()));
        networkSpeed.setText(NetworkUtil.getLinkSpeedText(getContext()));
        signalStrength.setText(NetworkUtil.getSignalStrengthText(getContext()));
        serverAddress.setText(NetworkUtil.getGatewayIp(getContext()));
        macAddress.setText(NetworkUtil.getWifiMacAddress(getContext()));

        if (status == 1) {
            Drawable wifi_online_icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                wifi_online_icon = getResources().getDrawable(R.mipmap.ic_signal_wifi_3_bar_white_48dp, null);
            else
                wifi_online_icon = getResources().getDrawable(R.mipmap.ic_signal_wifi_3_bar_white_48dp);

            // Looking up a colour with a theme argument is used from API 23, hence the M split
            // here and for every later colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                wifi_online_icon.setColorFilter(getResources().getColor(R.color.colorImageGood, null), PorterDuff.Mode.MULTIPLY);
            else
                wifi_online_icon.setColorFilter(getResources().getColor(R.color.colorImageGood), PorterDuff.Mode.MULTIPLY);

            statusImage.setImageDrawable(wifi_online_icon);
            titleText.setText(getString(R.string.you_have_net_con));
        } else if (status == 0) {
            Drawable wifi_off;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                wifi_off = getResources().getDrawable(R.mipmap.ic_perm_scan_wifi_white_48dp, null);
            else
                wifi_off = getResources().getDrawable(R.mipmap.ic_perm_scan_wifi_white_48dp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                wifi_off.setColorFilter(getResources().getColor(R.color.colorImageError, null), PorterDuff.Mode.MULTIPLY);
            else
                wifi_off.setColorFilter(getResources().getColor(R.color.colorImageError), PorterDuff.Mode.MULTIPLY);

            statusImage.setImageDrawable(wifi_off);
            titleText.setText(getString(R.string.you_not_have_net_con));
        } else if (status == -1) {
            Drawable wifi_unknown;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                wifi_unknown = getResources().getDrawable(R.mipmap.wifi_unknown_48dp, null);
            else
                wifi_unknown = getResources().getDrawable(R.mipmap.wifi_unknown_48dp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                wifi_unknown.setColorFilter(getResources().getColor(R.color.colorImageUnKnown, null), PorterDuff.Mode.MULTIPLY);
            else
                wifi_unknown.setColorFilter(getResources().getColor(R.color.colorImageUnKnown), PorterDuff.Mode.MULTIPLY);

            statusImage.setImageDrawable(wifi_unknown);
            titleText.setText(getString(R.string.we_checking_net_con));
        }

        if (serviceRunning) {
            rightButton.setText(getString(R.string.service_running));
            rightButton.setTextColor(default_text_colors);
        } else {
            rightButton.setText(getString(R.string.service_not_running));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                rightButton.setTextColor(getResources().getColor(R.color.colorText_error, null));
            else
                rightButton.setTextColor(getResources().getColor(R.color.colorText_error));
        }

        if (app_enabled) {
            leftButton.setText(getString(R.string.app_is_enabled));
            leftButton.setTextColor(default_text_colors);
        } else {
            leftButton.setText(getString(R.string.app_is_not_enabled));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                leftButton.setTextColor(getResources().getColor(R.color.colorText_error, null));
            else
                leftButton.setTextColor(getResources().getColor(R.color.colorText_error));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof GrantPermissionListener) {
                permissionListener = (GrantPermissionListener) context;
            } else {
                // From API 23 up, a host without the interface is only reported to Crashlytics
                // instead of thrown, so permissionListener stays null.
                Crashlytics.logException(new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener"));
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each API range is handled by only one of the two onAttach overloads, so the listener is
        // assigned once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof GrantPermissionListener) {
                permissionListener = (GrantPermissionListener) activity;
            } else {
                // Below API 23 the same missing interface is fatal at attach time.
                throw new RuntimeException(activity.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        permissionListener = null;
    }

    /**
     * Puts the same placeholder string into every detail field and shows the Wi-Fi-off icon tinted
     * with the grey background colour.
     */
    void showNoWifi() {
        networkName.setText(getResources().getString(R.string._wifi));
        networkSpeed.setText(getResources().getString(R.string._wifi));
        signalStrength.setText(getResources().getString(R.string._wifi));
        serverAddress.setText(getResources().getString(R.string._wifi));
        macAddress.setText(getResources().getString(R.string._wifi));

        // Create no wifi mode.
        Drawable wifi_off;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            wifi_off = getResources().getDrawable(R.mipmap.ic_signal_wifi_off_white_48dp, null);
        else
            wifi_off = getResources().getDrawable(R.mipmap.ic_signal_wifi_off_white_48dp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            wifi_off.setColorFilter(getResources().getColor(R.color.greywishBackground, null), PorterDuff.Mode.MULTIPLY);
        else
            wifi_off.setColorFilter(getResources().getColor(R.color.greywishBackground), PorterDuff.Mode.MULTIPLY);

        statusImage.setImageDrawable(wifi_off);
        titleText.setText(getString(R.string.not_connected_to_wifi_net));
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface GrantPermissionListener {
        /**
         * Called from the location snackbar's action when the app lacks location permission.
         */
        void onGrantPermission();
    }

    void showLocationPrompt() {
        // Android reports the SSID as "<unknown ssid>" when the app cannot read the network name,
        // which on recent versions happens without location access.
        boolean network_name_un_available = NetworkUtil.getWifiInfo(getActivity().getBaseContext()).getSSID().equals("<unknown ssid>");
        // If permission is already granted, the snackbar offers the system location settings; if
        // not, its action hands off to the host's onGrantPermission. Both snackbars anchor on the
        // young_root view.
        if (network_name_un_available) {

            // Lets prompt the user to enable location service.

            if (AppUtils.hasLocationPermission(getActivity().getBaseContext()))
                Snackbar.make(getView().findViewById(R.id.young_root), getString(R.string.enable_location_to_detect_network), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.enable_location), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the system location-source settings so the user can turn
                                // location on.
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);
                            }
                        }).show();
            else
                Snackbar.make(getView().findViewById(R.id.young_root), getString(R.string.location_access_required), Snackbar.LENGTH_LONG)

                        .setAction(getString(R.string.grant_permission), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The permission request itself is made by the host activity, not
                                // by this fragment.
                                permissionListener.onGrantPermission();
                            }
                        }).show();
        }
    }
}
