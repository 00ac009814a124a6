package com.zaltalix.udt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All dates are written and read as "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getYYYYMMDDHHMMSS() {
        return longToDate(System.currentTimeMillis());
    }

    public static String getTimeStampForPortal(long time) {
        return longToDate(time);
    }

    public static String longToDate(long time) {
        return new SimpleDateFormat(PATTERN).format(new Date(time));
    }

    /**
     * @return epoch milliseconds, 0 when the text is not a date of the pattern
     */
    public static long dateToLong(String date) {
        try {
            return new SimpleDateFormat(PATTERN).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
