/*
 * Checks MainActivity's navigation drawer and toolbar actions, the SettingsActivity general screen
 * and the configurations list under Robolectric. The current screen is read from the fragment
 * container after idling the main looper, because fragment transactions commit through it. Intents
 * the activity fires are read back from the application's records of started activities and
 * services. The last test seeds a row through ConfigStore before building the activity, so the
 * activity opens on the status screen; it then deletes that row through the list.
 */
package com.zalrimex.wifin;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.activity.SettingsActivity;
import com.valvovo.wifi.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import brian.waako.ConfigStore;
import brian.waako.ConfigurationsFragment;
import brian.waako.HelpFragment;
import brian.waako.ShareDialog;
import brian.waako.StatusFragment;

import static com.zalrimex.wifin.NewConfigurationActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifinMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Fragment shown(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment select(MainActivity activity, int id) {
        // Finds the item in the NavigationView's own menu, so each id is checked against the
        // drawer that is actually inflated.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return shown(activity);
    }

    @Test
    public void drawerShowsTheScreensMailsFeedbackAndOffersSharing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved configuration the first screen is help; each drawer item then replaces the
        // container fragment.
        assertTrue(shown(activity) instanceof HelpFragment);
        assertTrue(select(activity, R.id.nav_configs) instanceof ConfigurationsFragment);
        assertTrue(select(activity, R.id.nav_about) instanceof AboutFragment);
        assertTrue(select(activity, R.id.nav_status) instanceof StatusFragment);
        assertTrue(select(activity, R.id.nav_help) instanceof HelpFragment);

        // Feedback starts an ACTION_SENDTO mail intent whose EXTRA_EMAIL holds the single support
        // address.
        select(activity, R.id.nav_feedback);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Share shows a ShareDialog fragment. Accepting it starts an intent that wraps the
        // ACTION_SEND in EXTRA_INTENT, as a chooser does.
        select(activity, R.id.nav_share_menu);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Share Fragment") instanceof ShareDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void visitButtonOpensTheSiteAndSettingsItemTheGeneralSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity is expected to start BGService before anything is clicked.
        assertEquals(BGService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.menu_item_visit).performClick();
        assertEquals("http://www.vendor-site.example", shadowOf(app).getNextStartedActivity().getDataString());

        // The settings item opens SettingsActivity straight at its general fragment through
        // EXTRA_SHOW_FRAGMENT.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(),
                intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void settingsScreenShowsTheEnableSwitchWithItsSwitchLayout() {
        // EXTRA_SHOW_FRAGMENT with EXTRA_NO_HEADERS makes the PreferenceActivity show only the
        // general fragment, which is why it is fragment 0.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        // SwitchPreferenceCompat has no import, so the check is against the class in this package.
        assertTrue(general.findPreference("key_enable_app") instanceof SwitchPreferenceCompat);
        idle();
        ListView list = general.getView().findViewById(android.R.id.list);
        // Row 0's view is built from the list adapter; its switch widget, found under
        // android.R.id.checkbox, must show checked with no preference set.
        SwitchCompat widget = list.getAdapter().getView(0, null, list).findViewById(android.R.id.checkbox);
        assertTrue(widget.isChecked());
    }

    @Test
    public void savedConfigurationShowsStatusFirstAndIsDeletedFromTheList() {
        // Saves one configuration with indices 1 2 5 3 -1 -1 before the activity exists, which
        // makes its first screen status instead of help.
        ConfigStore store = new ConfigStore(app);
        store.open();
        store.save("Cafe", "http://127.0.0.1:9/start", "alice", "secret", 1, 2, 5, 3, -1, -1);
        store.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof StatusFragment);

        RecyclerView list = (RecyclerView) select(activity, R.id.nav_configs).getView();
        // A RecyclerView creates no child views until it is measured and laid out, so a 1000 by
        // 1000 pass is run by hand.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // Confirming the row's more action must clear the store, the static configItems list and
        // the adapter.
        list.getChildAt(0).findViewById(R.id.img_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ConfigStore.hasConfigs(app));
        assertTrue(ConfigurationsFragment.configItems.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
