package co.ronash.pushe.controller.controllers;

import android.content.Context;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.controller.ResponseApiController;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;

/**
 * Starts registration and handles the server's acknowledgement of the REGISTER message.
 */
public class RegisterController implements ResponseApiController {
    private Context mContext;

    public RegisterController(Context context) {
        mContext = context;
    }

    /**
     * Only schedules the GCM registration, so it is safe on the main thread; the task then
     * schedules the registration with the server.
     */
    public void register() {
        TaskManager.getInstance(mContext).scheduleTask(PusheTaskType.GCM_REGISTER, null);
    }

    /**
     * Forgets the token, so the next registration counts as new and is synced again.
     */
    public void resetToken() {
        SenderInfo senderInfo = SenderInfo.getInstance(mContext);
        senderInfo.setToken(null);
        senderInfo.setTokenState(SenderInfo.NO_TOKEN);
    }

    @Override
    public void handleUpstreamMessageResponse(UpstreamMessage message) {
        Logger.info("Registration synced with server");
        SenderInfo.getInstance(mContext).setTokenState(SenderInfo.TOKEN_SYNCED);
    }
}
