package co.ronash.pushe.controller.controllers;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.location.NoGoodLocationException;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.CustomUpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PermissionChecker;

/**
 * Answers the server's QUERY_LOCATION message with the device's last known location. The reply
 * carries the query's type code; UpstreamSender adds the location when it sends it, so a reply
 * sent while no location is known is retried.
 */
public class QueryLocationController implements DownstreamApiController {
    private Context mContext;

    public QueryLocationController(Context context) {
        mContext = context;
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        Pack data = new Pack();
        data.putString("original_message_id", message.getMessageId());
        new UpstreamSender(mContext).sendMessage(
                new CustomUpstreamMessage(DownstreamMessage.Type.QUERY_LOCATION.getTypeCode(), data));
    }

    /**
     * The newest last known location of all enabled providers the app may read.
     */
    public Pack getLastKnownLocation() throws NoGoodLocationException {
        if (!PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new NoGoodLocationException("No location permission granted");
        }

        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location;
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // A coarse-only app may not read the GPS provider.
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        if (best == null) {
            throw new NoGoodLocationException("No last known location");
        }

        Pack pack = new Pack();
        pack.putString("lat", String.valueOf(best.getLatitude()));
        pack.putString("long", String.valueOf(best.getLongitude()));
        pack.putString("accuracy", String.valueOf(best.getAccuracy()));
        pack.putString("time", String.valueOf(best.getTime()));
        return pack;
    }
}
