/*
 * Runs the frpc tab against an FrpcService created by hand, for Robolectric does not create bound
 * or started services. Setup registers the service's binder for bindService. start() replays the
 * start request the tab makes, and the tests then watch the button label, the notification, the
 * log provider and whether the service stops itself. A final test starts an frps service as well,
 * to check that stopping one type leaves the other's worker waiting.
 */
package com.tools.frp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tools.frp.activities.MainActivity;
import com.tools.frp.provider.LogProvider;
import com.tools.frp.service.FrpcService;
import com.tools.frp.service.FrpsService;
import com.tools.frp.viewmodel.FrpClientServerViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import files.FileUtils;
import storage.FrpFileStorage;

/**
 * Robolectric neither creates a bound or started service nor lists running ones: the tests do
 * that part of the host.
 */
@RunWith(RobolectricTestRunner.class)
public class FrpServiceTest {
    private App app;
    private Fragment tab;
    private Button startButton;
    private FrpcService service;
    private File config;

    @Before
    public void openFrpcTab() throws Exception {
        app = App.getInstance();
        config = new File(FrpFileStorage.getInstance().getConfigDir(), "frpc.ini");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = activity.getSupportFragmentManager().getFragments().get(0);
        startButton = tab.requireView().findViewById(R.id.start_button);
        // The tab writes the config file asynchronously, and the service reads it, so setup waits
        // for the file.
        Waiter.until(config::exists);

        service = Robolectric.buildService(FrpcService.class).create().get();
        // Any bindService to FrpcService now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FrpcService.class), service.onBind(null));
    }

    /**
     * Start: what the system does with the bind and start that the tab asks for.
     */
    private void start() throws Exception {
        // The click posts the bind and start requests; idling the looper lets them run.
        startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService, so the recorded intent is handed to
        // onStartCommand by hand, with start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Whether the service's worker still waits in startProcess for its core to be stopped.
     */
    private static boolean running(IntentService service) {
        try {
            Field looper = IntentService.class.getDeclaredField("mServiceLooper");
            looper.setAccessible(true);
            for (StackTraceElement frame : ((Looper) looper.get(service)).getThread().getStackTrace()) {
                if (frame.getClassName().equals(CountDownLatch.class.getName())) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String logs() {
        StringBuilder text = new StringBuilder();
        // Reads every stored log line from LogProvider in insertion order, one per line.
        try (Cursor cursor = app.getContentResolver().query(LogProvider.LOG_URI, new String[]{"log"}, "", new String[0], "_id ASC")) {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append('\n');
            }
        }
        return text.toString();
    }

    @Test
    public void startsRunsAndStopsFrpc() throws Exception {
        // Waits through Waiter.untilLogging before starting, so the later log checks have logging
        // to look at.
        Waiter.untilLogging();
        // The same owner returns the tab's own view model, so the states seen here are the ones
        // the button shows.
        FrpClientServerViewModel viewModel = new ViewModelProvider(tab).get(FrpClientServerViewModel.class);
        List<Integer> states = new ArrayList<>();
        // observeForever needs no lifecycle owner and records every state change.
        viewModel.getWhatFrp().observeForever(states::add);
        Spinner versions = tab.requireView().findViewById(R.id.version_spinner);
        // Index 1 of the spinner is 0.39.1, which starting must save as type 0's version.
        versions.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        start();
        Waiter.until(() -> "Stop".equals(startButton.getText().toString()));
        // The last two states must be 1 then 2: creating, then running.
        assertEquals(List.of(1, 2), states.subList(states.size() - 2, states.size()));
        assertEquals("0.39.1", FrpFileStorage.getInstance().getVersion(0));
        // Notification id 1000 carries the running text and the stop action as its first action.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals(app.getString(R.string.frp_running), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.title_stop_action), notification.actions[0].title);
        Waiter.until(() -> logs().contains("frpc 0.39.1 started with " + config.getAbsolutePath()));

        // Start while the service runs stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FrpcService.class);
        // ServiceUtils.isServiceRunning now finds FrpcService in the list, so the next click takes
        // the stop path.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        startButton.performClick();
        Waiter.until(() -> "Start".equals(startButton.getText().toString()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The stop must also unbind, which leaves the App without a connection for FrpcService.
        assertNull(app.getServiceConnection(FrpcService.class));
        Waiter.until(() -> logs().contains("frpc 0.39.1 stopped"));
    }

    @Test
    public void notificationStopActionStopsFrpc() throws Exception {
        start();
        Waiter.until(() -> "Stop".equals(startButton.getText().toString()));

        // A stop broadcast for type 1 must be ignored by frpc, so the label stays Stop.
        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop", startButton.getText().toString());

        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 0));
        Waiter.until(() -> "Start".equals(startButton.getText().toString()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedStartIsShownAndStopsTheService() throws Exception {
        // A config with no [common] section makes the start fail.
        FileUtils.writeFile(config, "[web]\ntype = http\n", "utf-8");

        start();
        Waiter.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the config path and the missing section, and the service then stops
        // itself.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(config.getAbsolutePath() + " has no [common] section"));
        Waiter.until(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("Start", startButton.getText().toString());
    }

    @Test
    public void stoppingFrpcLeavesFrpsRunning() throws Exception {
        start();
        // The frpc worker must be blocked in its latch before frps starts.
        Waiter.until(() -> running(service));
        // The frps tab writes frps.ini asynchronously, so the frps service waits for it before
        // starting.
        Waiter.until(new File(config.getParentFile(), "frps.ini")::exists);
        FrpsService frps = Robolectric.buildService(FrpsService.class).create().get();
        frps.onStartCommand(new Intent(app, FrpsService.class), 0, 1);
        Waiter.until(() -> running(frps));

        app.sendBroadcast(new Intent("stop_frp").putExtra("type", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is not run again, as a stop of frps would end the process.
        for (long end = System.currentTimeMillis() + 10000; running(service); Thread.sleep(10)) {
            assertTrue("frpc still waits for its core", System.currentTimeMillis() < end);
        }
        // frps must still be waiting after frpc has stopped.
        assertTrue(running(frps));
    }
}
