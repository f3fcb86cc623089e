/*
 * Drives an FRP client or server service chosen by mType and exposes its state and config text
 * through LiveData. startOrStopServer either sends what 0 to an already running service, or starts
 * and binds it through App and then hands mMessenger to the service in a what -1 message, so
 * replies reach mHandler, which mirrors each what into mWhatFrp. The static map keeps the server
 * Messenger per ServiceConnection, so updateStatus can reattach to a running service on resume.
 * Config text is loaded off the main thread and is copied from a bundled asset when the file does
 * not exist yet.
 */
package com.tools.frp.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.MutableLiveData;

import com.tools.frp.App;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.annotation.FrpVersion;
import com.tools.frp.service.FrpService;
import com.tools.frp.service.FrpcService;
import com.tools.frp.service.FrpsService;

import storage.FrpFileStorage;
import util.Logger;
import util.ServiceUtils;
import util.StreamUtils;
import util.TaskExecutor;
import files.FileUtils;
import names.BinaryNames;
import callback.ServiceCallback;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

@Keep
public class FrpClientServerViewModel extends AndroidViewModel implements LifecycleObserver {

    /**
     * Static so entries outlive a ViewModel; filled in onServiceConnected and removed when
     * mHandler unbinds on what 3.
     */
    private static final Map<ServiceConnection, Messenger> sConnectionMessengerMap = new HashMap<>();

    private MutableLiveData<String> mConfigContent = new MutableLiveData<>();
    private MutableLiveData<Integer> mWhatFrp = new MutableLiveData<>();
    private MutableLiveData<String> mRunServiceFailed = new MutableLiveData<>();

    @FrpType
    private int mType;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // The no-argument Handler uses the looper of the thread that built the ViewModel, and
        // setValue needs that to be the main thread. A what of 3 with any arg1 but -1 unbinds and
        // drops the map entry; the finally clears both fields either way, so the next start binds
        // afresh.
        @Override
        public void handleMessage(Message msg) {
            mWhatFrp.setValue(msg.what);
            if (msg.what == 3 && mServiceConnection != null) {
                if (msg.arg1 == -1) {
                    // an arg1 of -1 leaves the service bound
                    return;
                }

                try {
                    ((App) getApplication()).unbindFrpService(getServiceClass());
                    sConnectionMessengerMap.remove(mServiceConnection);
                } catch (BindException e) {
                    Logger.error(e.getMessage(), e);

                    // A failed unbind still reports 3, posted rather than set.
                    mWhatFrp.postValue(3);
                } finally {
                    mServiceConnection = null;
                    mServerMessenger = null;
                }
            }
        }
    };
    private Messenger mMessenger;
    private Messenger mServerMessenger;
    private ServiceConnection mServiceConnection;

    @FrpVersion
    private String mVersion = FrpVersion.NEWEST;

    public FrpClientServerViewModel(@NonNull Application application) {
        super(application);
        mMessenger = new Messenger(mHandler);
    }

    private void startFrp(Class<? extends FrpService> cls) {

        // A running service is only messaged, with what 0, and only when this ViewModel holds its
        // Messenger; otherwise nothing is sent.
        if (ServiceUtils.isServiceRunning(cls.getName())) {
            if (mServerMessenger != null) {
                try {
                    mServerMessenger.send(Message.obtain(null, 0));
                } catch (RemoteException e) {
                    Logger.error(e.getMessage(), e);
                }
            }
        } else {
            try {
                // The callback below uses mServiceConnection as the map key, so it relies on this
                // assignment from the return value having happened before onServiceConnected runs.
                mServiceConnection = ((App) getApplication()).startAndBindService(cls, mVersion,
                        new ServiceCallback() {

                            @Override
                            public void onServiceConnected(ComponentName name,
                                                           IBinder service) {
                                mServerMessenger = new Messenger(service);

                                // replyTo carries mMessenger so the service can answer into
                                // mHandler.
                                Message msg = Message.obtain(null, -1);
                                msg.replyTo = mMessenger;
                                try {
                                    mServerMessenger.send(msg);
                                } catch (RemoteException e) {
                                    Logger.error(e.getMessage(), e);
                                }

                                sConnectionMessengerMap.put(mServiceConnection, mServerMessenger);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Logger.debug("onServiceDisconnected() called with: name = [" + name + "]");
                            }
                        });

                // The version is saved once binding is requested, not once connected. It is
                // skipped if startAndBindService throws.
                FrpFileStorage.getInstance().saveVersion(mType, mVersion);
            } catch (BindException e) {
                Logger.error(e.getMessage(), e);
                // A bind failure is reported as what 3, the same value that makes mHandler unbind.
                mWhatFrp.postValue(3);
            }
        }
    }

    /**
     * This and onStart fire only once this object is added as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateStatus() {
        Class<? extends FrpService> cls = getServiceClass();
        if (ServiceUtils.isServiceRunning(cls.getName())) {
            // The connection comes from App rather than this instance, so a ViewModel recreated
            // while the service runs can find the Messenger stored by an earlier one.
            mServiceConnection = ((App) getApplication()).getServiceConnection(cls);

            mServerMessenger = sConnectionMessengerMap.get(mServiceConnection);
            // With no Messenger stored for that connection, nothing is sent and mWhatFrp keeps its
            // value.
            if (mServerMessenger == null) {
                return;
            }

            try {
                Message msg = Message.obtain(null, -1);
                msg.replyTo = mMessenger;

                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.error(e.getMessage(), e);
            }
        } else {
            // A service that is not running is reported as 3.
            mWhatFrp.postValue(3);
        }
    }

    public MutableLiveData<String> getConfigContent() {
        return mConfigContent;
    }

    public MutableLiveData<String> getRunServiceFailed() {
        return mRunServiceFailed;
    }

    public MutableLiveData<Integer> getWhatFrp() {
        return mWhatFrp;
    }

    @NonNull
    private Class<? extends FrpService> getServiceClass() {
        // An int field starts at 0, so a ViewModel whose setType was never called drives
        // FrpcService.
        switch (mType) {
            case 0:
                return FrpcService.class;
            case 1:
                return FrpsService.class;
            default:
                throw new RuntimeException("not support type");
        }
    }

    public void loadConfigContent() {
        TaskExecutor.getExecutor().execute(() -> {
            File file = new File(FrpFileStorage.getInstance().getConfigDir(), BinaryNames.configFileName(mType));
            // When the file is missing, the asset named def_ plus the same file name is copied
            // into it and posted; if that fails, the read below is still tried, and its failure is
            // only logged, leaving mConfigContent unchanged.
            if (!file.exists()) {
                try {
                    String frpConfig = StreamUtils.readString(getApplication().getAssets().open("def_" + BinaryNames.configFileName(mType)), "utf-8");

                    FileUtils.writeNewFile(file, frpConfig, "utf-8");

                    mConfigContent.postValue(frpConfig);
                    return;
                } catch (IOException e) {
                    Logger.error("获取FRP默认数据失败", e);
                }
            }

            try {
                mConfigContent.postValue(FileUtils.readFileToString(file, "utf-8"));
            } catch (IOException e) {
                Logger.error("获取FRP失败", e);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        loadConfigContent();
    }

    public void setType(@FrpType int type) {
        mType = type;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void startOrStopServer() {
        startFrp(getServiceClass());
    }
}
