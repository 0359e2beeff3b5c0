/*
 * Checks what a launch of the main screen shows and stores: the settings list and theme, and a
 * welcome dialog only on the first launch. It also checks the dark style chosen from a stored
 * preference and the network details dialog filled from a shadowed connection. Finally it checks
 * that the internet check's stored result follows a local server as it is started and stopped. The
 * welcome check depends on two launches in one test, so the first launch must record that the
 * welcome was shown.
 */
package com.daltazo.wifisaver;

import static com.daltazo.wifisaver.TestSupport.idle;
import static com.daltazo.wifisaver.TestSupport.settings;
import static com.daltazo.wifisaver.TestSupport.startCheckServer;
import static com.daltazo.wifisaver.TestSupport.tap;
import static com.daltazo.wifisaver.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.daltazo.wifisaver.activities.MainActivity;
import com.daltazo.wifisaver.tasks.WifiCheckTask;
import com.daltazo.wifisaver.tasks.WifiHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsSettingsAndTheWelcomeOnlyOnFirstLaunch() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        idle();
        // 15 is the number of top-level entries on the settings screen; adding or removing an
        // entry changes it.
        assertEquals(15, settings(first).getPreferenceScreen().getPreferenceCount());
        assertEquals(R.style.AppTheme, (int) shadowOf(first).callGetThemeResId());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertTrue(texts(welcome).contains(first.getString(R.string.welcome_text)));

        // Clearing the dialog record means a null afterwards proves the second launch showed no
        // dialog, rather than finding the first one again.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedThemeGivesTheDarkStyle() {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Theme", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void networkDetailsShowTheConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 7}));
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Half of the signal range is reported as 50 on the 0 to 100 scale, which is the number at
        // the end of the expected text.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();

        tap(settings(activity), "network_details");

        String shown = texts(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.startsWith("HomeNet\n"));
        // The expected text fixes the labels, the units and the blank lines between entries, so
        // any change to the dialog's layout of text fails here.
        assertTrue(shown, shown.contains("IP address: 10.0.0.7\n\nLink speed: 72Mbps\n\nFrequency: 5180MHz\n\n"
                + "MAC address: 02:11:22:33:44:55\n\nSignal strength: 50"));
    }

    @Test
    public void internetCheckFollowsTheServer() throws Exception {
        HttpServer server = startCheckServer();
        // The field is static, so it is reset first; an earlier test may have left it true.
        WifiHelper.hasInternet = false;
        // get waits for the background part to finish, and idle then runs the main-looper part,
        // where the result is stored.
        new WifiCheckTask().execute().get();
        idle();
        assertTrue(WifiHelper.hasInternet);

        // With the server stopped, the connection fails, isConnected returns false, and the stored
        // flag turns false.
        server.stop(0);
        new WifiCheckTask().execute().get();
        idle();
        assertFalse(WifiHelper.hasInternet);
    }
}
