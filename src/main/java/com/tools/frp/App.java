/*
 * Starts and binds foreground services keyed by their service class, and keeps one process-wide
 * handle to the application. startAndBindService binds first, then starts the service, and records
 * the connection in a map. unbindFrpService and getServiceConnection read that map, so they only
 * find services that startAndBindService set up. onCreate sets the shared instance and sets up
 * helper utilities before any screen runs.
 */
package com.tools.frp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatDelegate;

import com.tools.frp.service.FrpService;

import callback.ServiceCallback;
import util.AppInitializer;
import util.ToastNotifier;

import java.net.BindException;
import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static App instance;

    /**
     * One connection per service class; a second start for the same class replaces the stored
     * entry.
     */
    private final Map<Class<? extends FrpService>, ServiceConnection> serviceConnections = new HashMap<>();

    public ServiceConnection startAndBindService(Class<? extends FrpService> service, final String version, final ServiceCallback listener) throws BindException {
        Intent intent = new Intent(this, service);
        intent.putExtra("version", version);


        // Forwards binder events to the caller's listener; a null listener is allowed and simply
        // ignored.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (listener == null) return;
                listener.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (listener == null) return;
                listener.onServiceDisconnected(name);
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running; when binding fails, nothing
        // is started or recorded.
        if (!bindService(intent, serviceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE)) {
            throw new BindException("bind failed");
        }

        // From API 26, a service started from the background must go through
        // startForegroundService and then call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            startService(intent);
        }

        // Stored only after a successful bind and start, so unbindFrpService can later find it.
        serviceConnections.put(service, serviceConnection);

        return serviceConnection;
    }

    public void unbindFrpService(Class<? extends FrpService> service) throws BindException {
        ServiceConnection serviceConnection = serviceConnections.get(service);
        if (serviceConnection == null) {
            throw new BindException("service is not bind");
        }

        // unbindService throws for a connection that is not registered; that becomes the same
        // BindException as a missing entry.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            throw new BindException("service is not bind");
        }

        // Removed only after unbinding succeeds, so a failed unbind leaves the entry in place.
        serviceConnections.remove(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        AppInitializer.init(this);
        ToastNotifier.init(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static App getInstance() {
        return instance;
    }

    public ServiceConnection getServiceConnection(Class<? extends FrpService> service) {
        return serviceConnections.get(service);
    }
}
