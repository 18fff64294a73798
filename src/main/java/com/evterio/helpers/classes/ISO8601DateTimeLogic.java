/*
 * Converts between ISO 8601 strings shaped like yyyy-MM-dd'T'HH:mm:ss'Z', plain yyyy-MM-dd dates,
 * epoch milliseconds and DateTimeModel objects, and builds display text from them. Most methods
 * split strings on "T", "-" and ":" and read the parts with Integer.valueOf, so malformed input
 * throws NumberFormatException or ArrayIndexOutOfBoundsException. The SimpleDateFormat-based
 * methods instead print the ParseException. Every method creates its own formatter, so no
 * formatter is shared between calls. Display methods read localized strings through a Context, and
 * getTimeAgo takes its Context from App.getInstance(), so the application object must exist first.
 */
package com.evterio.helpers.classes;

import android.content.Context;

import com.evterio.App;
import com.evterio.R;
import com.evterio.helpermodels.DateTimeModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class contains helping methods for ISO8601 related functionality.
 */

public class ISO8601DateTimeLogic {

    /**
     * Localized month names, rebuilt on every getMonths call; index 0 is empty so month 1
     * (January) indexes directly.
     */
    private static String[] months;
    /**
     * Localized weekday names, rebuilt on every getWeekdays call; index 0 is empty so Monday is 1
     * and Sunday is 7.
     */
    private static String[] weekDays;

    public ISO8601DateTimeLogic() {
    }

     /**
      * 'T' and 'Z' are quoted literals, so parsing does not read a zone from the text and
      * formatting writes Z whatever time zone the formatter uses.
      */
     private final String ISO_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Date-only pattern used by getYesterdayDate.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Returns the given date and time formatted in UTC
     */
    public String convertToUTC(String isoDateTime) {
        // A null or unparseable input yields 0 here, so the result becomes "1970-01-01T00:00:00Z".
        long milliSeconds = getMilisecondsByISODate(isoDateTime);
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
        // The parse used the default zone, so formatting in UTC shifts the wall time; on a UTC+2
        // device "2018-04-11T14:40:00Z" becomes "2018-04-11T12:40:00Z".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return  sdf.format(new Date(milliSeconds));
    }

    /**
     * Returns the given date and time shifted by the current time zone offset
     */
    public String convertToCurrentTimeZone(String isoDateTime) {

        long milliSeconds = getMilisecondsByISODate(isoDateTime);

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
        sdf.setTimeZone(tz);
        String localTime = sdf.format(new Date(milliSeconds + tz.getOffset(milliSeconds)));
        return  localTime;
    }

    /**
     * Returns current date and time in UTC format
     */
    public String getUTCDateTime() {

        // Same pattern as ISO_DATE_TIME_FORMAT; with UTC set, the text is the current UTC wall
        // time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String nowAsISO = df.format(new Date());

        return nowAsISO;
    }

    /**
     * Returns current date and time in time zone format
     */
    public String getNowDateTime() {

        DateFormat df = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // With the device zone set, the trailing Z follows local wall time, not UTC.
        df.setTimeZone(tz);
        String nowAsISO = df.format(new Date());

        return nowAsISO;
    }

    /**
     * Returns current date and time as miliseconds
     */
    public long getNowDateTimeInMilliseconds() {
        DateFormat df = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        df.setTimeZone(tz);
        long milliseoncds = new Date().getTime();

        return milliseoncds;
    }

    /**
     * Returns current year
     */
    public int getCurrentYear() {
        // Uses the default time zone and locale of the device.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getCurentHour() {
        // HOUR_OF_DAY is the 24-hour clock, 0 to 23.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns current datetime as DateTimeModel object
     */
    public DateTimeModel getNowDateTimeAsObject() {

        // getNowDateTime gives local wall time such as "2018-04-11T14:40:05Z", which splits into
        // ["2018","04","11"] and ["14","40","05Z"].
        String[] dateAndTimeSplit = getNowDateTime().split("T");
        String[] dateSplit = dateAndTimeSplit[0].split("-"); // 0. - year |  1. - month | 2. - day
        String[] timeSplit = dateAndTimeSplit[1].split(":"); // 0. - hour |  1. - minute | 2. - seconds

        // Integer.valueOf accepts leading zeros, so "04" becomes 4.
        int year = Integer.valueOf(dateSplit[0]);
        int month = Integer.valueOf(dateSplit[1]);
        int day = Integer.valueOf(dateSplit[2]);

        int hour = Integer.valueOf(timeSplit[0]);
        int mim = Integer.valueOf(timeSplit[1]);
        // The Z literal stays on the seconds part after splitting, so "05Z" must lose it before it
        // parses to 5.
        int sec = Integer.valueOf(timeSplit[2].replace("Z",""));

        DateTimeModel dateTimeModel = new DateTimeModel(year, month, day, hour, mim, sec);

        return dateTimeModel;
    }

    /**
     * Returns current date as DateTimeModel object
     */
    public DateTimeModel getCurrentDateAsObject() {

        // Only the date half is read; the time fields of the result are set to zero.
        String[] dateSplit = getNowDateTime().split("T")[0].split("-"); // 0. - year |  1. - month | 2. - day

        int year = Integer.valueOf(dateSplit[0]);
        int month = Integer.valueOf(dateSplit[1]);
        int day = Integer.valueOf(dateSplit[2]);
        DateTimeModel dateTimeModel = new DateTimeModel(year, month, day, 0, 0, 0);

        return dateTimeModel;
    }

    /**
     * Return ISO datetime by only birthday date
     *
     * @return "yyyy-MM-dd'T'HH:mm:ss'Z'"
     */
    public String getISO8601ByBirthdayDate(String birthdayDate) {

        // Appends midnight to a date that must already be yyyy-MM-dd, e.g. "1990-05-03" becomes
        // "1990-05-03T00:00:00Z"; the input is not checked.
        String ISOPostfixPattern = "T00:00:00Z";

        return birthdayDate + ISOPostfixPattern;

    }

    /**
     * Returns the number as at least 2 digits, padded with a leading zero
     */
    public String pad(int c) {
        // 7 becomes "07"; values of 10 and above are returned unchanged.
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Returns ISO8601 format datetime by datetime object
     *
     * @param dateTimeModel DateTimeModel
     * @return String ISO8601
     */
    public String getISOFormatByObject(DateTimeModel dateTimeModel) {

        // The year is not padded, unlike the other fields.
        String yearText = String.valueOf(dateTimeModel.getYear());
        String monthText = String.valueOf(pad(dateTimeModel.getMonth()));
        String dayText = String.valueOf(pad(dateTimeModel.getDay()));

        String hourText = String.valueOf(pad(dateTimeModel.getHour()));
        String minText = String.valueOf(pad(dateTimeModel.getMinute()));
        String secText = String.valueOf(pad(dateTimeModel.getSec()));

        // Fields are used as stored, with no zone conversion; a model (2018, 4, 11, 9, 5, 0)
        // becomes "2018-04-11T09:05:00Z".
        String isoDateTime = yearText + "-" + monthText + "-" + dayText + "T" + hourText + ":" + minText + ":" + secText + "Z";

        return isoDateTime;
    }

    /**
     * Return datetime object by date and time string
     *
     * @param isoDateTime datetime string
     * @return datetime object
     */
    public DateTimeModel getDateTimeFromString(String isoDateTime) {

        /* Sample format isoDateTime = "2018-04-11T14:40:00Z" */

        String[] dateAndTimeSplit = isoDateTime.split("T");
        // The input must contain "T"; without it dateAndTimeSplit has one element and the next
        // line throws.
        String[] dateSplit = dateAndTimeSplit[0].split("-");
        String[] timeSplit = dateAndTimeSplit[1].split(":");

        int year = Integer.valueOf(dateSplit[0]);
        int month = Integer.valueOf(dateSplit[1]);
        int day = Integer.valueOf(dateSplit[2]);

        int hour = Integer.valueOf(timeSplit[0]);
        int mim = Integer.valueOf(timeSplit[1]);
        // "00Z" becomes 0, but fractional seconds such as "00.000Z" throw NumberFormatException.
        int sec = Integer.valueOf(timeSplit[2].replace("Z", ""));

        DateTimeModel dateTimeModel = new DateTimeModel(year, month, day, hour, mim, sec);

        return dateTimeModel;


    }

    /**
     * Returns month number by ISO date
     *
     * @param isoDateTime
     * @return int month
     */
    public int getMonthFromDate(String isoDateTime) {

        // Works on date-only strings too, because split("T") on a string without "T" returns the
        // whole string; "2018-04-11" gives 4.
        int month = Integer.valueOf(isoDateTime.split("T")[0].split("-")[1]);
        return month;
    }


    public DateTimeModel getDateObject(String date) {

        // Only month and year are filled in; the other fields keep the values set by the
        // no-argument constructor.
        DateTimeModel dateTimeModel = new DateTimeModel();

        String[] dateAndTimeSplit = date.split("T");
        String[] dateSplit = dateAndTimeSplit[0].split("-");

        int month = Integer.valueOf(dateSplit[1]);
        int year = Integer.valueOf(dateSplit[0]);

        dateTimeModel.setMonth(month);
        dateTimeModel.setYear(year);

        return dateTimeModel;
    }


    /**
     * Returns formatted date in human readable format
     *
     * @param dateTime date in format yyyy-MM-dd
     * @return String pretty date format
     */

    public String getPrettyDateFormat(String dateTime, String[] months, String[] days) {


        // dateTime must be date only; with a time part the day text "11T14:40:00Z" fails to parse.
        DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateFromString(dateTime);
        // The months array is 1-based, so getMonth indexes it directly; "April" becomes "Apr.",
        // and a name shorter than three characters throws.
        String monthText = months[dateTimeModel.getMonth()].substring(0, 3) + ".";

        /*Get day of week*/
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence the minus one; only the date fields change, and the
        // time of day stays at the current clock time.
        c.set(dateTimeModel.getYear(), dateTimeModel.getMonth() - 1, dateTimeModel.getDay());
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, while days runs Monday = 1 to Sunday = 7.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Sunday (1) is moved to 8 so the minus one below gives index 7; Monday (2) gives index 1.
        if (dayOfWeek == 1)
            dayOfWeek = 8;
        String dayText = days[dayOfWeek - 1];

        String yearText = String.valueOf(dateTimeModel.getYear());


        // With English names, "2018-04-11" becomes "Wednesday, 11. Apr. 2018"; the day is not
        // padded.
        String date = dayText + ", " + String.valueOf(dateTimeModel.getDay()) + ". " + monthText + " " + yearText;

        return date;

    }

    /**
     * Returns true if is current month in parameter
     *
     * @param month int month, January = 1
     * @return boolean
     */
    public boolean isCurrentMonth(int month) {

        boolean isCurrentMonth = false;

        // Calendar.MONTH is 0-based, so one is added to match the January = 1 parameter.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        if (currentMonth == month)
            isCurrentMonth = true;

        return isCurrentMonth;
    }

    /*Returns date model object by string ISO date in data format yyyy-MM-dd*/
    public DateTimeModel getDateFromString(String isoDateTime) {

        /* Sample format isoDateTime = "2018-04-11" */


        String[] dateAndTimeSplit = isoDateTime.split("-");

        // Expects exactly "yyyy-MM-dd"; a trailing time part makes the day parse throw.
        int year = Integer.valueOf(dateAndTimeSplit[0]);
        int month = Integer.valueOf(dateAndTimeSplit[1]);
        int day = Integer.valueOf(dateAndTimeSplit[2]);
        DateTimeModel dateTimeModel = new DateTimeModel(year, month, day, 0, 0, 0);

        return dateTimeModel;

    }

    /*Returns time from datetime string*/

    public String getTimeFromString(String isoDateTime) {

        /*Sample string 2018-04-11T12:30:00Z*/
        String[] dateAndTimeSplit = isoDateTime.split("T")[1].split(":");
        // The hour text is kept as given, while the minute is parsed and re-padded;
        // "2018-04-11T12:30:00Z" gives "12:30".
        String hour = dateAndTimeSplit[0];
        String min = pad(Integer.valueOf(dateAndTimeSplit[1]));

        String time = hour + ":" + min;
        return time;
    }

    /*Return date in ISO format by datetime*/

    public String getOnlyDateFromISODateTime(String isoDateTime) {

        /*Sample string 2018-04-11T12:30:00Z*/
        return isoDateTime.split("T")[0];
    }

    /*Return current date in ISO format*/
    public String getCurrentDate() {
        // Formats in the device's default time zone.
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = sdfTime.format(new Date());
        return currentTime;
    }

    /**
     * @return Yesterday in ISO8601 Format
     */
    public String getYesterdayDate() {
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Calendar cal = Calendar.getInstance();
        // add() rolls over month and year boundaries, so January 1 gives December 31 of the
        // previous year.
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * @param date date in format yyyy-MM-dd
     * @return is yesterday date
     */
    public boolean isYesterdayDate(String date) {
        // Plain text comparison, so the argument must be zero-padded; "2018-4-10" never matches
        // "2018-04-10".
        return getYesterdayDate().equalsIgnoreCase(date);
    }


    /**
     * Method return human readable format of
     * isoDateTime
     *
     * @param dateTime
     * @return Example: 15. 4. 2018 at 14:22
     */
    public String getDateTimeAgoText(String dateTime) {

        // No field is padded: "2018-04-15T14:22:00Z" becomes "15. 4. 2018 at 14:22".
        DateTimeModel dateTimeModel = getDateTimeFromString(dateTime);

        String year = String.valueOf(dateTimeModel.getYear());
        String month = String.valueOf(dateTimeModel.getMonth());

        String day = String.valueOf(dateTimeModel.getDay());

        String hour = String.valueOf(dateTimeModel.getHour());
        String min = String.valueOf(dateTimeModel.getMinute());


        return day + ". " + month + ". " + year + " at " + hour + ":" + min;

    }

    /**
     * @return ISO8601 date time Format
     */
    public String getISODateTimeFormat() {
        return ISO_DATE_TIME_FORMAT;
    }

    /**
     * Returns whole minutes between logTime, parsed in the default zone, and now.
     */
    public int getMinutes(String logTime) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
        Date past = null;
        try {
            past = format.parse(logTime);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Calendar now = getNow();

        // toMinutes truncates toward zero, so 119,999 ms gives 1 and a future logTime gives a
        // negative count.
        long min = TimeUnit.MILLISECONDS.toMinutes(now.getTimeInMillis() - past.getTime());


        return (int) min;
    }

    public int getHours(String logTime) {


        SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
        Date past = null;
        try {
            past = format.parse(logTime);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        Calendar now = getNow();


        // Same as getMinutes but in whole hours; 7,199,999 ms gives 1.
        long hour = TimeUnit.MILLISECONDS.toHours(now.getTimeInMillis() - past.getTime());


        return (int) hour;
    }


    /**
     * A fresh Calendar holding the current moment in the default zone and locale.
     */
    public static Calendar getNow() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(cal.getTimeZone());

        return cal;
    }

    /**
     * Returns the "HH:mm" part as written; "2018-04-11T12:30:00Z" gives "12:30".
     */
    public String getTimesFromDateTime(String dateTime) {

        String[] dateAndTimeSplit = dateTime.split("T");
        String[] timeSplit = dateAndTimeSplit[1].split(":");

        // Parsed only to validate that hour and minute are numbers
        int hour = Integer.valueOf(timeSplit[0]);
        int min = Integer.valueOf(timeSplit[1]);

        return timeSplit[0] + ":" + timeSplit[1];

    }


    /**
     * Parses dateTime, measures the elapsed time in whole minutes, hours and days, and picks the
     * first matching bucket: under a minute, minutes below 60, hours below 24, then days.
     * Unparseable input and future times match no bucket, so the result stays empty.
     */
    public String getTimeAgo(String dateTime) {

        String timeAgo = "";

        String language;
        Locale locale;
        locale = Locale.getDefault();
        language = locale.getLanguage();

        // Slovenian places the "before" text first and then the count and unit; other languages
        // use count, unit and then "ago".
        if (language.equals("sl")) {

            // Strings come from the application's base context, so this needs App to be
            // initialized.
            Context context = App.getInstance().getBaseContext();

            timeAgo = "";
            SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
            Date past = null;
            try {
                past = format.parse(dateTime);
            } catch (ParseException e) {

                e.printStackTrace();
            }
            // A failed parse leaves past null, so the empty string is returned.
            if (past != null) {
                Date now = new Date();

                // All three come from the same difference and are truncated; 90 minutes gives min
                // 90, hour 1 and day 0, which reaches the hour == 1 branch.
                long min = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());

                long hour = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());

                long day = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

                // min is 0 for anything under 60 seconds.
                if (min == 0) {

                    timeAgo = context.getString(R.string.just_now);

                } else if (min == 1) {

                    timeAgo = context.getString(R.string.before) + " " + min + " " + context.getString(R.string.one_minute);

                } else if (min > 1 && min < 60) {

                    // Counts 2, 3, 4 and 5 or more each use their own unit string resource.
                    if (min == 2)
                        timeAgo = context.getString(R.string.before) + " " + min + " " + context.getString(R.string.two_minute);
                    else if (min == 3)
                        timeAgo = context.getString(R.string.before) + " " + min + " " + context.getString(R.string.third_minute);
                    else if (min == 4) {
                        timeAgo = context.getString(R.string.before) + " " + min + " " + context.getString(R.string.four_minute);
                    } else
                        timeAgo = context.getString(R.string.before) + " " + min + " " + context.getString(R.string.five_minute);

                } else if (hour == 1) {

                    // Reached for 60 to 119 minutes, since smaller counts matched above.
                    timeAgo = context.getString(R.string.before) + " " + hour + " " + context.getString(R.string.one_hour);

                } else if (hour > 1 && hour < 24) {

                    // Covers 2 to 23 whole hours, with separate unit strings for 2, 3, 4 and 5 or
                    // more.
                    if (hour == 2) {
                        timeAgo = context.getString(R.string.before) + " " + hour + " " + context.getString(R.string.two_hour);
                    } else if (hour == 3) {
                        timeAgo = context.getString(R.string.before) + " " + hour + " " + context.getString(R.string.third_hour);
                    } else if (hour == 4) {
                        timeAgo = context.getString(R.string.before) + " " + hour + " " + context.getString(R.string.four_hour);
                    } else
                        timeAgo = context.getString(R.string.before) + " " + hour + " " + context.getString(R.string.five_hour);

                } else if (day == 1) {

                    // Reached for 24 to 47 hours.
                    timeAgo = context.getString(R.string.before) + " " + day + " " + context.getString(R.string.one_day);

                } else if (day > 1) {

                    // Any span of two days or more is shown in days; there is no larger unit.
                    if (day == 2) {
                        timeAgo = context.getString(R.string.before) + " " + day + " " + context.getString(R.string.two_days);
                    } else if (day == 3) {
                        timeAgo = context.getString(R.string.before) + " " + day + " " + context.getString(R.string.third_days);
                    } else if (day == 4) {
                        timeAgo = context.getString(R.string.before) + " " + day + " " + context.getString(R.string.four_days);
                    } else {
                        timeAgo = context.getString(R.string.before) + " " + day + " " + context.getString(R.string.five_days);
                    }

                }


            }
        } else {

            // Same parsing and thresholds as the Slovenian branch; only the word order differs.
            Context context = App.getInstance().getBaseContext();

            timeAgo = "";
            SimpleDateFormat format = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
            Date past = null;
            try {
                past = format.parse(dateTime);
            } catch (ParseException e) {

                e.printStackTrace();
            }
            if (past != null) {
                Date now = new Date();

                long min = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());

                long hour = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());

                long day = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

                if (min == 0) {

                    timeAgo = context.getString(R.string.just_now);

                } else if (min == 1) {

                    // Here the count comes first and the "ago" text last, e.g. "1 <one_minute>
                    // <ago>".
                    timeAgo = min + " " + context.getString(R.string.one_minute) + " " + context.getString(R.string.ago);

                } else if (min > 1 && min < 60) {

                    if (min == 2)
                        timeAgo = min + " " + context.getString(R.string.two_minute) + " " + context.getString(R.string.ago);
                    else if (min == 3)
                        timeAgo = min + " " + context.getString(R.string.third_minute) + " " + context.getString(R.string.ago);
                    else if (min == 4) {
                        timeAgo = min + " " + context.getString(R.string.four_minute) + " " + context.getString(R.string.ago);
                    } else
                        timeAgo = min + " " + context.getString(R.string.five_minute) + " " + context.getString(R.string.ago);

                } else if (hour == 1) {

                    timeAgo = hour + " " + context.getString(R.string.one_hour) + " " + context.getString(R.string.ago);

                } else if (hour > 1 && hour < 24) {

                    if (hour == 2) {
                        timeAgo = hour + " " + context.getString(R.string.two_hour) + " " + context.getString(R.string.ago);
                    } else if (hour == 3) {
                        timeAgo = hour + " " + context.getString(R.string.third_hour) + " " + context.getString(R.string.ago);
                    } else if (hour == 4) {
                        timeAgo = hour + " " + context.getString(R.string.four_hour) + " " + context.getString(R.string.ago);
                    } else
                        timeAgo = hour + " " + context.getString(R.string.five_hour) + " " + context.getString(R.string.ago);

                } else if (day == 1) {

                    timeAgo = day + " " + context.getString(R.string.one_day) + " " + context.getString(R.string.ago);

                } else if (day > 1) {

                    if (day == 2) {
                        timeAgo = day + " " + context.getString(R.string.two_days) + " " + context.getString(R.string.ago);
                    } else if (day == 3) {
                        timeAgo = day + " " + context.getString(R.string.third_days) + " " + context.getString(R.string.ago);
                    } else if (day == 4) {
                        timeAgo = day + " " + context.getString(R.string.four_days) + " " + context.getString(R.string.ago);
                    } else {
                        timeAgo = day + " " + context.getString(R.string.five_days) + " " + context.getString(R.string.ago);
                    }

                }


            }
        }


        return timeAgo;
    }

    /**
     * @param isoDate
     * @return miliseconds by ISO date
     */
    public long getMilisecondsByISODate(String isoDate) {

        // Null or unparseable input returns 0, which callers cannot tell apart from the epoch
        // itself.
        long milliseconds = 0;

        if (isoDate != null) {
            // The Z is a literal, so the text is read as wall time in the device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat(ISO_DATE_TIME_FORMAT);
            try {
                Date strDate = sdf.parse(isoDate);
                milliseconds = strDate.getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return milliseconds;
    }

    /**
     * @param dateTime date in format yyyy-MM-dd
     * @return date in human readable format with weekday and month name
     */
    public String getDateDayTextMonthNum(Context context, String dateTime) {

        // Both calls also overwrite the static months and weekDays fields.
        String[] months = getMonths(context);
        String[] days = getWeekdays(context);

        return (getPrettyDateFormat(dateTime, months, days));
    }

    /**
     * Returns array of weekdays format Monday = 1 .. Sunday = 7
     *
     * @return String weekdays
     */
    public static String[] getWeekdays(Context context) {

        // The empty first slot makes Monday index 1, matching the mapping in getPrettyDateFormat
        // and getDayAsString.
        weekDays = new String[]{
                "",
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday)};

        return weekDays;
    }


    /**
     * Returns array of month names format January = 1 .. December = 12
     *
     * @return String months
     */
    public static String[] getMonths(Context context) {

        // The empty first slot makes January index 1, so DateTimeModel months index directly.
        months = new String[]{
                "",
                context.getString(R.string.january),
                context.getString(R.string.february),
                context.getString(R.string.march),
                context.getString(R.string.april),
                context.getString(R.string.may),
                context.getString(R.string.june),
                context.getString(R.string.july),
                context.getString(R.string.august),
                context.getString(R.string.september),
                context.getString(R.string.october),
                context.getString(R.string.november),
                context.getString(R.string.december)};

        return months;
    }

    /**
     * Returns date in human readable format
     *
     * @param dateTime - date in format yyyy-MM-dd
     * @return date text object
     */
    public String getDateAsString(Context context, String dateTime) {


        String[] months = getMonths(context);
        DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateFromString(dateTime);
        // Three-letter abbreviation with no dot, e.g. "11 Apr 2018".
        String monthText = months[dateTimeModel.getMonth()].substring(0, 3);
        String yearText = String.valueOf(dateTimeModel.getYear());

        String date = String.valueOf(dateTimeModel.getDay()) + " " + monthText + " " + yearText;

        return date;
    }

    public String getMonthAndYearAsString(Context context, String dateTime) {

        String[] months = getMonths(context);
        DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateFromString(dateTime);
        // Full month name and year, e.g. "April 2018".
        String monthAndYear = months[dateTimeModel.getMonth()] + " " + String.valueOf(dateTimeModel.getYear());
        return monthAndYear;
    }

    public String getDayAsString(Context context, String dateTime) {

        /*Get weekdays array*/
        String[] days = getWeekdays(context);
        DateTimeModel dateTimeModel = new ISO8601DateTimeLogic().getDateFromString(dateTime);

        /*Get day*/

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        // Calendar months are 0-based; the time of day stays at the current clock time.
        c.set(dateTimeModel.getYear(), dateTimeModel.getMonth() - 1, dateTimeModel.getDay());
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK Sunday = 1 maps to days[7]; other days shift down by one, so Monday (2) maps
        // to days[1].
        if (dayOfWeek == 1) {
            return days[7];
        } else
            return days[dayOfWeek - 1];

    }

    /**
     * Returns true if is current year in parameter
     *
     * @param year int year format
     * @return boolean
     */
    public boolean isCurrentYear(int year) {

        boolean isCurrentYear = false;

        // Uses the default time zone, so near New Year the year can differ from UTC.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        if (currentYear == year)
            isCurrentYear = true;

        return isCurrentYear;
    }

    /**
     * Returns min date
     *
     * @return miliseconds
     */

    public long getMinDateInMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Only year, month and day are set; the hour, minute and second keep the current clock
        // values in the default zone.
        c.set(1950, Calendar.JANUARY, 1);
        return c.getTimeInMillis();
    }

    /**
     * Returns max date, which is the current time
     *
     * @return miliseconds
     */

    public long getMaxDateInMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Equivalent to System.currentTimeMillis().
        c.setTimeInMillis(System.currentTimeMillis());
        return c.getTimeInMillis();
    }

    /**
     * Return true if the given date is today
     *
     * @param date date in format yyyy-MM-dd
     * @return boolean
     */

    public boolean isTodayDate(String date) {
        boolean isTodayDate = false;
        DateTimeModel logDate = getDateFromString(date);
        // Today is taken from local wall time via getNowDateTime.
        DateTimeModel currentDate = getCurrentDateAsObject();

        // Compares numbers, so "2018-4-1" matches today just as "2018-04-01" does, unlike the text
        // comparison in isYesterdayDate.
        if (logDate.getYear() == currentDate.getYear() && logDate.getMonth() == currentDate.getMonth() && logDate.getDay() == currentDate.getDay())
            isTodayDate = true;

        return isTodayDate;
    }
}
