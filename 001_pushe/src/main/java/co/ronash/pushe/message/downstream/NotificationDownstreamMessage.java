/*
 * Models a notification sent by the server. The Factory fills the base message fields through
 * populateMessage and then reads each notification key from the same Pack. toPack writes those
 * keys back, so a message can be stored as a Pack and rebuilt by the Factory. hasNotification
 * tells a notification that can be shown from one that only carries custom content.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

/**
 * A notification sent by the server. Besides what is shown (title, content, icon, buttons, on a
 * channel) it carries the action run on a click and, optionally, custom JSON handed to the app.
 * Each button is a Pack with "id", "text", "icon" and its own "action" Pack.
 */
public class NotificationDownstreamMessage extends DownstreamMessage {

    /**
     * Each text field is null when its key is missing from the received Pack.
     */
    private String mTitle;
    private String mContent;
    private String mIcon;
    private String mChannelId;
    private boolean mWakeScreen;
    private Pack mAction;
    private ListPack mButtons;
    private Pack mCustomContent;

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * A material icon name such as "arrow-back", or null.
     */
    public String getIcon() {
        return mIcon;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public boolean isWakeScreen() {
        return mWakeScreen;
    }

    public Pack getAction() {
        return mAction;
    }

    public ListPack getButtons() {
        return mButtons;
    }

    public Pack getCustomContent() {
        return mCustomContent;
    }

    /**
     * A message with neither title nor content only carries custom JSON and shows nothing.
     */
    public boolean hasNotification() {
        // Only null is tested, so an empty title or empty content still counts as a notification.
        return mTitle != null || mContent != null;
    }

    @Override
    public Type getMessageType() {
        return Type.NOTIFICATION;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // Null values leave their key out, and the factory reads a missing key back as null.
        pack.putString("title", mTitle);
        pack.putString("content", mContent);
        pack.putString("icon", mIcon);
        pack.putString("channel_id", mChannelId);
        // Written as the text "true" or "false" so that the Factory's parseBoolean reads it back
        // unchanged.
        pack.putString("wake_screen", String.valueOf(mWakeScreen));
        pack.putPack("action", mAction);
        pack.putListPack("buttons", mButtons);
        pack.putPack("custom_content", mCustomContent);
        return pack;
    }

    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            NotificationDownstreamMessage message = new NotificationDownstreamMessage();
            populateMessage(message, data);
            message.mTitle = data.getString("title", null);
            message.mContent = data.getString("content", null);
            message.mIcon = data.getString("icon", null);
            message.mChannelId = data.getString("channel_id", null);
            // Sent as text like the other flags of a message; anything but "true" is false.
            message.mWakeScreen = Boolean.parseBoolean(data.getString("wake_screen", null));
            // The action, button and custom content Packs are kept whole, and nothing here checks
            // that each button has its id, text, icon and action keys.
            message.mAction = data.getPack("action");
            message.mButtons = data.getListPack("buttons");
            message.mCustomContent = data.getPack("custom_content");
            return message;
        }
    }
}
