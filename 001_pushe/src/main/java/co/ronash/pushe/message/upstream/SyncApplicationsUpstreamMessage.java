/*
 * Upstream message listing applications along with a from date and a to date. toPack nests each
 * application's Pack under its package name inside app_list. The Factory reverses this: it puts
 * the key back as package_name before ApplicationDetails.fromPack rebuilds each entry.
 */
package co.ronash.pushe.message.upstream;

import android.content.Context;

import co.ronash.pushe.device.ApplicationDetails;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.List;

public class SyncApplicationsUpstreamMessage extends UpstreamMessage {

    private List<ApplicationDetails> mApplicationList;
    private long mFromDate;
    private long mToDate;

    public List<ApplicationDetails> getApplicationList() {
        return mApplicationList;
    }

    public void setApplicationList(List<ApplicationDetails> applicationList) {
        mApplicationList = applicationList;
    }

    public long getFromDate() {
        return mFromDate;
    }

    public void setFromDate(long fromDate) {
        mFromDate = fromDate;
    }

    public long getToDate() {
        return mToDate;
    }

    public void setToDate(long toDate) {
        this.mToDate = toDate;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        Pack appPacks = new Pack();
        // A null list still writes an empty app_list, so readers always find the key.
        if (mApplicationList != null)
            for (ApplicationDetails app : mApplicationList) {
                Pack appPack = app.toPack();
                // The package name is removed because it becomes the nested key; two entries with
                // the same name share that key.
                appPack.remove("package_name");
                appPacks.putPack(app.getPackageName(), appPack);
            }

        pack.putPack("app_list", appPacks);
        // Dates are stored as decimal strings of the long values.
        pack.putString("from_date", String.valueOf(mFromDate));
        pack.putString("to_date", String.valueOf(mToDate));
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.SYNC_APPS;
    }

    public static class Factory extends UpstreamMessageFactory {

        @Override
        public UpstreamMessage buildMessage(Pack data) {
            SyncApplicationsUpstreamMessage message = new SyncApplicationsUpstreamMessage();
            populateMessage(message, data);

            Pack appPacks = data.getPack("app_list", null);

            // Without app_list the list stays null rather than empty.
            if (appPacks != null) {
                List<ApplicationDetails> appList = new ArrayList<>();
                for (String key : appPacks.keySet()) {
                    Pack appPack = appPacks.getPack(key);
                    // Example: key a.b.c with its inner Pack is rebuilt as an ApplicationDetails
                    // whose package_name is a.b.c.
                    appPack.putString("package_name", key);
                    appList.add(ApplicationDetails.fromPack(appPack));
                }
                message.setApplicationList(appList);
            }
            try {
                // A value that Long.parseLong rejects leaves the date at 0.
                message.setFromDate(Long.parseLong(data.getString("from_date")));
            } catch (NumberFormatException ignored) {
            }
            try {
                message.setToDate(Long.parseLong(data.getString("to_date")));
            } catch (NumberFormatException ignored) {
            }
            return message;
        }

        public SyncApplicationsUpstreamMessage buildMessage(Context context, List<ApplicationDetails> applications, long fromDate, long toDate) {
            SyncApplicationsUpstreamMessage message = new SyncApplicationsUpstreamMessage();
            // New messages get a generated id, and the list is stored as the same reference that
            // was passed in.
            populateMessage(message);

            message.setApplicationList(applications);
            message.setFromDate(fromDate);
            message.setToDate(toDate);

            return message;
        }

    }
}
