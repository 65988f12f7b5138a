/*
 * Serializable record of one shop transaction, filled by setters. Every value is kept as a String,
 * including the coin count and timestamp, so callers must parse them if they need numbers.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SestycShopTransactionHistory implements Serializable {
    private String coinCount, timestamp, transactionId, transactionTag;

    public String getCoinCount() {
        return coinCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransactionTag() {
        return transactionTag;
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTag(String transactionTag) {
        this.transactionTag = transactionTag;
    }
}
