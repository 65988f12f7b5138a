/*
 * Stores purchase data (an identifier, a key and a promo flag) and a shop-notification flag as
 * entries in the preferences that AppPreferences returns for the held context. Getters return an
 * empty string or false when nothing has been stored yet.
 */
package app.purchase;

import android.content.Context;

import app.util.AppPreferences;

public class PurchasePrefs {
    final Context context;

    public PurchasePrefs(Context context) {
        this.context = context;
    }

    public String getPurchaseId() {
        return AppPreferences.sharedPreferences(context).
                getString("purchase_id_gen", "");
    }

    public String getPurchaseKey() {
        return AppPreferences.sharedPreferences(context).
                getString("purchase_key_gen", "");
    }

    public boolean isPurchasePromo() {
        return AppPreferences.sharedPreferences(context).
                getBoolean("purchase_promo", false);
    }

    /**
     * Each setter calls apply, so the disk write happens in the background, but a getter called
     * right afterwards already reads the new value.
     */
    public void setPurchaseId(String purchaseId) {
        AppPreferences.sharedPreferences(context).edit().putString("purchase_id_gen", purchaseId).apply();
    }

    public void setPurchaseKey(String key) {
        AppPreferences.sharedPreferences(context).edit().putString("purchase_key_gen", key).apply();
    }

    public void setShopNotification(boolean enabled) {
        AppPreferences.sharedPreferences(context).edit().putBoolean("sestyc_shop_notification", enabled).apply();
    }

    public void setPurchasePromo(boolean value) {
        AppPreferences.sharedPreferences(context).edit().putBoolean("purchase_promo", value).apply();
    }
}
