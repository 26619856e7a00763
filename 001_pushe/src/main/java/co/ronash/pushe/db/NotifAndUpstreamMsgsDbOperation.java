/*
 * Records downstream notification ids and upstream messages in one SQLite table keyed by message
 * id, so callers can tell whether an id was already seen and can recover a stored upstream
 * payload. One process-wide instance opens a writable database when it is created, and every
 * method uses that handle directly. Inserts skip ids already present, cleanup drops rows older
 * than a day by millisecond time, and a separate date-string column answers whether notifications
 * from an earlier calendar day remain.
 */
package co.ronash.pushe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotifAndUpstreamMsgsDbOperation {

    /**
     * Held volatile so the double-checked locking in getInstance sees a fully built instance from
     * any thread.
     */
    private static volatile NotifAndUpstreamMsgsDbOperation mInstance = null;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private NotifAndUpstreamMsgsDbOperation(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        open();
    }

    /**
     * Only the first Context passed is used; later calls return the existing instance whatever
     * their argument.
     */
    public static NotifAndUpstreamMsgsDbOperation getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NotifAndUpstreamMsgsDbOperation.class) {
                if (mInstance == null) {
                    mInstance = new NotifAndUpstreamMsgsDbOperation(context);
                }
            }
        }
        return mInstance;
    }

    public void open() throws SQLException {
        if (database == null || database != null && !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public boolean isMsgExists(String msgId) {
        String selectQuery = "SELECT * FROM _upstream_n_notif_table t WHERE t.gcm_msg_id = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(msgId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns null when no row has this id or when the stored msg_data fails to parse as JSON;
     * only the first matching row is read.
     */
    public Pack findMsg(String msgId) {
        String selectQuery = "SELECT * FROM _upstream_n_notif_table t WHERE t.gcm_msg_id = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(msgId)});
        Pack msg = null;
        if (cursor.moveToFirst()) {
            String msgData = cursor.getString(cursor.getColumnIndex("msg_data"));
            try {
                msg = Pack.fromJson(msgData);
            } catch (InvalidJsonException ignored) {
            }
        }
        cursor.close();
        return msg;
    }

    /**
     * Returns 0 without writing if the id is already stored, -1 if the insert fails, and otherwise
     * the new row id; the whole message goes into msg_data as JSON so findMsg can rebuild it.
     */
    public long insertMsg(UpstreamMessage msg) {
        if (isMsgExists(msg.getMessageId())) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", msg.getMessageId());
        values.put("msg_type", msg.getMessageType().getTypeCode());
        // Both a local yyyy-MM-dd date and epoch milliseconds are kept: the date drives
        // ifExistsOutDatedNotifs, and the milliseconds drive removeOutDatedMsg.
        values.put("msg_create_date", getDate());
        values.put("msg_create_time", new Date().getTime());
        values.put("msg_data", msg.toPack().toJson());
        try {
            long id = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (id == -1) {
                Logger.debug("Inserting messageId to android sqlite DB failed.");
            }
            return id;
        } catch (SQLException ex) {
            Logger.error("NotifAndUpstreamMsgsDbOperation.insertNotifMsg() errored: " + ex.getMessage(), ex);
        }
        return -1;
    }

    public long insertNotifMsg(String messageId, int msgType) {
        return insertNotifMsg(messageId, msgType, getDate(), new Date().getTime());
    }

    /**
     * Follows the same duplicate and return-value rules as insertMsg, but stores only the id, the
     * type and the two creation stamps, with no msg_data.
     */
    public long insertNotifMsg(String messageId, int msgType, String date, long dateInMilliSec) {
        if (isMsgExists(messageId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", messageId);
        values.put("msg_type", msgType);
        values.put("msg_create_date", date);
        values.put("msg_create_time", dateInMilliSec);
        try {
            long id = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (id == -1) {
                Logger.debug("Inserting notification messageId to android sqlite DB failed.");
            }
            return id;
        } catch (SQLException ex) {
            Logger.error("Error when inserting notification messageId to android sqlite DB: "
                    + ex.getMessage(), ex);
        }
        return -1;
    }

    public int removeMsgByMsgId(String messageId) {
        String whereClause = "gcm_msg_id = ? ";
        String[] whereArgs = new String[]{messageId};
        int affectedRows = database.delete("_upstream_n_notif_table", whereClause, whereArgs);
        if (affectedRows != 1)
            Logger.debug("Removing MessageId=" + messageId + " from android sqlite DB affected " + affectedRows + " rows");
        return affectedRows;
    }

    /**
     * Deletes rows created more than 24 hours (86,400,000 ms) ago. For example, at now =
     * 100,000,000 ms the boundary is 13,600,000, and any row with an earlier msg_create_time is
     * removed. Returns the number of rows deleted.
     */
    public int removeOutDatedMsg() {
        long boundaryTime = new Date().getTime() - 24 * 60 * 60 * 1000;
        String whereClause = "msg_create_time < ? ";
        String[] whereArgs = new String[]{String.valueOf(boundaryTime)};
        return database.delete("_upstream_n_notif_table", whereClause, whereArgs);
    }

    /**
     * True when any notification-type row has a creation date string other than today's, so a row
     * from yesterday counts even if it is only minutes old; this relies on getDate producing the
     * same format the row was stored with.
     */
    public boolean ifExistsOutDatedNotifs() {
        String selectQuery = "SELECT * FROM _upstream_n_notif_table t WHERE t.msg_create_date != '"
                + getDate() + "' AND t.msg_type="
                + DownstreamMessage.Type.NOTIFICATION.getTypeCode();
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Formats with the device's default locale and time zone, so the day boundary falls at local
     * midnight.
     */
    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }
}
