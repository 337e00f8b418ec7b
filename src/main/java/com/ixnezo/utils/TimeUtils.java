/*
 * Converts between Unix seconds, local wall-clock text, minute-of-day values and seven-bit weekday
 * masks used for timers, and renders relative dates and durations with string resources. Every
 * zone-dependent conversion calls getTimeZoneOffset, which reads the device's default zone at the
 * current instant, so results change with the zone and with daylight saving. Weekday masks put day
 * i in bit i with Sunday as bit 0; weekToArray, getWeek, getWeekInt and the two UTC shift methods
 * all share this layout, while the boolean arrays run Monday first. The only shared state is a
 * static SimpleDateFormat that getFormatTimeStr re-patterns on every call.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils
{
    /**
     * 24 × 60; the modulus that keeps minute-of-day values in 0..1439.
     */
    public static final int MINUTE_PER_DAY = 1440;

    public static final int SECOND_PER_SECOND  = 60; //1分钟等于60秒
    public static final int SECOND_PER_MINUTE  = 60; //1分钟等于60秒
    /**
     * Holds 24 and is used as the hours-per-day divisor in durationFormatSecond and
     * durationFormat.
     */
    public static final int SECOND_PER_HOUR    = 24; //1天等于24小时
    /**
     * 24 × 3600 seconds.
     */
    public static final int SECOND_PER_DAY     = 86400;

    public static final String FORMAT_DAY = "yyyy-MM-dd";
    public static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";       // 24小时制
    public static final String FORMAT_DAY_SHORT = "MM-dd";
    public static final String FORMAT_TIME_SHORT = "HH:mm";

    /**
     * Reused by getFormatTimeStr, which applies its own pattern before each format, so the pattern
     * set here only matters until the first call; the instance keeps mutable state between calls.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Delegates with a null pattern, so the "yyyy-MM-dd HH:mm" default applies.
     */
    public static String getDateBySec( int second )
    {
        return getDateBySec(second, null);
    }

    public static String getDateBySec( int second, String formatStr )
    {
        String mFormatStr = "yyyy-MM-dd HH:mm";
        // Both null and empty patterns fall back to the default.
        if (formatStr != null && !formatStr.isEmpty())
        {
            mFormatStr = formatStr;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(mFormatStr);
        // Multiplying by 1L first widens to long before the ×1000, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms instead of overflowing int; the result is formatted in the default
        // zone.
        return sdf.format(new Date(second * 1L * 1000));
    }

    /**
     * Describes a Unix-second timestamp relative to now: clock time if it falls in today, a
     * yesterday or day-before label, else month-day; a negative input returns an empty string.
     */
    public static String getDateDesp( int utc_time )
    {
        String ret = "";

        if ( utc_time < 0 )
        {
            return ret;
        }

        int currtime = (int)(System.currentTimeMillis()/1000);
        int albumtime = utc_time;
        // Seconds elapsed since the timestamp; negative when the timestamp is in the future.
        int ziroTime = (int) (currtime - albumtime);

        Date time = new Date( System.currentTimeMillis() );


        // These deprecated getters read the local hour, minute and second, giving the seconds
        // already elapsed since local midnight.
        int hour = time.getHours();
        int min = time.getMinutes();
        int sec = time.getSeconds();
        // 今天已经过去的秒数
        int pastSec = sec+hour*60*60+min*60;

        // Whole 24-hour spans beyond today's start; integer division truncates toward zero.
        int pastday = (ziroTime - pastSec)/(60*60*24);

        // Example at 10:00 local: a timestamp 3 hours old gives ziroTime 10800 < pastSec 36000 and
        // pastday 0, so it prints as HH:mm; one 11 hours old (yesterday 23:00) gives 39600 and
        // falls through. Future timestamps also land here because ziroTime is negative.
        if ( ziroTime < pastSec && pastday == 0 )
        {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            ret = format.format( new Date( utc_time * 1000l ) );

        }
        else if ( (ziroTime/(60*60*24)) < 2 ) // second to day
        {
            // Reached for anything older than local midnight but under 48 elapsed hours; from here
            // on the checks count elapsed 24-hour spans rather than calendar days, so 00:30 two
            // days back seen at 23:00 (46.5 hours) takes this branch.
            ret = CLibApplication.getAppContext().getString(R.string.time_day_yesterday);
        }
        else if ( (ziroTime/(60*60*24)) == 2 )
        {
            // Exactly two whole spans, i.e. 48 up to just under 72 hours old.
            ret = CLibApplication.getAppContext().getString(R.string.time_day_before);
        }
        else
        {
            // 72 hours or older: month and day only, without the year.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            ret = format.format( new Date( utc_time * 1000l ) );
        }

        return  ret;
    }

    /**
     * Unix seconds shifted by the zone offset, so formatting the value as if it were UTC shows
     * local wall time; in UTC+8 it adds 28800.
     */
    public static int getLocalTime()
    {
        return (int)(System.currentTimeMillis()/1000l + getTimeZoneOffset());
    }
    /**
     * time_s goes to Date unchanged, so it is read as milliseconds.
     */
    public static String getFormatTimeStr( String formatStr, long time_s )
    {
        String ret = "";

        String mFormatStr = "yyyy-MM-dd HH:mm";
        if (!TextUtils.isEmpty(formatStr))
        {
            mFormatStr = formatStr;
        }

        // Mutates the shared formatter; because every call applies its own pattern first, no
        // pattern carries over between calls.
        simpleDateFormat.applyPattern(mFormatStr);
        ret = simpleDateFormat.format(new Date(time_s));

        return ret;
    }

    //获取时区偏移量
    public static int getTimeZoneOffset()
    {
        // getOffset at the current instant includes any daylight saving now in force; divided to
        // seconds, UTC+8 gives 28800 and UTC−5 gives −18000.
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * 将本地格式的分钟数转换成UTC格式
     *
     * @param minute 本地格式的分钟数
     * @return UTC格式的分钟数
     */
    public static int daytimeLocal2Utc(int minute)
    {
        // Adding MINUTE_PER_DAY before the modulus keeps the result non-negative for offsets under
        // a day. Example in UTC+8: local 06:00 (360) → 360 + 1440 − 480 = 1320, i.e. 22:00 UTC on
        // the previous day.
        return (minute + MINUTE_PER_DAY - getTimeZoneOffset() / 60) % MINUTE_PER_DAY;
    }

    /**
     * 将UTC格式的分钟数转换成本地格式
     *
     * @param minute UTC格式的分钟数
     * @return 本地格式的分钟数
     */
    public static int daytimeUtc2Local(int minute)
    {
        // Inverse of daytimeLocal2Utc: in UTC+8, 1320 → 1320 + 1440 + 480 = 3240 % 1440 = 360,
        // i.e. 06:00 local.
        return (minute + MINUTE_PER_DAY + getTimeZoneOffset() / 60) % MINUTE_PER_DAY;
    }

    /**
     * Current Unix time in whole seconds as a decimal string.
     */
    public static String getUtcTimer()
    {
        Calendar rightNow = Calendar.getInstance();
        Date n = rightNow.getTime();
        return ""+n.getTime()/1000l;
    }

    /**
     * 根据星期数字返回星期几的汉字形式
     */
    public static String getWeek(int week, Context ctx)
    {
        String weekstring = "";

        // Named masks are matched first: 0 none, 127 all seven bits, 62 bits 1–5 (Monday–Friday),
        // 65 bits 0 and 6 (Sunday and Saturday). Each negative value is the same pattern with bit
        // 7 set when read back as a signed byte, e.g. 0xFF → −1 and 0xBE → −66, which is what the
        // shift methods can return.
        if (0 == week || -128 == week)
            weekstring = ctx.getString(R.string.timer_week_no_day);
        else if (127 == week || -1 == week)
            weekstring = ctx.getString(R.string.timer_week_every_day);
        else if (62 == week || -66 == week)
            weekstring = ctx.getString(R.string.timer_week_workday);
        else if (65 == week || -63 == week)
            weekstring = ctx.getString(R.string.timer_week_weekend);
        else
        {
            // Any other mask is split into the day indices of its set bits; bits above 6 are
            // ignored.
            int weekarray[] = weekToArray(week);

            String weekmonday = "";
            String weektuesday = "";
            String weekwednesday = "";
            String weekthursday = "";
            String weekfriday = "";
            String weekstaurday = "";
            String weeksunday = "";
            for (int i = 0; i < weekarray.length; i++)
            {

                switch (weekarray[i])
                {
                    case 0:
                        weeksunday = ctx.getString(R.string.timer_week_sun);
                        break;
                    case 1:
                        weekmonday = ctx.getString(R.string.timer_week_mon);
                        break;
                    case 2:
                        weektuesday = ctx.getString(R.string.timer_week_tues);
                        break;
                    case 3:
                        weekwednesday = ctx.getString(R.string.timer_week_wed);
                        break;
                    case 4:
                        weekthursday = ctx.getString(R.string.timer_week_thur);
                        break;
                    case 5:
                        weekfriday = ctx.getString(R.string.timer_week_fri);
                        break;
                    case 6:
                        weekstaurday = ctx.getString(R.string.timer_week_sat);
                        break;
                    default:
                        break;
                }
            }

            // Labels are always joined Monday first and Sunday last, with no separator added here;
            // mask 3 (Sunday and Monday) yields the Monday label then the Sunday label.
            weekstring = weekmonday + weektuesday + weekwednesday + weekthursday + weekfriday + weekstaurday + weeksunday;

        }

        return weekstring;
    }

    /**
     * 将二进制形式的星期数字转换成数组
     *
     * @param week 二进制形式的星期数字
     * @return 数组
     */
    public static int[] weekToArray(int week)
    {
        // Only bits 0–6 are tested, so −1 gives all seven days; 0x41 gives {0, 6}, always in
        // ascending order.
        int[] tmpArray = new int[7];
        int tmpLen = 0;
        for (int i = 0; i < 7; i++)
        {
            if (((1 << i) & week) != 0)
            {
                tmpArray[tmpLen] = i;
                tmpLen++;
            }
        }

        // Copies just the filled prefix so the array length equals the number of set days, zero
        // for an empty mask.
        int[] ret = new int[tmpLen];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = tmpArray[i];
        }

        return ret;
    }

    /**
     * 将本地形式的星期二进制数转换成UTC形式
     *
     * @param hour 一天中的分钟数
     * @param week 本地形式的星期二进制数
     * @return UTC形式的星期二进制数
     */
    public static int weekLocal2Utc(int hour, int week)
    {
        // hour is a minute of the day; shifting it to UTC can cross midnight, and then every
        // selected day moves with it.
        hour -= getTimeZoneOffset() / 60;

        // Works on a byte so the shifts stay within eight bits.
        byte weekb = (byte) week;

        if (hour < 0)
        {
            // Crossed backward: rotate the seven day bits right, Sunday (bit 0) wrapping to
            // Saturday (bit 6). Example in UTC+8: local Monday 02:00 is 120 − 480 = −360, and 0x02
            // becomes 0x01, Sunday in UTC.
            weekb = (byte) ((weekb & 0x01) << 6 | (weekb & 0x7F) >> 1);
        }
        else if (hour >= MINUTE_PER_DAY)
        {
            // Crossed forward: rotate left, Saturday (bit 6) wrapping to Sunday (bit 0). Example
            // in UTC−5: local Saturday 23:00 is 1380 + 300 = 1680, and 0x40 becomes 0x01.
            weekb = (byte) (((weekb >> 6) & 0x01) | ((weekb << 1) & 0x7F));
        }
        // Rotated masks never have bit 7 set; an unrotated input keeps its byte, so 0xBE comes
        // back as −66.
        return weekb;
    }

    /**
     * 将UTC形式的星期二进制数转换成本地形式
     *
     * @param hour 一天中的分钟数
     * @param week UTC形式的星期二进制数
     * @return 本地形式的星期二进制数
     */
    public static int weekUtc2Local(int hour, int week)
    {
        // Mirror of weekLocal2Utc with the offset added. Example in UTC+8: UTC Sunday 22:00 (1320)
        // becomes 1800, past the day end, so Sunday 0x01 rotates to Monday 0x02.
        hour += getTimeZoneOffset() / 60;

        byte weekb = (byte) week;

        if (hour < 0)
        {
            weekb = (byte) ((weekb & 0x01) << 6 | (weekb & 0x7F) >> 1);
        }
        else if (hour >= MINUTE_PER_DAY)
        {
            weekb = (byte) (((weekb >> 6) & 0x01) | ((weekb << 1) & 0x7F));
        }
        return weekb;
    }

    /**
     * 根据日期形式的星期字符串返回整数形式的星期天数字
     *
     * @param weekstring 日期形式
     */
    public static int getWeekInt(String weekstring, Context ctx)
    {
        // Inverse of getWeek for the named labels; anything else is split on the R.string.space
        // text and each recognised short day label ORs in its bit, so unrecognised tokens are
        // ignored and a string with none yields 0.
        int week = 0;
        if (weekstring.equals(ctx.getString(R.string.timer_week_every_day)))
        {
            week = 0x7f;
        }
        else if (weekstring.equals(ctx.getString(R.string.timer_week_no_day)))
        {
            week = 0;
        }
        else if (weekstring.equals(ctx.getString(R.string.timer_week_workday)))
        {
            week = 0x3E;
        }
        else if (weekstring.equals(ctx.getString(R.string.timer_week_weekend)))
        {
            week = 0x41;
        }
        else
        {
            // Tokens are trimmed before matching, so extra whitespace around a label is tolerated.
            String weekarraypre[] = weekstring.split(ctx.getString(R.string.space));

            for (int i = 0; i < weekarraypre.length; i++)
            {
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_sun1)))
                    week |= 1;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_mon1)))
                    week |= 2;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_tues1)))
                    week |= 4;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_wed1)))
                    week |= 8;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_thur1)))
                    week |= 16;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_fri1)))
                    week |= 32;
                else if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_sat1)))
                    week |= 64;
            }
        }

        return week;
    }

    /**
     * 根据星期天的依次顺序{周一，周二，....,周天}将闹钟的天数选中转换成闹钟的周期（周一，周二，....,周天）
     */
    public static String weekBooleanToStr(boolean[] weekboolean, Context ctx)
    {
        // Input is Monday first, unlike the Sunday-at-bit-0 masks; an array longer than 7 throws
        // on index 7.
        String weekstring = "";

        String weekarray[] = new String[7];

        weekarray[0] = ctx.getString(R.string.timer_week_mon);
        weekarray[1] = ctx.getString(R.string.timer_week_tues);
        weekarray[2] = ctx.getString(R.string.timer_week_wed);
        weekarray[3] = ctx.getString(R.string.timer_week_thur);
        weekarray[4] = ctx.getString(R.string.timer_week_fri);
        weekarray[5] = ctx.getString(R.string.timer_week_sat);
        weekarray[6] = ctx.getString(R.string.timer_week_sun);

        for (int i = 0; i < weekboolean.length; i++)
        {
            if (weekboolean[i])
            {
                // Labels are concatenated without a separator; the trimmed result is then compared
                // with the combined every_day1, workday1 and weekend1 texts to swap in the named
                // label, and an empty result becomes the no-day label.
                weekstring += weekarray[i];
            }
        }

        weekstring = weekstring.trim();

        if (weekstring.equals(ctx.getString(R.string.timer_week_every_day1)))
            weekstring = ctx.getString(R.string.timer_week_every_day);
        else if (weekstring.equals(ctx.getString(R.string.timer_week_workday1)))
            weekstring = ctx.getString(R.string.timer_week_workday);
        else if (weekstring.equals(ctx.getString(R.string.timer_week_weekend1)))
            weekstring = ctx.getString(R.string.timer_week_weekend);
        else if (weekstring.equals(""))
            weekstring = ctx.getString(R.string.timer_week_no_day);

        return weekstring;
    }

    /**
     * 根据日期形式的星期字符串转换相应的星期天的转换，天的排列方式按照 {周一，周二，....,周天}排列
     */
    public static boolean[] weekStrToBoolean(String weekstring, Context ctx)
    {
        // Output is Monday first: workday sets indices 0–4, weekend sets 5–6.
        boolean weekarray[] = new boolean[7];

        if (weekstring.equals(ctx.getString(R.string.timer_week_every_day)))
            weekarray = new boolean[]{true, true, true, true, true, true, true};
        else if (weekstring.equals(ctx.getString(R.string.timer_week_workday)))
            weekarray = new boolean[]{true, true, true, true, true, false, false};
        else if (weekstring.equals(ctx.getString(R.string.timer_week_weekend)))
            weekarray = new boolean[]{false, false, false, false, false, true, true};
        else if (weekstring.equals(ctx.getString(R.string.timer_week_no_day)))
            weekarray = new boolean[]{false, false, false, false, false, false, false};
        else
        {
            String weekarraypre[] = weekstring.split(ctx.getString(R.string.space));
            // Starts all false; each token is checked against every label with separate ifs, so a
            // token can set more than one entry.
            weekarray = new boolean[]{false, false, false, false, false, false, false};
            for (int i = 0; i < weekarraypre.length; i++)
            {
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_mon1)))
                    weekarray[0] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_tues1)))
                    weekarray[1] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_wed1)))
                    weekarray[2] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_thur1)))
                    weekarray[3] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_fri1)))
                    weekarray[4] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_sat1)))
                    weekarray[5] = true;
                if (weekarraypre[i].trim().equals(ctx.getString(R.string.timer_week_sun1)))
                    weekarray[6] = true;
            }
        }

        return weekarray;
    }

    /**
     * 获取当前的星期
     *
     * @param plus 在当前星期上增加的天数
     */
    public static String getWeekDay(Context ctx, int plus)
    {
        String currweekday = "";
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); shifting to 0-based, adding plus, taking
        // mod 7 and adding 1 wraps it. Example: Friday (6) plus 2 gives (5 + 2) % 7 + 1 = 1,
        // Sunday. A negative sum yields 0 or less, matches no case and returns an empty string.
        int weekday = (c.get(Calendar.DAY_OF_WEEK) - 1 + plus) % 7 + 1;
        switch (weekday)
        {
            case 1:
                currweekday = ctx.getString(R.string.timer_week_sun1);
                break;
            case 2:
                currweekday = ctx.getString(R.string.timer_week_mon1);
                break;
            case 3:
                currweekday = ctx.getString(R.string.timer_week_tues1);
                break;
            case 4:
                currweekday = ctx.getString(R.string.timer_week_wed1);
                break;
            case 5:
                currweekday = ctx.getString(R.string.timer_week_thur1);
                break;
            case 6:
                currweekday = ctx.getString(R.string.timer_week_fri1);
                break;
            case 7:
                currweekday = ctx.getString(R.string.timer_week_sat1);
                break;
        }
        return currweekday;
    }

    /**
     * 将秒数格式化为天、时、分、秒
     *
     * @param times 总秒数
     * @param ctx 上下文
     */
    public static String durationFormatSecond(Context ctx, int times)
    {
        // Splits a second count into days, hours, minutes and seconds; only the seconds part is
        // always printed.
        int day = 0;
        int hour = 0;
        int min = 0;
        int second = 0;
        if (times != 0)
        {
            // Seconds past the last whole hour.
            int yushu = times % (60 * 60);
            // Strictly greater, so exactly 3600 takes the minutes branch and gives 60 minutes, 0
            // seconds.
            if (times > (60 * 60))
            {
                // Example 90061: 25 whole hours → day 1, hour 1; remainder 61 → min 1, second 1.
                day = times / (60 * 60) / SECOND_PER_HOUR;
                hour = (times / (60 * 60)) - (day * SECOND_PER_HOUR);
                if (yushu!=0)
                {
                    if (yushu > SECOND_PER_MINUTE)
                    {
                        min = yushu / SECOND_PER_MINUTE;
                        if (yushu % SECOND_PER_MINUTE!=0)
                            second = yushu % SECOND_PER_MINUTE;
                    }
                    else
                    {
                        second = yushu;
                    }
                }
            }
            else
            {
                min = (times / SECOND_PER_MINUTE);
                if (times % SECOND_PER_MINUTE!=0)
                    second = times % SECOND_PER_MINUTE;
            }
        }
        else
        {
            // Zero is printed as "0" with the singular second label.
            return "0"+ctx.getString(R.string.timeformat_second);
        }
        // Values above 1 take the plural label, 0 and 1 the singular. A larger unit forces all
        // smaller ones to appear, so 90000 prints day, 1 hour, 0 minutes and 0 seconds.
        String minsString = day >0 ? (day > 1 ? (day + ctx.getString(R.string.timeformat_days)) : (day + ctx.getString(R.string.timeformat_day))) : "";
        minsString = minsString + ((day > 0 || hour > 0) ? (hour > 1 ? (hour + ctx.getString(R.string.timeformat_hours)) : (hour + ctx.getString(R.string.timeformat_hour))) : "");
        minsString = minsString + ((day > 0 || hour > 0 || min >0)? (min > 1 ? (min + ctx.getString(R.string.timeformat_mins)) : (min + ctx.getString(R.string.timeformat_min))) : "");
        minsString = minsString + (second > 1 ? (second + ctx.getString(R.string.timeformat_seconds)) : (second + ctx.getString(R.string.timeformat_second)));
        return minsString;
    }

    /**
     * 将分钟秒的格式进行转换
     *
     * @param times 总分钟数
     * @param ctx 上下文
     * @param showmin 时间单位到 天，时，分
     */
    public static String durationFormat(Context ctx, int times, boolean showmin)
    {
        // times is a count of minutes; the 60-per-unit constant serves as minutes per hour here.
        int day = 0;
        int hour = 0;
        int min = 0;
        if (times != 0)
        {
            // Example 1500: hour 25, min 0, day 1.
            hour = times / SECOND_PER_MINUTE;
            min = times % SECOND_PER_MINUTE;
            day = hour / SECOND_PER_HOUR;
        }
        else
        {
            return  "0" + ctx.getString(R.string.timeformat_min);
        }

        String minsString = "";
        //显示天的选中就显示天的时间长度
        if(showmin)
        {
            // With showmin the days are split off and hour is reduced mod 24; without it hours are
            // not capped, so 1500 shows as 25 hours.
            minsString += day > 1 ? (day + ctx.getString(R.string.timeformat_day)) : (day == 1 ? (day + ctx.getString(R.string.timeformat_days)) : "");
            hour = hour % SECOND_PER_HOUR;
        }

        // A unit with value 0 is omitted entirely, so 60 minutes prints only an hour part.
        minsString = minsString + (hour > 1 ? (hour + ctx.getString(R.string.timeformat_hour)) : (hour == 1 ? (hour + ctx.getString(R.string.timeformat_hours)) : ""));
        minsString = minsString + (min > 1 ? (min + ctx.getString(R.string.timeformat_min)) : (min == 1 ? (min + ctx.getString(R.string.timeformat_mins)) : ""));
        return minsString;
    }

    /**
     * 返回0:00~23:59格式的时间，参数超出范围时返回空串
     */
    public static String formatTime(int hour,int minute)
    {
        // Hour is not padded, minute always two digits: (9, 5) gives "9:05"; out-of-range input
        // returns an empty string.
        if( (hour>=0&& hour<=23) && (minute>=0 && minute<=59))
        {
            StringBuffer sb = new StringBuffer();
            sb.append(hour);
            sb.append(":");
            if (minute<10)
            {
                sb.append("0");
            }
            sb.append(minute);
            return sb.toString();
        }

        return "";
    }
}
