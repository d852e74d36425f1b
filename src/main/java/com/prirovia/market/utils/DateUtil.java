/*
 * Returns the current time, either as a Date or formatted with a caller-supplied SimpleDateFormat
 * pattern.
 */
package com.prirovia.market.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateUtil --  tools
 * <p/>
 */
public class DateUtil {

    public static Date getNowDate(){
        Date now = new Date(System.currentTimeMillis());
        return now;
    }

    public static String getNow(String toFormat) {
        // A new formatter is built on every call with the default locale and time zone, so an
        // invalid pattern throws here.
        SimpleDateFormat sdf = new SimpleDateFormat(toFormat);
        return sdf.format(getNowDate());
    }
}
