/*
 * Runs one frp core, client or server as chosen by the subclass's type, inside an IntentService
 * and reports its state to a bound client over Messengers. onStartCommand registers the stop
 * broadcast receiver and posts the foreground notification. The subclass's onHandleIntent then
 * calls startProcess on the worker thread, which runs the core on TaskExecutor and blocks on
 * countDownLatch until stopCore counts it down. A stop arrives as a 0 message to handler, the
 * notification's stop broadcast or a failed start, and each path ends in stopCore plus stopSelf.
 */
package com.tools.frp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tools.frp.App;
import com.tools.frp.R;
import com.tools.frp.annotation.FrpType;

import storage.FrpFileStorage;

import util.Logger;
import util.ToastNotifier;
import util.TaskExecutor;

import app.logdb.LogDatabase;

import names.BinaryNames;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

public abstract class FrpService extends IntentService {

    private static final String TAG = FrpService.class.getSimpleName();

    /**
     * Filled once from the frp_versions string array when the class loads; subclasses check
     * requested versions against it.
     */
    public final static List<String> frpVersions = new ArrayList<>();

    // 0: frpc, 1: frps
    @FrpType
    protected int type = 0;

    /**
     * Defaults to the first entry of frpVersions, so that resource array must not be empty.
     */
    protected String version = frpVersions.get(0);

    protected Messenger messenger;

    /**
     * Ordinal plus one is the code sent to the client: Creating gives 1, Running 2, Stop 3.
     */
    protected ServiceState state = ServiceState.Stop;

    /**
     * Created anew by each startProcess call and set to null by stopCore.
     */
    protected CountDownLatch countDownLatch;

    static {

        // Runs at class load and needs App.getInstance() to be set already, since it reads
        // resources through it.
        frpVersions.addAll(
                Arrays.asList(App.getInstance().getResources().getStringArray(R.array.frp_versions))
        );
    }


    private StopReceiver stopReceiver;

    public FrpService(String name) {
        super(name);
        // handler is a field initializer, which Java runs before this constructor body, so it is
        // non-null here; clients reach it through the binder returned by onBind.
        messenger = new Messenger(handler);

        LogDatabase.startLogging();
    }

    protected abstract int notificationId();

    protected Messenger clientMessenger;

    protected abstract void runCore(String filePath);

    /**
     * Called on the executor thread. On success it marks the service Running, refreshes the
     * notification and sends 2 to the client. On failure it shows a toast on the main thread and
     * sends 0 to handler, whose stopCore counts down the latch so startProcess stops waiting.
     * Returns Void so submit treats it as a Callable.
     */
    private Void runProcess(File frpFile) {
        try {
            runCore(frpFile.getAbsolutePath());

            Logger.info("onHandleIntent: 服务开始");
            state = ServiceState.Running;

            updateNotification(state, false);

            sendToClient(Message.obtain(null, 2));

        } catch (Exception e) {
            Logger.error("onHandleIntent: " + e.getMessage(), e);

            new Handler(Looper.getMainLooper())
                    .post(() -> showStartError(e));

            handler.sendMessage(Message.obtain(handler, 0));
        }
        return null;
    }

    /**
     * Creates the channel on Android O and later the first time it is missing, then posts or
     * refreshes the notification under notificationId(); needForeground also promotes the service,
     * which onStartCommand requests.
     */
    private void updateNotification(ServiceState state, boolean needForeground) {
        String channelId = this.getChannelId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = this.getChannelId();

            NotificationManager notificationManager = getApplication()
                    .getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), channelId)
                .setContentTitle(this.getChannelId())
                .setContentText(getStateText(state))
                .setSound(null)
                .setVibrate(null)
                .setLights(0, 0, 0)
                .setDefaults(8)
                .setOngoing(true);

        if (type == 0) {
            builder.setSmallIcon(R.drawable.ic_notication_frpc_small_icon);
        } else if (type == 1) {
            builder.setSmallIcon(R.drawable.ic_notication_frps_small_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_notication_small_icon);
        }

        // The stop action appears only while running. The broadcast carries type so that only the
        // matching service's receiver acts on it, and notificationId() as request code gives each
        // service its own PendingIntent.
        if (this.state == ServiceState.Running) {
            Intent broadcastIntent = new Intent("stop_frp");
            broadcastIntent.putExtra("type", type);

            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                    getBaseContext(), notificationId(), broadcastIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT |
                            (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? 0 : PendingIntent.FLAG_IMMUTABLE));

            builder.addAction(R.drawable.ic_stop_white_24dp, getString(R.string.title_stop_action), stopPendingIntent);
        }
        Notification notification = builder.build();

        NotificationManagerCompat.from(getBaseContext())
                .notify(notificationId(), notification);

        if (needForeground) {
            startForeground(notificationId(), notification);
        }
    }

    /**
     * Stop and Creating share the same text; no current constant reaches the default branch.
     */
    public String getStateText(@NonNull ServiceState state) {
        switch (state) {
            case Stop:
            case Creating:
                return getString(R.string.creating_service);
            case Running:
                return getString(R.string.frp_running);
            default:
                return null;
        }
    }

    public abstract String getChannelId();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * The no-argument Handler binds to the creating thread's looper, the main thread for a
     * service. Code -1 registers msg.replyTo as the client and answers with the current state
     * code, with arg1 set to -1; code -2 answers with the state code only; code 0 stops the core
     * and the service.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    clientMessenger = msg.replyTo;

                    Message stateMsg = Message.obtain(null, state.ordinal() + 1);
                    stateMsg.arg1 = msg.what;

                    sendToClient(stateMsg);
                    break;
                case 0:
                    stopCore();
                    stopSelf();
                    break;
                case -2:
                    // send frp state to client
                    sendToClient(Message.obtain(null, state.ordinal() + 1));
                    break;
            }
        }
    };

    protected abstract void stopCore();

    /**
     * Does nothing when no client has registered; a RemoteException, such as from a client that
     * has gone away, is logged and dropped.
     */
    protected void sendToClient(Message msg) {
        if (clientMessenger == null) {
            return;
        }
        try {
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Runs on the IntentService worker thread and blocks it for the core's whole lifetime. If
     * already running, it only re-reports code 2. Otherwise it announces Creating (code 1),
     * submits runProcess with the config file for this type, waits for that task, then waits on
     * the latch until stopCore releases it, and finally sends 3 and posts 0 to handler so the
     * service stops itself.
     */
    protected void startProcess() {
        if (this.state == ServiceState.Running) {
            if (clientMessenger != null) {
                sendToClient(Message.obtain(null, 2));
            }
            return;
        }

        this.state = ServiceState.Creating;

        updateNotification(this.state, false);

        if (clientMessenger != null) {
            sendToClient(Message.obtain(null, 1));
        }
        File frpFile = new File(FrpFileStorage.getInstance().getConfigDir(), BinaryNames.configFileName(type));

        // Made before the core starts, so a stop that comes while it starts still ends the wait.
        CountDownLatch latch = countDownLatch = new CountDownLatch(1);

        Future<?> f = TaskExecutor.getExecutor()
                .submit(() -> runProcess(frpFile));

        try {
            f.get();

            // block until the core is stopped
            latch.await();
        } catch (Exception e) {
            Logger.error("onHandleIntent: " + e.getMessage(), e);

            new Handler(Looper.getMainLooper())
                    .post(() -> showStopError(e));
        } finally {
            Logger.info("service end.");
        }

        sendToClient(Message.obtain(null, 3));

        handler.sendMessage(Message.obtain(handler, 0));
    }

    private static void showStartError(Exception e) {
        ToastNotifier.show(e.getMessage());
    }

    private static void showStopError(Exception e) {
        ToastNotifier.show(e.getMessage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because the receiver exists only if onStartCommand ran.
        if (stopReceiver != null) {
            getBaseContext().unregisterReceiver(stopReceiver);
        }
    }

    /**
     * Registers the stop receiver once per service instance and goes foreground before super hands
     * the intent to the worker thread for onHandleIntent.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (stopReceiver == null) {
            stopReceiver = new StopReceiver();

            getBaseContext().registerReceiver(
                    stopReceiver,
                    new IntentFilter("stop_frp")
            );
        }

        updateNotification(this.state, true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("onUnbind() called with: intent = [" + intent + "]");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        Logger.info("unbindService() called with: conn = [" + conn + "]");
    }

    public enum ServiceState {
        Creating, Running, Stop
    }

    /**
     * Handles the notification's stop action; intents with no action, another type, or no type
     * extra (read as -1) are ignored.
     */
    private class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals("stop_frp")) {

                if (type != intent.getIntExtra("type", -1)) {
                    return;
                }

                FrpService.this.stopCore();

                FrpService.this.stopSelf();
            }
        }
    }
}
