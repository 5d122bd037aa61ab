/*
 * Keeps the server's clock as Gson parsed it and moves it forward by the local time elapsed since
 * the object was created. Later comparisons therefore use server time rather than the device
 * clock. The ISO datetime and the zone id are parsed lazily on the first getCurrentTime call and
 * then cached.
 */
package com.minenor.app.rest.models;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class ServerTime implements Serializable {
    private String date;
    private String datetime;
    private String time;
    private String timezone;

    private long timestamp = 0;
    private DateTime dataServer = null;

    public ServerTime() {
        this.timestamp = this.getCurrentMillis();
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * If the server sent 10:00:00 and the object was built 90 s ago, this returns 10:01:30 in the
     * server's zone. If parsing failed, it returns device time.
     */
    public DateTime getCurrentTime() {
        generateDataServer();

        if (dataServer == null) {
            return new DateTime();
        } else {
            // offset = diferença do tempo entre o timestamp da criação do objeto e o timestamp atual (agora)
            long offset = this.getCurrentMillis() - this.timestamp;
            return dataServer.plus(offset);
        }

    }

    private void generateDataServer() {
        // A failed parse leaves dataServer null, so each call retries it.
        if (dataServer != null) return;
        try {
            dataServer = ISODateTimeFormat.dateTimeParser().parseDateTime(datetime).withZone(DateTimeZone.forID(timezone));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getCurrentMillis() {
        return new Date().getTime();
    }

    public DateTime convertString2DateTime(String date) {
        String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
        DateTimeFormatter formatter = DateTimeFormat.forPattern(dateTimePattern);

        try {
            DateTime mDate = formatter.parseDateTime(date);
            // withZoneRetainFields keeps the wall-clock fields: 14:30:00 stays 14:30:00 but is
            // read as server-zone time rather than converted.
            return mDate.withZoneRetainFields(DateTimeZone.forID(timezone));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public boolean stringDateIsAfterServerTime(String date) {
        DateTime mDate = convertString2DateTime(date);
        // An unparseable string counts as not after.
        if (mDate == null) return false;

        DateTime now = getCurrentTime();

        return mDate.isAfter(now);
    }
}
