/*
 * Client variant of FrpService: type 0, notification id 1000 and channel FRPC, running and
 * stopping the frpc core through Libfrp with the chosen version.
 */
package com.tools.frp.service;

import android.content.Intent;
import android.os.Message;

import com.tools.frp.annotation.FrpVersion;

import libfrp.Libfrp;

public class FrpcService extends FrpService {

    public FrpcService() {
        super("Frpc");
        this.type = 0;
    }

    protected int notificationId() {
        return 1000;
    }

    @Override
    protected void runCore(String filePath) {
        Libfrp.runFrpc(filePath, version);
    }

    /**
     * Calls the library stop only while running, but counts down any pending latch so that a
     * failed start also releases startProcess; any exception is swallowed, and the latch is
     * dropped either way.
     */
    @Override
    protected void stopCore() {
        try {
            if (state == ServiceState.Running) {
                Libfrp.stopFrpc(version);
            }

            // should countdown when running failed
            if (countDownLatch != null) {
                if (countDownLatch.getCount() > 0) {
                    countDownLatch.countDown();
                }
            }

            state = ServiceState.Stop;

            sendToClient(Message.obtain(null, 3));
        } catch (Exception ignored) {
        }

        countDownLatch = null;
    }

    @Override
    public String getChannelId() {
        return "FRPC";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which frpVersions does not contain, so that case also falls
        // back to NEWEST.
        version = intent.getStringExtra("version");

        // just in case
        if (!frpVersions.contains(version)) {
            version = FrpVersion.NEWEST;
        }

        startProcess();
    }
}
