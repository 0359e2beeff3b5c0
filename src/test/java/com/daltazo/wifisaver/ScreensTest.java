/*
 * Drives the secondary screens with the same taps and menu clicks a user makes. It covers the
 * options menu (about, social links and exit), the theme switch and its restart, the network names
 * screen, and the service delay screen. On the delay screen, the locked-disable delay is then
 * traced through the LockedDisable receiver to the moment Wi-Fi goes off. Each test starts from
 * startMain, so the welcome dialog is already marked as seen and the latest dialog always comes
 * from the test's own actions. Screens reached from an entry are built from the intent the main
 * screen actually started.
 */
package com.daltazo.wifisaver;

import static com.daltazo.wifisaver.TestSupport.idle;
import static com.daltazo.wifisaver.TestSupport.settings;
import static com.daltazo.wifisaver.TestSupport.startMain;
import static com.daltazo.wifisaver.TestSupport.tap;
import static com.daltazo.wifisaver.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daltazo.wifisaver.activities.DelayActivity;
import com.daltazo.wifisaver.activities.MainActivity;
import com.daltazo.wifisaver.activities.NetworkNamesActivity;
import com.daltazo.wifisaver.receivers.LockedDisable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 2, 7, 16 and 18: the menu, the theme, and the network names and service delays screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Set again in setUp before each test.
     */
    private Application app;
    private SharedPreferences preferences;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        main = startMain();
    }

    /**
     * Depth-first search for the first Button whose label equals the text exactly. It returns null
     * when none matches, so a wrong label surfaces as a NullPointerException at the caller.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen that the entry starts, as Android would. */
    private <T extends Activity> T open(String key, Class<T> screen) {
        tap(settings(main), key);
        // getNextStartedActivity consumes the recorded intent, so each call sees only what its own
        // tap started. If nothing was started, the next line fails on getComponent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the new screen whatever the main screen put into
        // it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the text into the entry's dialog and presses OK. */
    private static void enter(PreferenceFragment fragment, String key, String text) {
        // The tap opens the entry's edit dialog. The text is placed in its EditText before OK is
        // pressed, and OK stores the value through the preference.
        tap(fragment, key);
        ((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertUpCloses(AppCompatActivity screen) {
        // First checks that the up arrow is shown, then that clicking android.R.id.home finishes
        // the screen.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuShowsAboutAndSocialLinksAndExits() {
        // The about item shows the same welcome text as the first-launch dialog.
        shadowOf(main).clickMenuItem(R.id.about);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.welcome_text)));

        shadowOf(main).clickMenuItem(R.id.social);
        Dialog social = ShadowDialog.getLatestDialog();
        assertTrue(texts(social).contains(main.getString(R.string.social_menu_title)));
        View content = social.getWindow().getDecorView();
        // Each link button must start an ACTION_VIEW intent whose data is the link taken from
        // resources.
        button(content, main.getString(R.string.gp_link_text)).performClick();
        Intent gp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gp.getAction());
        assertEquals(Uri.parse(main.getString(R.string.gp_link)), gp.getData());
        button(content, main.getString(R.string.xda_link_text)).performClick();
        assertEquals(Uri.parse(main.getString(R.string.xda_link)), shadowOf(main).getNextStartedActivity().getData());

        // With no app to open a link, nothing opens and the app goes on.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Getting past this click with no started intent means the app
        // handles that case.
        button(content, main.getString(R.string.gp_link_text)).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The exit item finishes the main screen.
        shadowOf(main).clickMenuItem(R.id.exit_item);
        assertTrue(main.isFinishing());
    }

    @Test
    public void themeSwitchWarnsAndRestartsInTheDarkStyle() {
        // One tap flips the stored Theme flag to true and shows a warning that names the app.
        tap(settings(main), "theme");
        assertTrue(preferences.getBoolean("Theme", false));
        // This warning is the support-library AlertDialog rather than android.app.AlertDialog, and
        // the cast on the next line depends on that.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(texts(warning).contains(main.getString(R.string.theme_warning) + " " + main.getString(R.string.app_name)));
        ((android.support.v7.app.AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags must be set so that the restart replaces the old task; the mask ignores any
        // other flags on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The restarted screen, and the screens opened from main, read the stored Theme, so each
        // of them uses a dark style. open still taps on the original main screen.
        Activity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(restarted).callGetThemeResId());
        assertEquals(R.style.Settings_Dark, (int) shadowOf(open("service_delay", DelayActivity.class)).callGetThemeResId());
        assertEquals(R.style.Settings_Dark,
                (int) shadowOf(open("specific_network_name", NetworkNamesActivity.class)).callGetThemeResId());

        // A second tap flips Theme back to false, and screens opened afterwards use the light
        // Settings style without any restart.
        tap(settings(main), "theme");
        assertTrue(!preferences.getBoolean("Theme", true));
        assertEquals(R.style.Settings, (int) shadowOf(open("service_delay", DelayActivity.class)).callGetThemeResId());
    }

    @Test
    public void networkNamesAreShownAndCopiedForAutoConnect() {
        NetworkNamesActivity screen = open("specific_network_name", NetworkNamesActivity.class);
        PreferenceFragment names = settings(screen);

        // Names 1 and 3 are set and name 2 is left empty. Each entered name is shown as its
        // summary and copied to the EnteredNetworkSSIDKey with the same number.
        enter(names, "NetworkName1", "Home");
        enter(names, "NetworkName3", "Cafe");
        assertEquals("Home", names.findPreference("NetworkName1").getSummary());
        assertEquals("Cafe", names.findPreference("NetworkName3").getSummary());
        assertEquals("Home", preferences.getString("EnteredNetworkSSIDKey1", null));
        assertEquals("Cafe", preferences.getString("EnteredNetworkSSIDKey3", null));

        // An empty entry is stored and shown as an empty string rather than removed, so the copied
        // key reads "" and not null.
        enter(names, "NetworkName1", "");
        assertEquals("", names.findPreference("NetworkName1").getSummary());
        assertEquals("", preferences.getString("EnteredNetworkSSIDKey1", null));

        assertUpCloses(screen);
    }

    @Test
    public void serviceDelaysAreShownAndReadAsMinutes() {
        DelayActivity screen = open("service_delay", DelayActivity.class);
        PreferenceFragment delays = settings(screen);
        // These are the default summaries before any edit.
        assertEquals("5", delays.findPreference("BasicSaverDelay").getSummary());
        assertEquals("30", delays.findPreference("RandomAutoConnectDelay").getSummary());
        assertEquals("2", delays.findPreference("LockedDisableDelay").getSummary());

        // After entering 1, the summary follows the new value at once.
        enter(delays, "LockedDisableDelay", "1");
        assertEquals("1", delays.findPreference("LockedDisableDelay").getSummary());

        // Disable when locked now waits one minute after the screen goes off.
        preferences.edit().putBoolean("LockedDisabled", true).commit();
        // Restricted input mode makes the keyguard count as locked, which the disable requires.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The intent names the LockedDisable receiver explicitly, so it runs without any
        // registered screen-off receiver.
        app.sendBroadcast(new Intent(app, LockedDisable.class).setAction(Intent.ACTION_SCREEN_OFF));
        idle();
        // Wi-Fi is still on after 59 seconds and off at the 60th, so the entered 1 is read as 60
        // seconds rather than 1 second or 1 millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!wifi.isWifiEnabled());

        assertUpCloses(screen);
    }
}
