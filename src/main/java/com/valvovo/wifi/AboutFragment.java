/*
 * Shows an about screen. onViewCreated writes the installed version name into a label and wires
 * each ripple row to an action that runs when its ripple animation finishes. The actions include a
 * rating dialog, email, dialing, web links and a team list. The two strings passed to newInstance
 * travel in the arguments bundle and are read back in onCreate. Both attach callbacks expect the
 * host to be an AboutListener: on Android M and later a host without it throws, while earlier
 * versions only log it to Crashlytics.
 */
package com.valvovo.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.agm.automaticwifiweblogin.R;
import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.valvovo.util.AppUtils;

import java.util.Arrays;

public class AboutFragment extends Fragment {
    
    TextView versionText ;
    RippleView rate, feedback, fb, team, email, translate, call, beta, privacyPolicy;
    
    String tag = AboutFragment.class.getSimpleName() ;

    /**
     * These are the argument bundle keys that newInstance and onCreate must share.
     */
    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";
    private String paramOne;
    private String paramTwo;
    private int unusedCounter = 0;
    private AboutListener listener;

    public AboutFragment() {
    }
    
    /**
     * The arguments bundle is kept by the framework and handed back when the fragment is
     * recreated, so newInstance values outlive the instance that set them.
     */
    public static AboutFragment newInstance(String paramOne, String paramTwo) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, paramOne);
        args.putString(ARG_PARAM2, paramTwo);        

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built with the no-argument constructor
        // alone; paramOne and paramTwo then stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // If the package lookup fails, the label shows the version prefix followed by an empty
        // name.
        String versionName="";
        // Looking up the app's own package with flags 0 is enough to read versionName.
        try { versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName; }
        catch (PackageManager.NameNotFoundException e) {    e.printStackTrace(); }
        // getView returns the view from onCreateView, the same one passed in as view.
        versionText = getView().findViewById(R.id.version_name);
        versionText.setText(getString(R.string.version) + " " + versionName);
        
        
        rate = getView().findViewById(R.id.rate);
        rate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The dialog cannot be cancelled by back or an outside touch, so the user must
                // press a button. The five notes match ratings one to five, and it opens at two
                // stars.
                new com.stepstone.apprating.AppRatingDialog.Builder()
                        .setPositiveButtonText("Submit")
                        .setNegativeButtonText("Cancel")
                        .setNeutralButtonText("Later")
                        .setNoteDescriptions(Arrays.asList(
                                "Very Bad, send feedback", 
                                "Not good, send feedback", 
                                "Quite ok, send feedback",
                                "Very Good, rate in Store",
                                "Excellent, rate in Store"))
                        .setDefaultRating(2)
                        .setTitle("Rate this application")
                        .setDescription("Enjoying the App? Give us the best rating!")
                        .setStarColor(R.color.colorAccent)
                        .setNoteDescriptionTextColor(R.color.colorPrimary)
                        .setTitleTextColor(R.color.colorPrimary)
                        .setDescriptionTextColor(R.color.colorPrimary)
                        .setCommentInputEnabled(false)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create(getActivity())
                        .show();
            }
        });
        
        feedback = getView().findViewById(R.id.feedback);
        feedback.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // ACTION_SENDTO with a mailto URI limits the choices to email apps, and the
                // chooser lets the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.our_email), null));
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        fb = getView().findViewById(R.id.fb);
        fb.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // open the page in an app that can handle it, else in the browser
                if(AppUtils.openFacebookPage(getContext()).resolveActivity(getActivity().getPackageManager()) != null){
                    getContext().startActivity(AppUtils.openFacebookPage(getContext()));
                } else {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleappmaker")));
                }

            }
        });
        
        
        team = getView().findViewById(R.id.team);
        team.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // Lists the entries of R.array.team in a dialog. The close button dismisses it,
                // and back or an outside touch can also cancel it.
                new MaterialDialog.Builder(getActivity())
                        .items(R.array.team)
                        .title(getString(R.string.our_team))
                        .positiveText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(true)
                        .show();
            }
        });
        
        beta = getView().findViewById(R.id.beta);
        beta.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Opens the Play testing page for the package through whatever app handles the
                // https link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/apps/testing/com.agm.automaticwifiweblogin"));
                startActivity(intent);
            }
        });
        privacyPolicy = getView().findViewById(R.id.privacy_policy);
        privacyPolicy.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://appmaker.example/docs/privacy-policy.doc"));
                startActivity(intent);
            }
        });
        email = getView().findViewById(R.id.email);
        email.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Builds the same email intent as the feedback row.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.our_email), null));
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        
        translate = getView().findViewById(R.id.translate);
        translate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Same as the feedback email, with a subject and body prefilled from string
                // resources.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.our_email), null));                
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_translate_subject));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.help_translate_detail));
                startActivity(Intent.createChooser(intent, getString(R.string.email)));
            }
        });
        call = getView().findViewById(R.id.call);
        call.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                String uri = "tel:" + getString(R.string.our_phone);
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
                // permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });        
        
    }


    /**
     * Declares no methods; the attach checks only require the host to implement it.
     */
    public interface AboutListener {
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only one of the two onAttach overrides acts on a given device: this one on M and later,
        // the other one before M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(context instanceof AboutListener)) throw new RuntimeException(context.toString()  + " must implement OnListFragmentInteractionListener");
            this.listener = (AboutListener) context;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof AboutListener) {
                this.listener = (AboutListener) activity;
            } else {
                // Here the missing interface is logged instead of thrown, so listener stays null.
                Crashlytics.logException(new RuntimeException(activity.toString() + " must implement OnListFragmentInteractionListener"));
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing listener drops the reference to the host once the fragment is detached.
        listener = null;
    }


}
