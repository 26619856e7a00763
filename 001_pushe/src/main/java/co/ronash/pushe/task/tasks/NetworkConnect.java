package co.ronash.pushe.task.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import co.ronash.pushe.Constants;
import co.ronash.pushe.dispatch.Dispatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.receiver.ConnectivityReceiver;
import co.ronash.pushe.util.DataMap;
import co.ronash.pushe.util.NetworkUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkConnect extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug("");
        collectNetworkStats();
        // The work is done here, so no work is left running for jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    private void collectNetworkStats() {
        Context context = getApplicationContext();
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(""));

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String activeNetworkName = null;
        String info = null;

        long totalMobileReceivedPackets = TrafficStats.getTotalRxBytes();
        long totalMobileSentPackets = TrafficStats.getTotalTxBytes();
        long totalReceivedPackets = TrafficStats.getMobileRxBytes();
        long totalSentPackets = TrafficStats.getMobileTxBytes();

        long totalReceivedInBytes = TrafficStats.getUidRxBytes(ConnectivityReceiver.getUid(context, context.getApplicationContext().getPackageName()));
        long totalSentInBytes = TrafficStats.getUidTxBytes(ConnectivityReceiver.getUid(context, context.getApplicationContext().getPackageName()));

        long timeStampUTC = System.currentTimeMillis();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

            String oldInfo = PreferenceStore.getInstance(context).getString(Constants.get(""), (String) null);

            if (!Constants.get("").equals(oldInfo)) {
                PreferenceStore store = PreferenceStore.getInstance(context);

                String networkName = Constants.get("");
                store.getString(networkName, (String) null);

            }

            String networkName = networkInfo.getTypeName().toLowerCase();
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkName = networkInfo.getSubtypeName().toLowerCase();
            }
            if (networkName == null) return;

            if (networkName != null) {


                reportNetworkStats(context, totalMobileReceivedPackets, totalMobileSentPackets, totalReceivedInBytes, totalSentInBytes, totalReceivedPackets, totalSentPackets, timeStampUTC, networkInfo);

                storeNetworkCounters(context, networkInfo, totalMobileReceivedPackets, totalReceivedInBytes, totalSentInBytes, totalMobileSentPackets, totalReceivedPackets, totalSentPackets, timeStampUTC);
            }
        } else
        /* calculate how much mobile data recieved while disconnecting
                report total incoming traffic and volume
             */ {

            reportNetworkStats(context, totalMobileReceivedPackets, totalMobileSentPackets, totalReceivedInBytes, totalSentInBytes, totalReceivedPackets, totalSentPackets, timeStampUTC, null);

            clearNetworkCounters(context);

        }
    }

    private void reportNetworkStats(Context context, long totalMobileReceivedPackets, long totalMobileSentPackets, long totalReceivedInBytes, long totalSentInBytes, long totalReceivedPackets, long totalSentPackets, long timeStampUTC, NetworkInfo info) {

        long oldTimeStampUTC = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalReceivedInBytes = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalSentInBytes = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalMobileSentPackets = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalMobileReceivedPackets = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalReceivedPackets = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);
        long oldTotalSentPackets = PreferenceStore.getInstance(context).getLong(Constants.get(""), 0L);

        String typeName = null;
        String type = "";
        String extraInfo = null;
        boolean isRoaming = false;
        if (info != null && info.getTypeName() != null) {
            typeName = info.getTypeName().toLowerCase();



            if (info.getTypeName() != null && !Constants.get("").equals(info.getTypeName().toLowerCase())) {


                type = info.getSubtypeName().toLowerCase();
                extraInfo = info.getExtraInfo() == null ? null : info.getExtraInfo().toLowerCase();
                isRoaming = info.isRoaming();

            } else if (info.getTypeName() != null && Constants.get("").equals(info.getTypeName().toLowerCase())) {
                WifiInfo wifiInfo = NetworkUtils.Wifi.getInfo(context);
                if (wifiInfo != null) {
                    extraInfo = wifiInfo.getBSSID();
                }
            }
        } else {
            // no active network: fall back to the last stored network
            typeName = PreferenceStore.getInstance(context).getString(Constants.get(""), (String) null);
            if (typeName == null) return;

            type = PreferenceStore.getInstance(context).getString(Constants.get(""), (String) null);
            extraInfo = PreferenceStore.getInstance(context).getString(Constants.get(""), (String) null);
            isRoaming = PreferenceStore.getInstance(context).getBoolean(Constants.get(""), false);
        }


        DataMap dm = new DataMap();
        dm.put(Constants.get(""), typeName);
        // sometimes it receives null
        if (extraInfo != null) {

            dm.put(Constants.get(""), extraInfo);
        }
        if (!Constants.get("").equals(typeName.toLowerCase())) {
            dm.put(Constants.get(""), isRoaming);
            dm.put(Constants.get(""), type);
        }

        // calculating current report data
        if (totalReceivedPackets - oldTotalReceivedPackets > 0) {

            dm.put(Constants.get(""), (totalReceivedPackets - oldTotalReceivedPackets) / 1000);
        }

        if (totalSentPackets - oldTotalSentPackets > 0) {

            dm.put(Constants.get(""), (totalSentPackets - oldTotalSentPackets) / 1000);
        }

        if (totalMobileReceivedPackets - oldTotalMobileReceivedPackets > 0) {

            dm.put(Constants.get(""), (totalMobileReceivedPackets - oldTotalMobileReceivedPackets - (totalReceivedPackets - oldTotalReceivedPackets)) / 1000);
        }

        if (totalMobileSentPackets - oldTotalMobileSentPackets > 0) {

            dm.put(Constants.get(""), (totalMobileSentPackets - oldTotalMobileSentPackets - (totalSentPackets - oldTotalSentPackets)) / 1000);
        }

        dm.put(Constants.get(""), oldTimeStampUTC);
        dm.put(Constants.get(""), timeStampUTC);

        int minimumLoggedDataInKB = PreferenceStore.getInstance(context).getInt(Constants.get(""), 10);
        if ((totalMobileReceivedPackets - oldTotalMobileReceivedPackets + (totalMobileSentPackets - oldTotalMobileSentPackets)) / 1000 < minimumLoggedDataInKB) {
            Logger.debug("", minimumLoggedDataInKB);
            return;
        }


        if (totalReceivedInBytes - oldTotalReceivedInBytes > 0) {

            dm.put(Constants.get(""), (totalReceivedInBytes - oldTotalReceivedInBytes) / 1000);
        }

        if (totalSentInBytes - oldTotalSentInBytes > 0) {

            dm.put(Constants.get(""), (totalSentInBytes - oldTotalSentInBytes) / 1000);
        }

        Dispatcher.getInstance(context).dispatch(Constants.get(""), dm);

    }

    private void storeNetworkCounters(Context context, NetworkInfo info, long totalReceivedPackets, long totalReceivedInBytes, long totalSentInBytes, long totalSentPackets, long totalMobileReceivedPackets, long totalMobileSentPackets, long timeStampUTC) {

        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalReceivedInBytes);
        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalSentInBytes);
        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalSentPackets);
        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalReceivedPackets);
        PreferenceStore.getInstance(context).putString(Constants.get(""), info.getTypeName().toLowerCase());
        if (info.getTypeName() != null && !Constants.get("").equals(info.getTypeName().toLowerCase())) {
            PreferenceStore.getInstance(context).putString(Constants.get(""), info.getSubtypeName().toLowerCase());
            PreferenceStore.getInstance(context).putString(Constants.get(""), info.getExtraInfo() == null ? null : info.getExtraInfo().toLowerCase());
            PreferenceStore.getInstance(context).putBoolean(Constants.get(""), info.isRoaming());
        } else if (info.getTypeName() != null && Constants.get("").equals(info.getTypeName().toLowerCase())) {
            WifiInfo wifiInfo = NetworkUtils.Wifi.getInfo(context);
            if (wifiInfo != null) {
                PreferenceStore.getInstance(context).putString(Constants.get(""), wifiInfo.getBSSID());
            }
        }
        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalMobileSentPackets);
        PreferenceStore.getInstance(context).putLong(Constants.get(""), totalMobileReceivedPackets);
        PreferenceStore.getInstance(context).putLong(Constants.get(""), timeStampUTC);

    }

    private void clearNetworkCounters(Context context) {
        PreferenceStore.getInstance(context).remove(Constants.get(""));
        PreferenceStore.getInstance(context).remove(Constants.get(""));
        PreferenceStore.getInstance(context).remove(Constants.get(""));
        PreferenceStore.getInstance(context).remove(Constants.get(""));
        PreferenceStore.getInstance(context).remove(Constants.get(""));
    }
}
