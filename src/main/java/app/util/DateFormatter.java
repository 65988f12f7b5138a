/*
 * Turns compact date strings into display text: yyyyMMdd for most methods, yyyyMMddHHmm for the
 * short and elapsed forms. The output is a today or yesterday label, day/month numbers, a
 * localized month name or a time-ago phrase. Each public method parses fixed character positions
 * as integers and compares them with the device date from getCurrentDate or with a second string
 * from the caller. Day counts come from getDaysBeforeMonth, a table of cumulative days in a
 * 365-day year, so gaps are day-of-year offsets rather than calendar arithmetic. Labels come from
 * string resources on the stored context.
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.text.SimpleDateFormat;

public class DateFormatter {

    /**
     * Source of every label; formatRelativeDate and formatTimeAgo return empty text when it is
     * null, while the other methods call it without checking.
     */
    final Context context;
    /**
     * Leads every result from formatTimeAgo and its helpers, including formatDayMonthYear, so
     * formatFullDate output also starts with a space.
     */
    private final String separator = " ";

    public DateFormatter(Context context) {
        this.context = context;
    }

    /**
     * Returns the days elapsed by the end of month m in a 365-day year, so callers pass month - 1
     * to get the days before a month: getDaysBeforeMonth(2) is 59, the offset of March 1. Any m
     * outside 1 to 12, including 0 for January, gives 0.
     */
    private int getDaysBeforeMonth(int m) {
        switch (m) {
            case 1:  return 31;
            case 2:  return 59;
            case 3:  return 90;
            case 4:  return 120;
            case 5:  return 151;
            case 6:  return 181;
            case 7:  return 212;
            case 8:  return 243;
            case 9:  return 273;
            case 10: return 304;
            case 11: return 334;
            case 12: return 365;
            default: return 0;
        }
    }

    /**
     * Maps a day offset back to a zero-based month with the same cumulative bounds: 45 lies in
     * [31, 59) and gives 1, while anything under 31, negatives included, gives 0.
     */
    private int getMonthIndex(int dayDiff) {
        if (dayDiff >= 334) {
            return 11;
        } else if (dayDiff >= 304) {
            return 10;
        } else if (dayDiff >= 273) {
            return 9;
        } else if (dayDiff >= 243) {
            return 8;
        } else if (dayDiff >= 212) {
            return 7;
        } else if (dayDiff >= 181) {
            return 6;
        } else if (dayDiff >= 151) {
            return 5;
        } else if (dayDiff >= 120) {
            return 4;
        } else if (dayDiff >= 90) {
            return 3;
        } else if (dayDiff >= 59) {
            return 2;
        } else if (dayDiff >= 31) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Counts minutes from year 1 with 365-day years; the two-digit year 24 from formatElapsedTime
     * gives 23 * 525600 = 12088800, which fits easily in an int.
     */
    private int yearsToMinutes(int t) {
        return ((t-1) * 365 * 24 * 60);
    }

    /**
     * Counts the minutes in the months before month t, so March (3) gives 59 * 1440 = 84960.
     */
    private int monthsToMinutes(int t) {
        return (getDaysBeforeMonth(t-1) * 24 * 60);
    }

    /**
     * Day 1 adds no minutes, so day 15 gives 14 * 1440 = 20160.
     */
    private int daysToMinutes(int t) {
        return ((t - 1) * 24 * 60);
    }

    /**
     * Subtracts one like the other helpers, so hour 0 gives -60; both timestamps in
     * formatElapsedTime are shifted alike, so their difference is unchanged.
     */
    private int hoursToMinutes(int t) {
        return ((t - 1) * 60);
    }

    /**
     * Reads the device clock in the default time zone and formats it as yyyyMMdd, matching the
     * positions the parsers read.
     */
    private String getCurrentDate() {
        Long tsLong = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(tsLong);
    }

    /**
     * Maps 1 to 12 to full month names; any other number yields empty text, as does
     * getMonthNameShort for the short names.
     */
    private String getMonthName(int m) {
        switch (m) {
            case 1: return context.getString(R.string.month_1);
            case 2: return context.getString(R.string.month_2);
            case 3: return context.getString(R.string.month_3);
            case 4: return context.getString(R.string.month_4);
            case 5: return context.getString(R.string.month_5);
            case 6: return context.getString(R.string.month_6);
            case 7: return context.getString(R.string.month_7);
            case 8: return context.getString(R.string.month_8);
            case 9: return context.getString(R.string.month_9);
            case 10: return context.getString(R.string.month_10);
            case 11: return context.getString(R.string.month_11);
            case 12: return context.getString(R.string.month_12);
        }
        return "";
    }

    private String getMonthNameShort(int m) {
        switch (m) {
            case 1: return context.getString(R.string.month_1_mini);
            case 2: return context.getString(R.string.month_2_mini);
            case 3: return context.getString(R.string.month_3_mini);
            case 4: return context.getString(R.string.month_4_mini);
            case 5: return context.getString(R.string.month_5_mini);
            case 6: return context.getString(R.string.month_6_mini);
            case 7: return context.getString(R.string.month_7_mini);
            case 8: return context.getString(R.string.month_8_mini);
            case 9: return context.getString(R.string.month_9_mini);
            case 10: return context.getString(R.string.month_10_mini);
            case 11: return context.getString(R.string.month_11_mini);
            case 12: return context.getString(R.string.month_12_mini);
        }
        return "";
    }

    /**
     * Chooses a phrase from the elapsed minutes: a negative value gives empty text and 0 gives
     * just now. Under 60 gives a minute count, 60 to 119 the single-hour text and 120 to 1439 an
     * hour count. 1440 to 2879 gives yesterday, and two days or more go to formatDaysOrDate.
     * Example: 150 minutes gives hours = 2 and the hours-ago text.
     */
    private String formatTimeAgo(int minutes, int millis_day, int millis_month, int millis_year, int current_year) {

        if (context != null) {
            if (minutes < 0) {
                return "";
            } else if (minutes == 0) {
                return separator + context.getString(R.string.just_now);
            } else if (minutes < 60) { // minutes
                return separator + minutes + " " + context.getString(R.string.time_minutes_ago);
            } else { // hours or days
                int hours = minutes/60;
                if (hours > 1) { // hours or days

                    if (hours < 24) { // hours
                        return separator + hours + " " + context.getString(R.string.time_hours_ago);
                    } else { // days
                        int days = hours/24;
                        if (days > 1) {
                            return formatDaysOrDate(days, millis_day, millis_month, millis_year, current_year);
                        } else {
                            return separator + context.getString(R.string.time_yesterday);
                        }

                    }

                } else {
                    return separator + hours + " " + context.getString(R.string.time_hour_ago);
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Two to six days give a days-ago count. From seven days on, the start date is shown, without
     * the year when it equals the end year.
     */
    private String formatDaysOrDate(int days, int millis_day, int millis_month, int millis_year, int current_year) {
        if (days > 6) { // mmm dd [,yyyy]
            if (current_year == millis_year) { // mmm dd
                return formatDayMonth(millis_day, millis_month, millis_year);
            } else { // mmm dd, yyyy
                return formatDayMonthYear(millis_day, millis_month, millis_year);
            }
        } else { // days
            if (days > 1) {
                return separator + days + " " + context.getString(R.string.time_days_ago);
            } else {
                return separator + context.getString(R.string.time_yesterday);
            }
        }
    }

    /**
     * When the lang resource is eng, the month comes first and a comma precedes the year; any
     * other value puts the day first.
     */
    private String formatDayMonthYear(int day, int month, int year) {
        if (context.getString(R.string.lang).equals("eng")) { // Dec 13, 2018
            return separator + getMonthName(month) + " " + day + ", " + year;
        } else { // 13 Dec 2018
            return separator + day + " " + getMonthName(month) + " " + year ;
        }
    }

    /**
     * Uses the same lang rule as formatDayMonthYear but prints no year.
     */
    private String formatDayMonth(int day, int month, int year) {
        if (context.getString(R.string.lang).equals("eng")) { // Dec 13
            return separator + getMonthName(month) + " " + day;
        } else { // 13 Dec
            return separator + day + " " + getMonthName(month);
        }
    }

    /**
     * Needs at least eight characters that begin with yyyyMMdd; later characters are ignored, and
     * non-digits in those positions throw NumberFormatException. A gap of 0 gives the today label
     * and 1 gives yesterday. Any other gap, including a negative one for a future date, gives
     * day/month/year without zero padding, so month 03 and day 05 print as 5/3.
     */
    public String formatRelativeDate(String date) {

        if (date != null && context != null) {
            if (date.length() >= 8) {

                int year, month, day;
                String today;
                int tYear, tMonth, tDay;
                int ddiff;

                year = Integer.parseInt(date.charAt(0) +
                        String.valueOf(date.charAt(1)) +
                        date.charAt(2) + date.charAt(3));

                month = Integer.parseInt(date.charAt(4) +
                        String.valueOf(date.charAt(5)));

                day = Integer.parseInt(date.charAt(6) +
                        String.valueOf(date.charAt(7)));

                // Formats the device date in the same yyyyMMdd layout so it can be read at the
                // same positions as the input.
                today = getCurrentDate();

                tYear = Integer.parseInt(today.charAt(0) +
                        String.valueOf(today.charAt(1)) +
                        today.charAt(2) + today.charAt(3));

                tMonth = Integer.parseInt(today.charAt(4) +
                        String.valueOf(today.charAt(5)));

                tDay = Integer.parseInt(today.charAt(6) +
                        String.valueOf(today.charAt(7)));

                // This is a day-of-year difference plus 365 days per year apart. If today is March 1
                // and the date is February 28, it gives 59 + 1 - 31 - 28 = 1, shown as yesterday.
                ddiff = (tYear - year) * 365
                        + getDaysBeforeMonth(tMonth - 1) + tDay - getDaysBeforeMonth(month - 1) - day;

                if (ddiff == 0) {
                    return context.getString(R.string.today);
                } else if (ddiff == 1) {
                    return context.getString(R.string.yesterday);
                } else {
                    return day + "/" + month + "/" + year;
                }
            }
        }

        return "";
    }

    /**
     * The day gap here ignores the year, and the year gap is tested first. In the same year, today
     * returns the bare time, a one-day gap returns yesterday plus the time, and any other gap,
     * including a later date, returns day/month and the time. One year apart gives the last-year
     * label whatever the days, and a larger gap gives a year count.
     */
    public String formatDateWithTime(String date, String time) {
        if (date != null && time != null) {

            if (date.length() >= 8) {
                int year, month, day;
                int tYear, tMonth, tDay;
                int ydiff, ddiff;
                year = Integer.parseInt(String.valueOf(date.charAt(0))
                        + date.charAt(1) + date.charAt(2) + date.charAt(3));
                month = Integer.parseInt(String.valueOf(date.charAt(4)) + date.charAt(5));
                day = Integer.parseInt(String.valueOf(date.charAt(6)) + date.charAt(7));

                tYear = Integer.parseInt(String.valueOf(getCurrentDate().charAt(0)) + getCurrentDate().charAt(1) + getCurrentDate().charAt(2) + getCurrentDate().charAt(3));
                tMonth = Integer.parseInt(String.valueOf(getCurrentDate().charAt(4)) + getCurrentDate().charAt(5));
                tDay = Integer.parseInt(String.valueOf(getCurrentDate().charAt(6)) + getCurrentDate().charAt(7));

                ddiff = getDaysBeforeMonth(tMonth - 1) + tDay - getDaysBeforeMonth(month - 1) - day;

                //年
                ydiff = tYear - year;

                if (ydiff == 0) {
                    if (ddiff == 0) {
                        return time;
                    } else if (ddiff == 1) {
                        return context.getString(R.string.yesterday) + ", " + time;
                    } else {
                        return day + "/" + month + " " + time;
                    }
                } else if (ydiff == 1) {
                    return context.getString(R.string.last_year);
                } else {
                    return ydiff + " " + context.getString(R.string.years_ago);
                }
            }
        }

        return "";
    }

    /**
     * Has no null or length check, so a null date or one shorter than eight characters throws.
     */
    public String formatFullDate(String date) {
        int year, month, day;

        year = Integer.parseInt(date.substring(0 + 0, 4 + 0));
        month = Integer.parseInt(date.substring(4 + 0, 6 + 0));
        day = Integer.parseInt(date.substring(6 + 0, 8 + 0));
        return formatDayMonthYear(day, month, year);
    }

    /**
     * Compares two yyyyMMddHHmm strings by their two-digit years and day-of-year offsets. In the
     * same year, 0 days gives the now label, 1 gives yesterday, any other forward gap gives
     * day/month, and a date after today gives empty text. An earlier year gives day/month/yy, and
     * a later year falls through to empty text.
     */
    public String formatShortDate(String date, String today) {
        if (date != null && today != null) {
            if (date.length() >= 12 && today.length() >= 12) {

                int year, month, day, hours, minutes;
                int tYear, tMonth, tDay, tHours, tMinutes;
                int ydiff, ddiff;
                year = Integer.parseInt(date.substring(2 + 0, 4 + 0));
                month = Integer.parseInt(date.substring(4 + 0, 6 + 0));
                day = Integer.parseInt(date.substring(6 + 0, 8 + 0));
                hours = Integer.parseInt(date.substring(8 + 0, 10 + 0));
                minutes = Integer.parseInt(date.substring(10 + 0, 12 + 0));

                tYear = Integer.parseInt(today.substring(2 + 0, 4 + 0));
                tMonth = Integer.parseInt(today.substring(4 + 0, 6 + 0));
                tDay = Integer.parseInt(today.substring(6 + 0, 8 + 0));
                tHours = Integer.parseInt(today.substring(8 + 0, 10 + 0));
                tMinutes = Integer.parseInt(today.substring(10 + 0, 12 + 0));

                ddiff = getDaysBeforeMonth(tMonth - 1) + tDay - getDaysBeforeMonth(month - 1) - day;

                //年
                ydiff = tYear - year;

                if (ydiff >= 0) {
                    if (ydiff == 0) {
                        if (ddiff >= 0) {
                            // A month index above 0 only means the gap is at least 31 days; both
                            // sides of this test print day/month for gaps over 1.
                            if (getMonthIndex(ddiff) > 0) {
                                return day + "/" + month;
                            } else {
                                if (ddiff == 0) {
                                    return context.getString(R.string.now);
                                } else if (ddiff == 1) {
                                    return context.getString(R.string.yesterday);
                                } else {
                                    return day + "/" + month;
                                }
                            }
                        } else {
                            return "";
                        }
                    } else {
                        return day + "/" + month + "/" + year;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Parsing and printing drop a leading zero, so a day field of 07 returns 7.
     */
    public String getDayOfMonth(String date) {
        return String.valueOf(Integer.parseInt(date.substring(6, 8)));
    }

    /**
     * Reads the year from the first four characters and the month from the next two. A month
     * outside 1 to 12 leaves just the dash and the year.
     */
    public String formatMonthYear(String yearMonth, String unused) {
         String year = yearMonth.substring(0 + 0, 4 + 0);
         String month = yearMonth.substring(4 + 0, 6 + 0);
         String day = yearMonth.substring(0 + 0, 4 + 0);
         return getMonthNameShort(Integer.parseInt(month)) + " - " + year;
    }

    /**
     * Converts both strings to minute counts from year 1 with two-digit years and the 365-day
     * month table, then passes the difference to formatTimeAgo. Example: HHmm 1430 and 1700 on the
     * same day give (16 * 60 + 0) - (13 * 60 + 30) = 150 minutes, shown as 2 hours ago. Strings
     * shorter than twelve characters give empty text.
     */
    public String formatElapsedTime(String start, String end) {
        if (start != null && end != null) {
            if (start.length() >= 12 && end.length() >= 12) {

                int year, month, day, hours, minutes;
                int tYear, tMonth, tDay, tHours, tMinutes;
                year = Integer.parseInt(start.substring(2 + 0, 4 + 0));
                month = Integer.parseInt(start.substring(4 + 0, 6 + 0));
                day = Integer.parseInt(start.substring(6 + 0, 8 + 0));
                hours = Integer.parseInt(start.substring(8 + 0, 10 + 0));
                minutes = Integer.parseInt(start.substring(10 + 0, 12 + 0));

                tYear = Integer.parseInt(end.substring(2 + 0, 4 + 0));
                tMonth = Integer.parseInt(end.substring(4 + 0, 6 + 0));
                tDay = Integer.parseInt(end.substring(6 + 0, 8 + 0));
                tHours = Integer.parseInt(end.substring(8 + 0, 10 + 0));
                tMinutes = Integer.parseInt(end.substring(10 + 0, 12 + 0));

                int startT, endT;
                startT = yearsToMinutes(year) + monthsToMinutes(month)
                        + daysToMinutes(day) + hoursToMinutes(hours)
                        + minutes;
                endT = yearsToMinutes(tYear) + monthsToMinutes(tMonth)
                        + daysToMinutes(tDay) + hoursToMinutes(tHours)
                        + tMinutes;

                // Reads the years again as four digits, so formatDaysOrDate compares and prints
                // full years while the minute counts use two.
                return formatTimeAgo((endT-startT), Integer.parseInt(start.substring(6, 8)), Integer.parseInt(start.substring(4, 6)), Integer.parseInt(start.substring(0, 4)), Integer.parseInt(end.substring(0, 4)));
            }
        }
        return "";
    }

}
