package com.daltetec.sestyc.Objects;

import java.io.Serializable;

/**
 * One slice of the daily spin wheel: the prize id the server picks by, and the amount shown.
 */
public class SpinPrize implements Serializable {

    private final int id;
    private final int prize;

    public SpinPrize(int id, int prize) {
        this.id = id;
        this.prize = prize;
    }

    public int getId() {
        return id;
    }

    public int getPrize() {
        return prize;
    }
}
