/*
 * Converts between date strings, Date objects, epoch milliseconds and duration text using
 * SimpleDateFormat patterns. Strings in "yyyy-MM-dd HH:mm:ss" form are parsed either with the
 * shared DEFAULT_DATE_FORMAT or, in getDefaultDate and getDefaultDateTime, with a pattern that
 * expects a trailing zone offset, which is supplied by appending DefaultTimeZone. getDefaultDate
 * then renders the parsed instant in the device's own date pattern, taken from getSystemDate. The
 * duration formatters do plain integer arithmetic on milliseconds and pad each field to two
 * digits.
 */
package com.lanlevan.module.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * Shared by the parse helpers below, so they all read "yyyy-MM-dd HH:mm:ss" text through this
     * one instance.
     */
    public static  final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String DateFormateString = "yyyy-MM-dd HH:mm:ss Z";
    private static final String NewDateFormateString = "yyyy-MM-dd";
    private static final String DefaultTimeZone = " +8";

    /**
     * Returns the input unchanged when it is empty or null, or when parsing or formatting fails
     * for any reason, so callers get displayable text back.
     */
    public static String getDefaultDate(final  String dateString, Context context){
        if(TextUtils.isEmpty(dateString))
            return dateString;
        try{
            SimpleDateFormat oldDataFormat = new SimpleDateFormat(DateFormateString, Locale.getDefault());
            oldDataFormat.setTimeZone(Calendar.getInstance().getTimeZone());
            // The Z field at the end of DateFormateString needs an offset after the time, so the
            // suffix is appended before parsing.
            String newDateTimeStr = dateString+DefaultTimeZone;
            Date oldDate = oldDataFormat.parse(newDateTimeStr);
            // The output pattern is the system date-format setting, or yyyy-MM-dd when that is
            // unset, so only the fields in that pattern appear in the result.
            return new SimpleDateFormat(getSystemDate(context), Locale.getDefault()).format(oldDate);
        }
        catch (Exception e){
        }
        return dateString;
    }
    /**
     * Re-renders the date part with dots as separators, and returns null if the text does not
     * match DEFAULT_DATE_FORMAT.
     */
    public static String yyyy_MM_dd_HH_mm_ss2yyyy_MM_dd(String dateStr){
        String dataStr = null;
        try {
             dataStr = getDateToString(DEFAULT_DATE_FORMAT.parse(dateStr).getTime(),"yyyy.MM.dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dataStr;
    }
    public static long yyyy_MM_dd_HH_mm_ss2timeStamp(String dateStr){
        // -1 marks a string that could not be parsed; a successful parse gives milliseconds since
        // the epoch, read in the formatter's default time zone.
        long ts = -1;
        try {
             ts = DEFAULT_DATE_FORMAT.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * Same parse as getDefaultDate, but returns the Date itself, or null for empty or unparseable
     * input.
     */
    public static Date getDefaultDateTime(final String dateString){
        if(TextUtils.isEmpty(dateString))
            return null;
        try{
            SimpleDateFormat oldDataFormat = new SimpleDateFormat(DateFormateString, Locale.getDefault());
            oldDataFormat.setTimeZone(Calendar.getInstance().getTimeZone());
            String newDateTimeStr = dateString+DefaultTimeZone;
            return oldDataFormat.parse(newDateTimeStr);
        }
        catch (Exception e){
        }
        return null;
    }
    /**
     * Reads the user's date-format choice from system settings; a null or empty value falls back
     * to yyyy-MM-dd.
     */
    @SuppressLint("InlinedApi")
    public static String getSystemDate(Context paramContext){
        String dateString = Settings.System.getString(paramContext.getContentResolver(),Settings.System.DATE_FORMAT);
        if( dateString== null || dateString.length() == 0 )
            dateString = NewDateFormateString;
        return dateString;
    }

    public static String getDateAfter2Days() {
        SimpleDateFormat formattoYMD = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls month and year over, so two days past the last day of a month lands
        // in the next month.
        calendar.add(Calendar.DATE, 2);
        return formattoYMD.format(calendar.getTime());
    }

    /**
     * Despite the name, DATE_FORMAT_DATE renders only year, month and day.
     */
    public static String getDateToStringYMDHMS(long paramLong)
    {
        Date date= new Date(paramLong);
        return DATE_FORMAT_DATE.format(date);
    }

    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Builds a new formatter on each call with the given pattern and the default locale and zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateToString(long paramLong,String dateFormat)
    {
        Date date= new Date(paramLong);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    /**
     * Hours are not wrapped at 24, because whole days are folded back into l2. For 90061000 ms: l1
     * = 1, l2 = 1 + 24 = 25, l3 = 1, l4 = 1, giving "25 : 01 : 01".
     */
    public static String formatDuring(long paramLong){
        long l1 = paramLong / 86400000L;
        long l2 = paramLong % 86400000L / 3600000L + 24L * l1;
        long l3 = paramLong % 3600000L / 60000L;
        long l4 = paramLong % 60000L / 1000L;
        String str1;
        String str2;
        String str3;
        // A zero or negative field becomes "00", and single digits get a leading zero in the
        // return line.
        if (l2 > 0L)
            str1 = String.valueOf(l2);
        else
            str1 = "00";

        if (l3 > 0L)
            str2 = String.valueOf(l3);
        else
            str2 = "00";

        if (l4 > 0L)
            str3 = String.valueOf(l4);
        else{
            str3 = "00";
        }
        return (1 == str1.length() ? "0" + str1 : str1) + " : " + (1 == str2.length() ? "0" + str2 : str2) + " : " + (1 == str3.length() ? "0" + str3 : str3);
    }

    /**
     * Minutes absorb all hours. For 3725000 ms: l2 = 1, l3 = 2 + 60 = 62, l4 = 5, giving "62 :
     * 05".
     */
    public static String formatDuringMMss(long paramLong){
       long l1 = paramLong / 86400000L;
       long l2 = paramLong % 86400000L / 3600000L + 24L * l1;
       long l3 = paramLong % 3600000L / 60000L + 60L * l2;
       long l4 = paramLong % 60000L / 1000L;

        String str2;
        String str3;

        if (l3 > 0L)
            str2 = String.valueOf(l3);
        else
            str2 = "00";

        if (l4 > 0L)
            str3 = String.valueOf(l4);
        else{
            str3 = "00";
        }
        return (1 == str2.length() ? "0" + str2 : str2) +  " : " + (1 == str3.length() ? "0" + str3 : str3);
    }

    public static  Date longToDate(long time){
        SimpleDateFormat oldDataFormat = new SimpleDateFormat(DateFormateString, Locale.getDefault());
        oldDataFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        String newDateTimeStr = String.valueOf(time);
        Date oldDate= null;
        try {
            oldDate = oldDataFormat.parse(newDateTimeStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oldDate;
    }

    /**
     * Milliseconds since the epoch, from the wall clock.
     */
    public static long getCurrentTime(){
        Date date = new Date();
        return date.getTime();
    }
    public static String getCurrentDate(){
        Date date = new Date();
        return String.valueOf(date.getYear()+date.getMonth()+date.getDay());
    }
}
