/*
 * Shows a five-slide introduction with a fade transition and opens MainActivity when done is
 * pressed. Each slide is filled into a SliderPage, whose values are then passed to
 * AppIntroFragment.newInstance. The order of the addSlide calls sets the order of the slides. The
 * location permission request is tied to the fourth slide, and the skip button is hidden, so the
 * user reaches done by moving through the slides.
 */
package com.valvovo.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.agm.automaticwifiweblogin.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro2 {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFadeAnimation();

        // SliderPage only holds the values here: its getters feed newInstance, and the page object
        // itself is never added.
        SliderPage wel = new SliderPage();
        wel.setTitle(getString(R.string.welcome));
        wel.setDescription(getString(R.string.welcome_desc));
        wel.setImageDrawable(R.drawable.logo_holo);
        wel.setBgColor(getResources().getColor(R.color.colorPrimary));
        addSlide(AppIntroFragment.newInstance(wel.getTitle(), wel.getDescription(), wel.getImageDrawable(), wel.getBgColor()));

        SliderPage login = new SliderPage();
        login.setTitle(getString(R.string.auto_signin));
        login.setDescription(getString(R.string.auto_signin_desc));
        login.setImageDrawable(R.drawable.wifi_phone);
        login.setBgColor(getResources().getColor(R.color.xxxx));
        addSlide(AppIntroFragment.newInstance(login.getTitle(), login.getDescription(), login.getImageDrawable(), login.getBgColor()));

        SliderPage addInfo = new SliderPage();
        addInfo.setTitle(getString(R.string.add_networks));
        addInfo.setDescription(getString(R.string.add_networks_desc));
        addInfo.setImageDrawable(R.mipmap.backup);
        addInfo.setBgColor(getResources().getColor(R.color.add_net));
        addSlide(AppIntroFragment.newInstance(addInfo.getTitle(), addInfo.getDescription(), addInfo.getImageDrawable(), addInfo.getBgColor()));

        SliderPage loc = new SliderPage();
        loc.setTitle(getString(R.string.missing_perm));
        loc.setDescription(getString(R.string.give_loc_perm));
        loc.setImageDrawable(R.drawable.permission);
        loc.setBgColor(getResources().getColor(R.color.fjuf));
        // This permission slide is the fourth addSlide call, which is the slide the permission
        // request below refers to.
        addSlide(AppIntroFragment.newInstance(loc.getTitle(), loc.getDescription(), loc.getImageDrawable(), loc.getBgColor()));

        SliderPage getStarted = new SliderPage();
        getStarted.setTitle(getString(R.string.get_started));
        getStarted.setDescription(getString(R.string.get_started_desc));
        getStarted.setImageDrawable(R.drawable.dive);
        getStarted.setBgColor(getResources().getColor(R.color.xxxxxx));
        addSlide(AppIntroFragment.newInstance(getStarted.getTitle(), getStarted.getDescription(), getStarted.getImageDrawable(), getStarted.getBgColor()));

        // ask for the location permission on the fourth slide
        askForPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);

        // With skip hidden, onSkipPressed below is not reached from that button, and it only calls
        // the parent.
        showSkipButton(false);
        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(30);
        showStatusBar(false);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // finish() does not end this method, so startActivity below still runs: the intro leaves
        // the back stack and MainActivity opens.
        super.onDonePressed(currentFragment);
        // Close the intro and open the main screen.
        finish();
        startActivity(new Intent(getBaseContext(), MainActivity.class));
    }
}
