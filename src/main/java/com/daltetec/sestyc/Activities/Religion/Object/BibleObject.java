/*
 * Holds one book entry read from a JSON object: its title, number, chapter count and a nested
 * verse-count JSON object. Custom writeObject and readObject let the class be serialized even
 * though the verse-count field is transient: they send that object as its JSON string and parse it
 * back on read.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BibleObject implements Serializable {

    String book_title;
    int book_number;
    int chapter_count;
    /**
     * Transient, so defaultWriteObject skips it; writeObject and readObject carry it by hand as a
     * string.
     */
    transient JSONObject verse_count;

    /**
     * Every key is required; a missing key or a wrong type makes getString, getInt or
     * getJSONObject throw JSONException.
     */
    public BibleObject(Context context, JSONObject jsonObject) throws JSONException {
        book_title = jsonObject.getString("book_title");
        book_number = jsonObject.getInt("book_number");
        chapter_count = jsonObject.getInt("chapter_count");
        verse_count = jsonObject.getJSONObject("verse_count");
    }

    public int getBookNumber() {
        return book_number;
    }

    public String getBookTitle(){
        return book_title;
    }

    public int getChapterCount(){
        return chapter_count;
    }

    public JSONObject getVerseCount(){
        return verse_count;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Must stay in step with readObject, which reads exactly one extra object after the
        // default fields; a null field is written as null and read back as null.
        out.writeObject(verse_count == null ? null : verse_count.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            // A string that no longer parses is wrapped in IOException, so deserialization fails
            // instead of yielding an object with a null verse count.
            verse_count = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

}
