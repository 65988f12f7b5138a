/*
 * Formats an integer price with digit grouping behind an "Rp. " or "IDR " prefix, picked by
 * whether the lang string resource is "id".
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyFormatter {

    public static String formatCurrency(Context context, int price) {
        // Prices below 1, negatives included, return a fixed zero string.
        if (price < 1) return context.getString(R.string.lang).equals("id") ? "Rp.0" : "IDR 0";
        NumberFormat formatter = new DecimalFormat("#,###");

        String prefix = context.getString(R.string.lang).equals("id") ? "Rp. " : "IDR ";
        return prefix + formatter.format(price);
    }
}
