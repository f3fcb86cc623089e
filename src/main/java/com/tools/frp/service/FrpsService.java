/*
 * Server variant of FrpService: type 1, notification id 1001 and channel FRPS, running and
 * stopping the frps core through Libfrp with the chosen version.
 */
package com.tools.frp.service;

import android.content.Intent;
import android.os.Message;

import com.tools.frp.annotation.FrpVersion;

import util.Logger;

import libfrp.Libfrp;

public class FrpsService extends FrpService {

    public FrpsService() {
        super("Frps");
        this.type = 1;
    }

    protected int notificationId() {
        return 1001;
    }

    @Override
    protected void runCore(String filePath) {
        Libfrp.runFrps(filePath, version);
    }

    /**
     * Like the client's stop, but it logs failures and ends by exiting the whole process with
     * System.exit(0), so no code after a stopCore call runs, including the stopSelf that its
     * callers make.
     */
    @Override
    protected void stopCore() {
        try {
            if (state == ServiceState.Running) {
                Libfrp.stopFrps(version);

                Logger.info("Frp Service Stop");
            }

            // should countdown when running failed
            if (countDownLatch != null) {
                if (countDownLatch.getCount() > 0) {
                    countDownLatch.countDown();
                }
            }

            state = ServiceState.Stop;

            sendToClient(Message.obtain(null, 3));
        } catch (Exception e) {
            Logger.error("stopFrp: " + e.getMessage(), e);
        }

        countDownLatch = null;

        System.exit(0);
    }

    @Override
    public String getChannelId() {
        return "FRPS";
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
