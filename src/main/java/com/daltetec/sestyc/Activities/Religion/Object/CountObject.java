/*
 * Serializable holder for a single count value kept as a string, set only by the constructor.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import java.io.Serializable;

public class CountObject implements Serializable {

    String count;

    public CountObject(String count){
        this.count = count;
    }

    public String getCount(){
        return count;
    }

}
