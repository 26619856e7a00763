/*
 * Builds a reply from the user-installed applications that DeviceApplicationHelper reports, gives
 * it a time window through SyncApplicationsUpstreamMessage.Factory, and hands it to
 * UpstreamSender. The two handlers share one value, the long under LAST_SYNC_TIME in KeyStore. The
 * downstream handler reads it as the window start, and the response handler overwrites it, so the
 * window moves forward only after the server acknowledges a reply.
 */
package co.ronash.pushe.controller.controllers;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.ResponseApiController;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.device.DeviceApplicationHelper;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.SyncApplicationsUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;

/**
 * Answers the server's SYNC_APPS message with the installed applications, covering the time from
 * the last acknowledged sync until now, and records that time when the server acknowledges it.
 */
public class SyncApplicationsController implements DownstreamApiController, ResponseApiController {
    private static final String LAST_SYNC_TIME = "$last_apps_sync_time";

    private Context mContext;

    public SyncApplicationsController(Context context) {
        mContext = context;
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        // Before any acknowledged sync the key is absent, so fromDate is 0 and the first reply
        // covers all time up to now.
        long fromDate = KeyStore.getInstance(mContext).getLong(LAST_SYNC_TIME, 0);
        SyncApplicationsUpstreamMessage upstreamMessage = new SyncApplicationsUpstreamMessage.Factory()
                .buildMessage(mContext, new DeviceApplicationHelper(mContext).getInstalledApplications(),
                        fromDate, System.currentTimeMillis());
        new UpstreamSender(mContext).sendMessage(upstreamMessage);
    }

    @Override
    public void handleUpstreamMessageResponse(UpstreamMessage message) {
        // toDate is the time taken when the reply was built, not when it was acknowledged, so
        // changes made in between fall into the next window.
        KeyStore.getInstance(mContext).putLong(LAST_SYNC_TIME,
                ((SyncApplicationsUpstreamMessage) message).getToDate());
    }
}
