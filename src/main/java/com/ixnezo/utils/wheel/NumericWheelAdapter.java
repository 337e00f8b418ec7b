/*
 * Turns a contiguous range of integers into wheel item labels, with the label style chosen by a
 * type code. Item index i maps to the raw value minValue + i, and getItemsCount gives maxValue -
 * minValue + 1 entries. getItem formats that value according to type: some branches use the stored
 * format string, others use the Context for localized option or unit text. The Context constructor
 * is the only one that sets type and context, so the other constructors leave type 0 and get the
 * default number formatting.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter
{

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * Selects the branch in getItem. 1, 2, 4, 5, 6, 7 and the WHEEL_* constants have their own
     * branches; any other value uses the default formatting.
     */
    private int type = 0;

    /**
     * Set only by the Context constructor. Branches that read string resources or temperature text
     * need it non-null.
     */
    private Context context = null;

    /**
     * Type codes handled in getItem, alongside the plain codes 1, 2 and 4 to 7.
     */
    public static final int WHEEL_TIME = 100;
    public static final int WHEEL_INT_5 = 101;
    public static final int WHEEL_INT_30 = 102;
    public static final int WHEEL_HALF_TEMPER = 30;
    public static final int WHEEL_DAY = 32;
    public static final int WHEEL_GEAR_4 = 33;
    public static final int WHEEL_TEMPER = 31;

    /**
     * Default constructor
     */
    public NumericWheelAdapter ()
    {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     *
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     */
    public NumericWheelAdapter (int minValue, int maxValue)
    {
        // With a null format, the default branch labels items with Integer.toString.
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     *
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param format
     *            the format string
     */
    public NumericWheelAdapter (int minValue, int maxValue, String format)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * format stays null here, so branches that test format always take their fallback.
     */
    public NumericWheelAdapter (Context ctx, int minValue, int maxValue, int type)
    {
        this.minValue = minValue;

        // Type 2 widens the range so getItem can list half steps. For example, maxValue 5 gives 7,
        // and maxValue 10 gives 12. A value at or below 1 is doubled.
        if (type == 2)
        {
            // half-degree steps below 2.0, whole degrees above
            if (maxValue > 1)
            {
                this.maxValue = maxValue + 2;
            }
            else
            {
                this.maxValue = maxValue * 2;
            }
        }
        else
        {
            this.maxValue = maxValue;
        }

        // Stored for getItem's branch choice and returned by getType.
        this.type = type;
        this.context = ctx;
    }

    @Override
    public String getItem (int index)
    {

        // An index outside 0 to getItemsCount() - 1 returns null instead of throwing.
        if (index >= 0 && index < getItemsCount())
        {
            String value = null;
            // From here index holds the raw value. For example, minValue 5 and index 2 give 7.
            index += minValue;
            if (type == 1)
            {
                if (format != null)
                {
                    value = String.format(format, index);
                }
                else
                {
                    value = Integer.toString(index);
                }
                // Type 1 appends ":00", so value 7 shows "7:00", or "07:00" with format "%02d".
                value += ":00";
            }
            else if (type == 2)
            {
                // Type 2: raw values 0 to 3 show 0.0, 0.5, 1.0 and 1.5. From 4 up the display
                // drops 2 (4 shows 2.0), so 9 shows 7.0 and 10 shows 8.0.
                if (index < 4)
                {
                    if (index % 2 != 0)
                    {
                        value = Integer.toString(index / 2) + ".5";
                    }
                    else
                    {
                        value = Integer.toString(index / 2) + ".0";
                    }

                }
                else
                {
                    value = Integer.toString(index - 2) + ".0";
                }
            }
            else if (type == 4)
            {
                if (format != null)
                {
                    value = String.format(format, index);
                }
                else
                {
                    // Type 4 without a format shows five times the value, so 3 shows "15".
                    value = Integer.toString(index * 5);
                }
            }
            else if (type == 5)
            {
                // Type 5: value 0 is the cancel option, and odd values are half hours. For
                // example, 3 shows "1.5" plus the hour label, and 4 shows "2" plus the hour label.
                if (index == 0)
                {
                    value = context.getString(R.string.appli_timer_cancle);
                }
                else
                if (index % 2 != 0)
                {
                    value = Integer.toString(index / 2) + ".5   " + context.getString(R.string.appli_timer_hour);
                }
                else
                {
                    value = Integer.toString(index / 2) + "   " + context.getString(R.string.appli_timer_hour);
                }
            }
            else if (type == 6)
            {
                // Type 6: value 0 is the cancel option, and any other value is a whole number of
                // hours.
                if (index == 0)
                {
                    value = context.getString(R.string.appli_timer_cancle);
                }
                else
                {
                    value = Integer.toString(index) + "   " + context.getString(R.string.appli_timer_hour);

                }
            }
            else if (type == 7)
            {
                // Type 7: value 0 is the cancel option, and any other value is a number of
                // minutes.
                if (index == 0)
                {
                    value = context.getString(R.string.appli_timer_cancle);
                }
                else
                {
                    value = Integer.toString(index) + "   " + context.getString(R.string.appli_timer_min);
                }
            }
            else if (type == WHEEL_HALF_TEMPER)
            {
                // Unlike type 2, there is no offset here. The value is simply halved, so 41 shows
                // "20.5 ℃" and 40 shows "20.0 ℃".
                if (index % 2 != 0)
                {
                    value = Integer.toString(index / 2) + ".5 ℃" ;
                }
                else
                {
                    value = Integer.toString(index / 2) + ".0 ℃";
                }
            }
            else if (type == WHEEL_TEMPER)
            {
                // The displayed number and unit text both come from MyUtils using context.
                value = MyUtils.getDisplayTemp(context, index) + " "
                        + MyUtils.getTempUintString(context);
            }
            else if (type == WHEEL_DAY)
            {

                // The singular day label is used only for exactly 1.
                if (index == 1)
                {
                    value = Integer.toString(index) + " " + context.getString(R.string.tmc_jnb_holiday_day);
                }
                else
                {
                    value = Integer.toString(index) + " " + context.getString(R.string.tmc_jnb_holiday_days);
                }
            }
            else if (type == WHEEL_GEAR_4)
            {
                // Values 0 to 3 map to auto, low, mid and high. Any other value falls back to
                // auto.
                switch (index)
                {
                    case 0:
                        value = context.getString(R.string.tmc_yl_gear_auto);
                        break;
                    case 1:
                        value = context.getString(R.string.tmc_yl_gear_low);
                        break;
                    case 2:
                        value = context.getString(R.string.tmc_yl_gear_mid);
                        break;
                    case 3:
                        value = context.getString(R.string.tmc_yl_gear_hi);
                        break;
                    default:
                        value = context.getString(R.string.tmc_yl_gear_auto);
                        break;
                }
            }
            else if (type == WHEEL_TIME)
            {
                // Pads to at least two digits, so 5 shows "05" while 123 keeps "123".
                DecimalFormat df = new DecimalFormat("00");
                value = "" + df.format(index);
            }
            else if (type == WHEEL_INT_5)
            {
                // The value already includes minValue. With minValue 0, value 0 shows "5  " and
                // value 1 shows "10  ".
                value = String.valueOf(5 * (index + 1)) + "  ";
            }
            else if (type == WHEEL_INT_30)
            {
                // 30 × (value + 1), so value 0 shows "30  " and value 3 shows "120  ".
                value = String.valueOf(30 * (index + 1)) + "  ";
            }
            else
            {
                if (format != null)
                {
                    value = String.format(format, index);
                }
                else
                {
                    value = Integer.toString(index);
                }
            }
            return value;
        }
        return null;
    }

    @Override
    public int getItemsCount ()
    {
        // Inclusive count, so the defaults 0 to 9 give 10 items. For type 2 this uses the widened
        // maxValue.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength ()
    {
        // Measures the raw bounds, not the getItem labels, and adds one for a minus sign. For
        // example, -15 to 9 gives a length of 2 + 1 = 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0)
        {
            maxLen++;
        }
        return maxLen;
    }

    @Override
    public int getType ()
    {
        return type;
    }
}
