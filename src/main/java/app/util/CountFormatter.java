/*
 * Turns a count into display text, either grouped with separators or shortened to at most two
 * decimals plus a thousand or million suffix chosen by the app's language string.
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CountFormatter{
    public static String formatWithSeparators(int number){
        String myFormat = "#,###,###";
        DecimalFormat formatter = new DecimalFormat(myFormat);
        return formatter.format(number);
    }
    public static String formatCompact(Context context, int number) {
        String lang = context.getString(R.string.lang);
        String[] units = lang.equals("eng") ? new String[] {"k", "m"} : new String[] {"rb", "jt"};
        if (number < 1000){
            return String.valueOf(number);
        }
        DecimalFormat f = new DecimalFormat("#.##");
        f.setRoundingMode(RoundingMode.DOWN);
        // For 2,500,000, log10 is about 6.4 and rounding down to a multiple of three gives 6, so
        // 2.5 gets the million unit. For 1,999 the result is 1.99 with the thousand unit because
        // rounding is DOWN. Exponents above 6 stay at 6, so billions print as thousands of
        // millions.
        double digitCount = Math.log10(number);
        double truncatedDigilCount = Math.min(digitCount - (digitCount % 3), 6);
        double truncatedNumber = number / Math.pow(10, truncatedDigilCount);
        String result = f.format(truncatedNumber) + (((digitCount >= 3) && (digitCount < 6)) ? units[0] : units[1]);
        return (result.length() == 0) ? String.valueOf(number) : result;
    }

}
