/*
 * Runs each saver and auto-connect job end to end. A tap on its settings switch asks for the
 * service, runStartedService creates and starts it, and runCheck or a broadcast drives one round.
 * Wi-Fi, connectivity, screen, keyguard and airplane state are set through shadows, while internet
 * reachability is set by starting or stopping the local check server. Lock mode is followed into
 * the alarms each service schedules while the screen is off, and into their self-cancel when the
 * screen is on or their static fields are empty. Time moves only through later and idle on the
 * paused main looper, so delays such as 7, 17 and 120 seconds are measured exactly.
 */
package com.daltazo.wifisaver.services;

import static com.daltazo.wifisaver.TestSupport.idle;
import static com.daltazo.wifisaver.TestSupport.runStartedService;
import static com.daltazo.wifisaver.TestSupport.settings;
import static com.daltazo.wifisaver.TestSupport.startMain;
import static com.daltazo.wifisaver.TestSupport.startCheckServer;
import static com.daltazo.wifisaver.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.daltazo.wifisaver.alarms.BasicSaverAlarm;
import com.daltazo.wifisaver.alarms.LowStrengthAlarm;
import com.daltazo.wifisaver.alarms.RandomAutoConnectAlarm;
import com.daltazo.wifisaver.alarms.SpecificAutoConnectAlarm;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Jobs 3 to 6, 8 to 10, 14 and 15: each from its switch, through receiver, service and alarm. */
@RunWith(RobolectricTestRunner.class)
public class SaverJobsTest {

    /**
     * Each field is set again in setUp for every test.
     */
    private Application app;
    private SharedPreferences preferences;
    private PreferenceFragment fragment;
    private WifiManager wifi;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The internet check runs at once, so its result is stored when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // startCheckServer also sets the check address property, so every internet check in the
        // test reaches this server until it is stopped.
        server = startCheckServer();
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        fragment = settings(startMain());
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Every test begins with Wi-Fi enabled and reported as connected, so a saver has a
        // connection to judge.
        wifi.setWifiEnabled(true);
        setWifiConnected(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Replaces the Wi-Fi entry that isWifiConnected reads. The final argument is the connected
     * flag; availability is always true here.
     */
    private void setWifiConnected(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private void setScreenOn(boolean on) {
        // Interactive is the screen-on state in this suite; false sends the services down their
        // screen-off path.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private void later(int seconds) {
        // idleFor moves the paused looper's clock forward and runs everything due within that
        // span. This is how the services' delayed Wi-Fi-off checks are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<String> scheduledAlarms() {
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm is recorded by the short class name of its target, such as
            // .alarms.BasicSaverAlarm, so the checks do not depend on the package name.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        return targets;
    }

    private void fireAlarms() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Sending the PendingIntent delivers its broadcast; the idle that follows runs the
            // receivers.
            alarm.operation.send();
        }
        idle();
    }

    /** Android destroys the option's service while it is on, then the option is switched off and on. */
    private <T extends Service> ServiceController<T> startAfterADestroy(String key, Class<T> type) {
        // The first tap starts the service, and destroy stands in for the system killing it while
        // its switch stays on. The next two taps turn the switch off and on again, and that second
        // start must still run the service.
        tap(fragment, key);
        runStartedService(type).destroy();
        tap(fragment, key);
        tap(fragment, key);
        return runStartedService(type);
    }

    @Test
    public void basicSaverTurnsIdleWifiOffAndStopsWhenSwitchedOff() {
        // The tap sets the switch and asks for the service, which runStartedService then creates
        // and starts.
        tap(fragment, "wifi_enable");
        ServiceController<BasicSaverService> saver = runStartedService(BasicSaverService.class);

        // With the server up, the check finds internet, so Wi-Fi is still on 7 seconds later.
        saver.get().runCheck();
        later(7);
        assertTrue("connected with internet: left on", wifi.isWifiEnabled());

        // Once the server stops, the next check sees no internet, and after the same 7 seconds
        // Wi-Fi is off.
        server.stop(0);
        saver.get().runCheck();
        later(7);
        assertFalse("no internet: off", wifi.isWifiEnabled());

        // Switching off stores false and stops the service. A check that still runs afterwards
        // reads the switch and stops the service itself.
        tap(fragment, "wifi_enable");
        assertFalse(preferences.getBoolean("Basic_Saver_Switch", true));
        assertEquals(BasicSaverService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        saver.get().runCheck();
        assertTrue("a check after the switch is off stops the service", shadowOf(saver.get()).isStoppedBySelf());
    }

    @Test
    public void lowStrengthSaverTurnsWifiOffBelowThirty() {
        tap(fragment, "wifi_strength_enable");
        ServiceController<LowStrengthService> saver = runStartedService(LowStrengthService.class);

        // 0.3 gives level 30, the lowest level kept on. 0.29 gives 29, which is below thirty, so
        // Wi-Fi is turned off.
        ShadowWifiManager.setSignalLevelInPercent(0.3f);
        saver.get().runCheck();
        assertTrue(wifi.isWifiEnabled());

        ShadowWifiManager.setSignalLevelInPercent(0.29f);
        saver.get().runCheck();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void lockModeSchedulesEachAlarmThatWorksWhileTheScreenIsOff() throws Exception {
        // lock_check turns on lock mode, and the other four switches start the four services that
        // schedule alarms.
        tap(fragment, "lock_check");
        tap(fragment, "wifi_enable");
        tap(fragment, "wifi_strength_enable");
        tap(fragment, "auto_connect");
        tap(fragment, "auto_connect_ignore");
        List<ServiceController<?>> services = new ArrayList<>();
        services.add(runStartedService(BasicSaverService.class));
        services.add(runStartedService(LowStrengthService.class));
        services.add(runStartedService(SpecificAutoConnectService.class));
        services.add(runStartedService(RandomAutoConnectService.class));

        // With the screen off and lock mode on, each check schedules its alarm; all four must
        // appear.
        setScreenOn(false);
        ((BasicSaverService) services.get(0).get()).runCheck();
        ((LowStrengthService) services.get(1).get()).runCheck();
        ((SpecificAutoConnectService) services.get(2).get()).runCheck();
        ((RandomAutoConnectService) services.get(3).get()).runCheck();
        idle();
        List<String> alarms = scheduledAlarms();
        assertTrue(alarms.toString(), alarms.contains(".alarms.BasicSaverAlarm"));
        assertTrue(alarms.toString(), alarms.contains(".alarms.LowStrengthAlarm"));
        assertTrue(alarms.toString(), alarms.contains(".alarms.SpecificAutoConnectAlarm"));
        assertTrue(alarms.toString(), alarms.contains(".alarms.RandomAutoConnectAlarm"));

        // Screen off: the alarms connect, then find no internet and switch Wi-Fi off.
        server.stop(0);
        // The auto-connect alarms turn Wi-Fi on. With the server stopped, the check 17 seconds
        // later finds no internet.
        fireAlarms();
        assertTrue("auto-connect turned Wi-Fi on", wifi.isWifiEnabled());
        later(17);
        assertFalse(wifi.isWifiEnabled());

        // With the screen on, each alarm cancels itself instead of running a check, leaving none
        // scheduled.
        setScreenOn(true);
        fireAlarms();
        assertEquals("screen on: every alarm cancels itself", 0, scheduledAlarms().size());

        // Alarms set by an earlier process, whose static fields are gone, cancel themselves too.
        for (Class<?> alarm : new Class<?>[] {BasicSaverAlarm.class, LowStrengthAlarm.class,
                SpecificAutoConnectAlarm.class, RandomAutoConnectAlarm.class}) {
            // After scheduling, reflection clears each class's private static alarmManager. Firing
            // must still cancel every alarm without that saved reference.
            alarm.getMethod("scheduleAlarm", Context.class).invoke(null, app);
            Field manager = alarm.getDeclaredField("alarmManager");
            manager.setAccessible(true);
            manager.set(null, null);
        }
        fireAlarms();
        assertEquals("a new process: every alarm cancels itself", 0, scheduledAlarms().size());
    }

    @Test
    public void aNewStartOrADestroyEndsTheServiceTimer() throws Exception {
        // The four switches are stored directly, so services built without a tap see themselves as
        // enabled.
        preferences.edit().putBoolean("Basic_Saver_Switch", true).putBoolean("LowStrength_Saver_Switch", true)
                .putBoolean("AutoConnect", true).putBoolean("AutoConnectIgnore", true).commit();
        for (Class<? extends Service> type : List.of(BasicSaverService.class, LowStrengthService.class,
                SpecificAutoConnectService.class, RandomAutoConnectService.class)) {
            // startCommand is called twice on one instance, with start ids 1 and 2. The timer read
            // after the first start must be cancelled by the second start, and the timer read
            // before destroy must be cancelled by destroy.
            ServiceController<? extends Service> service = Robolectric.buildService(type).create().startCommand(0, 1);
            Field timer = type.getField("timer");
            Timer first = (Timer) timer.get(null);
            service.startCommand(0, 2);
            assertCancelled(type + ": a second start", first);
            service.destroy();
            assertCancelled(type + ": destroyed", (Timer) timer.get(null));
        }
    }

    private static void assertCancelled(String message, Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once a timer is cancelled, so reaching
            // fail means the timer is still live. The 60-second delay keeps the empty task from
            // running before the check ends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail(message + ": the timer still runs");
        } catch (IllegalStateException cancelled) {
            // A cancelled Timer takes no task.
        }
    }

    @Test
    public void screenOffWithoutLockPausesUntilTheUnlock() {
        // Without lock mode, turning the screen off makes the check stop the service and schedule
        // no alarm; it waits for an unlock instead.
        tap(fragment, "wifi_enable");
        ServiceController<BasicSaverService> saver = runStartedService(BasicSaverService.class);
        setScreenOn(false);
        saver.get().runCheck();
        assertTrue(shadowOf(saver.get()).isStoppedBySelf());
        saver.destroy();
        assertTrue(scheduledAlarms().isEmpty());

        // The unlock broadcast reaches the waiting receiver, which starts the service again. After
        // that, no unlock receiver is left.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        runStartedService(BasicSaverService.class);
        assertFalse("the wait ends with the resume", shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    @Test
    public void switchingOffEndsThePause() {
        tap(fragment, "wifi_strength_enable");
        ServiceController<LowStrengthService> saver = runStartedService(LowStrengthService.class);
        setScreenOn(false);
        saver.get().runCheck();
        saver.destroy();
        // The wait's unlock receiver outlives the destroyed service.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));

        // Turning the switch off during the wait removes that receiver, so a later unlock cannot
        // start the service again.
        tap(fragment, "wifi_strength_enable");
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    @Test
    public void airplaneOptionHoldsAutoConnectUntilAirplaneModeEnds() throws Exception {
        // Lock mode's alarm is scheduled before the airplane option is set.
        tap(fragment, "lock_check");
        // Called directly so that a lock-mode alarm exists before the airplane option and airplane
        // mode are both set.
        SpecificAutoConnectAlarm.scheduleAlarm(app);
        tap(fragment, "airplane");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        tap(fragment, "auto_connect");
        ServiceController<SpecificAutoConnectService> service = runStartedService(SpecificAutoConnectService.class);
        // With the airplane option set and airplane mode on, the service stops itself as soon as
        // it starts.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // The alarm of lock mode cancels itself while airplane mode is on, with the screen off too.
        setScreenOn(false);
        // Wi-Fi starts off, so an off result after the alarms shows they did not turn it on.
        wifi.setWifiEnabled(false);
        fireAlarms();
        assertTrue(scheduledAlarms().isEmpty());
        assertFalse(wifi.isWifiEnabled());

        // Ending airplane mode and broadcasting the change starts the service again, and this time
        // it keeps running.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle();
        service = runStartedService(SpecificAutoConnectService.class);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void specificAutoConnectJoinsTheSavedNameThenTurnsIdleWifiOff() {
        // The configured SSIDs carry quotes. The saved name "cafe" differs in case and has no
        // quotes, yet must still enable the Cafe network by its id.
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        wifi.addNetwork(office);
        int cafeId = wifi.addNetwork(cafe);
        preferences.edit().putString("EnteredNetworkSSIDKey2", "cafe").commit();
        wifi.setWifiEnabled(false);
        tap(fragment, "auto_connect");
        ServiceController<SpecificAutoConnectService> service = runStartedService(SpecificAutoConnectService.class);

        service.get().runCheck();
        assertTrue(wifi.isWifiEnabled());
        // getLastEnabledNetwork returns a pair whose first value is the network id.
        assertEquals(cafeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        int configured = wifi.getConfiguredNetworks().size();
        // A second check must not add one more configuration.
        service.get().runCheck();
        assertEquals("the first saved name is added once", configured, wifi.getConfiguredNetworks().size());

        // Time counts from the check above: Wi-Fi is still on after 10 seconds and off by 17.
        server.stop(0);
        later(10);
        assertTrue(wifi.isWifiEnabled());
        later(7);
        assertFalse("no internet 17 s later: off", wifi.isWifiEnabled());
    }

    @Test
    public void specificAutoConnectWithoutAMatchTurnsWifiOff() {
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        wifi.addNetwork(office);
        // As on a device, the saved name is not added when it is not known.
        shadowOf(wifi).setAddNetworkFailure();
        // The add fails and Office does not match Cafe, so no network is enabled and the service
        // leaves Wi-Fi off.
        preferences.edit().putString("EnteredNetworkSSIDKey1", "Cafe").commit();
        tap(fragment, "auto_connect");

        runStartedService(SpecificAutoConnectService.class).get().runCheck();
        assertFalse(wifi.isWifiEnabled());
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
    }

    @Test
    public void randomAutoConnectTurnsWifiOnThenOffWhenIdle() {
        wifi.setWifiEnabled(false);
        tap(fragment, "auto_connect_ignore");
        ServiceController<RandomAutoConnectService> service = runStartedService(RandomAutoConnectService.class);

        // Random auto-connect turns Wi-Fi on without a saved name; with the server up it stays on
        // after 17 seconds.
        service.get().runCheck();
        assertTrue(wifi.isWifiEnabled());
        later(17);
        assertTrue("connected with internet: left on", wifi.isWifiEnabled());

        // With the server down, the same 17 seconds after the next check end with Wi-Fi off.
        server.stop(0);
        service.get().runCheck();
        later(17);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void enableWhenUnlockedTurnsWifiOnUntilSwitchedOff() {
        // The service used here has survived a destroy followed by its switch going off and on.
        ServiceController<UnlockedEnableService> service = startAfterADestroy("unlocked_enable", UnlockedEnableService.class);
        wifi.setWifiEnabled(false);
        // USER_PRESENT is the unlock, and the service's receiver turns Wi-Fi back on.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(wifi.isWifiEnabled());

        // Once the switch is off and the service destroyed, an unlock leaves Wi-Fi off and no
        // unlock receiver is registered.
        tap(fragment, "unlocked_enable");
        assertEquals(UnlockedEnableService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertFalse(wifi.isWifiEnabled());
        assertFalse("no unlock receiver is left", shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }

    @Test
    public void disableWhenLockedWaitsTheDelayThenNeedsTheKeyguard() {
        ServiceController<LockedDisableService> service = startAfterADestroy("locked_disable", LockedDisableService.class);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

        // The keyguard is not locked yet, so even 120 seconds after the screen goes off Wi-Fi
        // stays on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        later(120);
        assertTrue("not locked: left on", wifi.isWifiEnabled());

        // Locked now. The default delay of 2 minutes is 120 seconds, so Wi-Fi is still on at 119
        // seconds and off at 120.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        later(119);
        assertTrue(wifi.isWifiEnabled());
        later(1);
        assertFalse(wifi.isWifiEnabled());

        // Switching off and destroying the service leaves no screen-off receiver behind.
        tap(fragment, "locked_disable");
        service.destroy();
        assertFalse("no screen-off receiver is left", shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }
}
