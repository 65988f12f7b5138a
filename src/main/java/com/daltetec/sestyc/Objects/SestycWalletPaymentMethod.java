package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One withdrawal method of the wallet, as listed by wallet_withdraw_init_script.php. methodType
 * 101 is a bank transfer (account number and owner), 102 an e-wallet (phone number only). A method
 * that is not a fixed bank lets the user type the bank name. It travels between the withdraw
 * screens as a Serializable extra.
 */
public class SestycWalletPaymentMethod implements Serializable {
    private final String methodId;
    private final int methodType;
    private final String bankName;
    private final String iconUrl;
    private final int minimumAmount;
    private final int adminFee;
    private final boolean fixedBank;

    /**
     * Throws JSONException when a key is missing. Only fixed_bank == 1 counts as a fixed bank.
     */
    public SestycWalletPaymentMethod(JSONObject jsonObject) throws JSONException {
        this.methodId = jsonObject.getString("method_id");
        this.methodType = jsonObject.getInt("method_type");
        this.bankName = jsonObject.getString("bank_name");
        this.iconUrl = jsonObject.getString("icon_url");
        this.minimumAmount = jsonObject.getInt("minimum_amount");
        this.adminFee = jsonObject.getInt("admin_fee");
        this.fixedBank = jsonObject.getInt("fixed_bank") == 1;
    }

    public String getMethodId() {
        return methodId;
    }

    public int getMethodType() {
        return methodType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getAdminFee() {
        return adminFee;
    }

    public boolean isFixedBank() {
        return fixedBank;
    }
}
