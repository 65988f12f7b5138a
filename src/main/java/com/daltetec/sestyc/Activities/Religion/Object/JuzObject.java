/*
 * Serializable pair of a name and an integer count, both set at construction and read through
 * getters.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import java.io.Serializable;

public class JuzObject implements Serializable {

    String name;
    int count;

    public JuzObject(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName(){
        return name;
    }

}
