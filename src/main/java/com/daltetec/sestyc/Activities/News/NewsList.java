/*
 * Serializable holder for one news category: its name, a code and its list of NewsObject items,
 * filled through setters.
 */
package com.daltetec.sestyc.Activities.News;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsList implements Serializable {

    /**
     * Returned by reference, so a caller's changes show up here. Serializing the holder also
     * requires each NewsObject to be Serializable.
     */
    ArrayList<NewsObject> newsObjectArrayList;

    String category;

    String code;

    public String getCategory() {
        return category;
    }

    public ArrayList<NewsObject> getNewsObjectArrayList() {
        return newsObjectArrayList;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNewsObjectArrayList(ArrayList<NewsObject> newsObjectArrayList) {
        this.newsObjectArrayList = newsObjectArrayList;
    }
}
