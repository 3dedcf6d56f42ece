/*
 * At start it works out whether the user already holds a monthly or yearly subscription, then
 * either forwards to MainActivity or shows plan selection. onCreate builds a SubscriptionState
 * whose callback takes purchase lists from BillingManager, and each list ends in
 * routeToNextScreen. No layout is set until that point. Separately, the activity binds to a
 * service between onStart and onStop and exchanges Messages through serviceMessenger and
 * incomingMessenger. serviceBound gates every send and the unbind.
 */
package com.valvovo.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.android.billingclient.api.g;
import com.valvovo.store.billing.BillingManager;
import com.valvovo.util.AppUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionVerificationActivity extends AppCompatActivity {

    private static final String tag = "___" + SubscriptionVerificationActivity.class.getSimpleName();

    // Views
    RelativeLayout subscribeLayout;
    ImageView subLogo, logo;
    Button activateButton;
    AppCompatRadioButton monthlyRadio, yearlyRadio;
    RadioGroup planGroup;

    // Service messenger
    private final Messenger incomingMessenger = new Messenger(new IncomingHandler());
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected, so it is
     * null whenever no service is connected.
     */
    private Messenger serviceMessenger = null;
    /**
     * Set true after the connect handshake even if its sends failed. It is reset by
     * disconnectService or onServiceDisconnected, and it gates sendMessage, bindToService and
     * disconnectService.
     */
    private boolean serviceBound = false;

    // Billing
    private BillingManager billingManager;
    private View mainScreen, waitScreen;
    /**
     * Holds the two plan flags the billing callback fills. It is created before BillingManager so
     * its callback exists when the manager is built.
     */
    private SubscriptionState subscriptionState;

    /**
     * While the activity is not bound, messages are dropped without notice, for example one sent
     * by routeToNextScreen before the service connects.
     */
    private void sendMessage(Message message) {
        if (serviceBound) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /*Binder and Messenger Functions */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*  Connections  */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // Wraps the binder so Messages can be sent to the service.
            serviceMessenger = new Messenger(service);

            try {
                // Message 1 carries incomingMessenger as replyTo, which gives the service a
                // channel back to IncomingHandler. It goes out before message 3, and both are sent
                // before serviceBound is set.
                Message message = Message.obtain(null, 1);
                message.replyTo = incomingMessenger;
                serviceMessenger.send(message);

                // hashCode() here belongs to this anonymous ServiceConnection and is passed as
                // arg1.
                message = Message.obtain(null, 3, hashCode(), 0);
                serviceMessenger.send(message);

            } catch (RemoteException e) {
                //can ignore
            }

            // Marked bound even when a send above threw, so later sendMessage and
            // disconnectService calls still run.
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            serviceBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {

        }
    };

    private void bindToService() {
        if (!serviceBound) {
            try {
                Intent i = AppUtils.getSignInIntent(getBaseContext());
                // BIND_ABOVE_CLIENT asks the system to rank the service as more important than
                // this activity. Any exception from building the intent or binding is printed, and
                // the activity carries on unbound.
                bindService(i, serviceConnection, Context.BIND_ABOVE_CLIENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from both onStop and onDestroy; the serviceBound check turns the second call into a
     * no-op. Message 2, with the same replyTo, goes out before unbinding, but only while
     * serviceMessenger is non-null.
     */
    public void disconnectService() {
        // If we have received the service, and hence registered with it, then now is the time to unregister.
        if (serviceBound) {
            if (serviceMessenger != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = incomingMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Detach our existing connection.
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered. It is caught here so teardown continues and the flag is still
                // cleared.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            serviceBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is applied to the window before any layout exists; the layout itself is set
        // later in routeToNextScreen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        subscriptionState = new SubscriptionState();
        // The manager reports through the state's callback, which updates the flags and then
        // routes.
        billingManager = new BillingManager(this, subscriptionState.getListener());
    }

    /**
     * Every lookup here depends on the subscription layout, which routeToNextScreen sets just
     * before calling this.
     */
    void initViews() {
        subscribeLayout = findViewById(R.id.subscribe);
        subscribeLayout.setVisibility(View.GONE);

        subLogo = findViewById(R.id.logo_sub);
        logo = findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        subLogo.setVisibility(View.VISIBLE);


        waitScreen = findViewById(R.id.screen_wait);
        mainScreen = findViewById(R.id.screen_main);

        planGroup = findViewById(R.id.radio_group);
        monthlyRadio = findViewById(R.id.radio_monthly);
        yearlyRadio = findViewById(R.id.radio_year);

        activateButton = findViewById(R.id.btn_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the plan already held only shows a warning. Otherwise, when the other
                // plan is held, its name is passed in a list alongside the chosen one; with
                // neither held, the shorter overload is used. Example: monthly held and yearly
                // checked gives initiatePurchaseFlow("yearly", ["monthly"], "subs"). With both
                // held, no purchase is ever started, because either checked plan counts as active.
                if (isSelectedPlanActive()) {
                    Toasty.warning(getBaseContext(), getString(R.string.is_avtive_sub), Toast.LENGTH_LONG).show();
                } else {
                    String selectedPlan = getSelectedPlan();
                    // Null means no radio button is checked.
                    if (selectedPlan == null) {
                        Toasty.info(getBaseContext(), getString(R.string.please_select_plan), Toast.LENGTH_LONG).show();
                    } else {
                        if (isMonthlySubscribed()) {
                            ArrayList<String> subt = new ArrayList<>();
                            subt.add("monthly");
                            getBillingManager().initiatePurchaseFlow(selectedPlan, subt, "subs");

                        } else if (isYearlySubscribed()) {
                            ArrayList<String> subt = new ArrayList<>();
                            subt.add("yearly");
                            getBillingManager().initiatePurchaseFlow(selectedPlan, subt, "subs");

                        } else {
                            getBillingManager().initiatePurchaseFlow(selectedPlan, "subs");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are queried again on every resume, but only when the manager reports code 0.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        disconnectService();
        super.onDestroy();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public boolean isMonthlySubscribed() {
        return subscriptionState.getMonthly();
    }

    public boolean isYearlySubscribed() {
        return subscriptionState.getYearly();
    }

    @Override
    protected void onStop() {
        super.onStop();

        disconnectService();
    }

    @Override
    public void onStart() {
        super.onStart();

        bindToService();
    }

    /**
     * Links billing callbacks to the activity: the inner callback writes monthly and yearly, and
     * the getters expose them to the button logic and to routeToNextScreen.
     */
    public class SubscriptionState {
        private boolean monthly;
        private boolean yearly;
        private final BillingManager.BillingCallback listener = new BillingCallback();

        private class BillingCallback implements BillingManager.BillingCallback {

            @Override
            public void onBillingReady() {
                onBillingUnavailable();
            }

            @Override
            public void onSubscriptionsQueried(List<g> purchases) {
                // Both flags are cleared first, so a plan absent from the newest list stops
                // counting as held. Example: a list whose single entry's a() is "yearly" leaves
                // monthly false and yearly true. Other values are ignored, and the list must not
                // be null.
                monthly = false;
                yearly = false;

                for (g purchase : purchases) {

                    switch (purchase.a()) {
                        case "monthly":
                            monthly = true;
                            break;
                        case "yearly":
                            yearly = true;
                            break;
                    }
                }

                // Routing runs only once both flags reflect the whole list.
                onSubscriptionsLoaded();
            }
        }

        public BillingManager.BillingCallback getListener() {
            return listener;
        }

        public boolean getMonthly() {
            return monthly;
        }

        public boolean getYearly() {
            return yearly;
        }


        @Override
        public String toString() {
            return "Alive";
        }
    }

    public void onSubscriptionsLoaded() {
        routeToNextScreen();
    }

    public void onBillingUnavailable() {
    }

    /**
     * Message 13 goes out before the decision and is lost if the service is not yet bound. With a
     * subscription the activity forwards and finishes. Without one, every call sets the layout and
     * rebinds the views again, which resets any checked plan, shows subscribeLayout and hides
     * subLogo.
     */
    private void routeToNextScreen() {
        boolean hasSub = (isMonthlySubscribed() || isYearlySubscribed());
        sendMessage(Message.obtain(null, 13, 0, 0));

        if (hasSub) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();

        } else {
            setContentView(R.layout.activity_subscription_verification);
            initViews();
            subscribeLayout.setVisibility(View.VISIBLE);
            subLogo.setVisibility(View.GONE);
        }
    }

    boolean isSelectedPlanActive() {
        // With nothing checked, getCheckedRadioButtonId returns -1, which matches neither id, so
        // the result is false. Example: the yearly radio checked with yearly held gives true.
        int id = planGroup.getCheckedRadioButtonId();
        return (id == R.id.radio_monthly && isMonthlySubscribed())
                || (id == R.id.radio_year && isYearlySubscribed());
    }

    /**
     * Returns the same plan names that onSubscriptionsQueried matches, so each name lines up with
     * its flag.
     */
    String getSelectedPlan() {
        int id = planGroup.getCheckedRadioButtonId();
        if (id == R.id.radio_monthly) {
            return "monthly";
        } else if (id == R.id.radio_year) {
            return "yearly";
        } else {
            return null;
        }
    }
}
