/*
 * Pairs an integer entry type with a JSON object so the two can be passed around as one
 * Serializable value, and supplies a fixed JSON text describing the home screen. Default
 * serialization skips the JSON field because it is transient. writeObject therefore appends it as
 * text after the default fields, and readObject reads those fields back in the same order before
 * parsing the text into a new JSONObject. getHomeScreenPayload is static and shares no state with
 * instances.
 */
package com.daltetec.sestyc.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;

import org.json.JSONObject;

public class HomeScreenObjects implements Serializable {

    private int type;
    /**
     * Marked transient so defaultWriteObject leaves it out; writeObject and readObject carry it as
     * a string instead, and a null reference round-trips as null.
     */
    private transient JSONObject jsonObject;

    /**
     * Stores both values as given, without validation or copying, so later changes to the passed
     * JSONObject show through getJsonObject until the instance is serialized and read back.
     */
    public HomeScreenObjects(int type, JSONObject jsonObject){
        this.type = type;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public int getType() {
        return type;
    }

    /**
     * Called by Java serialization: the default fields (type) go first, then the JSON text, and
     * readObject must consume them in that same order or the stream is misread.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The object is written as its toString text rather than as a JSONObject, so only its JSON
        // form survives; a null field writes a null reference.
        out.writeObject(jsonObject == null ? null : jsonObject.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the second value written by writeObject; null here means the field was null when
        // written.
        String json = (String) in.readObject();
        try {
            // Parsing creates a fresh JSONObject, so the restored instance never shares its JSON
            // object with the instance that was written.
            jsonObject = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // Wrapping the parse failure in IOException fits readObject's declared exceptions, so
            // corrupt JSON text reaches the deserializing caller as a stream error.
            throw new IOException(e);
        }
    }

    /**
     * Returns the same constant text on every call, with a top-level "payload" array of five
     * entries whose "type" values run from 1 to 5, each with a "data" object; user-facing texts
     * are objects keyed "eng" and "id", and the entries of types 2 and 4 include a "search_pages"
     * array in the shape MainSearchPageItem.parseSearchPages reads.
     */
    public static String getHomeScreenPayload(){
        // The concatenated literals join into a single JSON document, so editing them must keep
        // the commas, quotes and braces balanced across the joins; new JSONObject(...) followed by
        // getJSONArray("payload") yields the entry list.
        return "{\"payload\":[{\"type\":1,\"data\":{\"title\":{\"eng\":\"Welcome,\",\"id\":\"Halo,\"},\"message\":{\"eng\":\"What would you like to do today?\",\"id\":\"Apa yang ingin kamu lakukan hari ini?\"}}},{\"type\":2,\"data\":{\"search_hint\":{\"eng\":\"Search\",\"id\":\"Pencarian\"},\"search_pages\":[{\"page_name\":{\"eng\":\"Account\",\"id\":\"Akun\"},\"page_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/search_people_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Hashtag\",\"id\":\"Hashtag\"},\"page_type\":2,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/search_hashtag_script.php\",\"page_url_extension\":\"\"}]}}," +
                "{\"type\":3,\"data\":{\"image_array\":[\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/find_friends_1.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/find_friends_2.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/find_friends_3.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/find_friends_4.jpg\"],\"title\":{\"eng\":\"Discover New Friends\",\"id\":\"Menemukan Teman Baru\"},\"message\":{\"eng\":\"Find your new friends on Sestyc.\",\"id\":\"Temukan teman-teman baru kamu di Sestyc.\"}}}," +
                "{\"type\":4,\"data\":{\"image_array\":[\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/discover_content_1.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/discover_content_2.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/discover_content_3.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/discover_content_4.jpg\"],\"title\":{\"eng\":\"Looking for Entertainment\",\"id\":\"Mencari Hiburan\"},\"message\":{\"eng\":\"Explore photos or videos uploaded by other people on Sestyc.\",\"id\":\"Jelajahi foto atau video yang diunggah oleh orang lain di Sestyc.\"},\"page_title\":{\"eng\":\"Discover Photos & Videos\",\"id\":\"Temukan Foto & Video menarik\"},\"page_message\":{\"eng\":\"See photos or videos content uploaded by other people that you might like on Sestyc.\",\"id\":\"Temukan konten foto atau video dari orang lain yang mungkin kamu sukai di Sestyc.\"},\"search_hint\":{\"eng\":\"Search\",\"id\":\"Pencarian\"},\"search_pages\":[{\"page_name\":{\"eng\":\"Account\",\"id\":\"Akun\"},\"page_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/search_people_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Hashtag\",\"id\":\"Hashtag\"},\"page_type\":2,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/search_hashtag_script.php\",\"page_url_extension\":\"\"}],\"discover_pages\":[{\"page_name\":{\"eng\":\"For you\",\"id\":\"Untuk kamu\"},\"page_type\":2,\"expand_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_content_for_you_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Latest\",\"id\":\"Terbaru\"},\"page_type\":1,\"expand_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_content_1_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Trending\",\"id\":\"Trending\"},\"page_type\":5,\"expand_type\":2,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_content_trending_script.php\",\"page_url_extension\":\"\"}]}}," +
                "{\"type\":5,\"data\":{\"image_array\":[\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/trending_topic_1.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/trending_topic_2.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/trending_topic_3.jpg\",\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/content\\/trending_topic_4.jpg\"],\"title\":{\"eng\":\"See Trending Topic\",\"id\":\"Lihat Trending Topic\"},\"message\":{\"eng\":\"See what is currently happening on Sestyc.\",\"id\":\"Lihat apa yang sedang terjadi di Sestyc.\"},\"page_title\":{\"eng\":\"Trending Topic\",\"id\":\"Trending Topik\"},\"page_message\":{\"eng\":\"See what is happening on Sestyc.\",\"id\":\"Lihat apa yang sedang terjadi di Sestyc.\"},\"upload_hint\":{\"eng\":\"What are you thinking right now\",\"id\":\"Apa yang sedang Anda pikirkan?\"},\"discover_pages\":[{\"page_name\":{\"eng\":\"Following\",\"id\":\"Diikuti\"},\"page_type\":2,\"expand_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_text_following_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Latest\",\"id\":\"Terbaru\"},\"page_type\":1,\"expand_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_text_1_script.php\",\"page_url_extension\":\"\"},{\"page_name\":{\"eng\":\"Trending\",\"id\":\"Trending\"},\"page_type\":2,\"expand_type\":1,\"page_url\":\"https:\\/\\/social.example\\/app\\/apis\\/android\\/home\\/discover_text_trending_script.php\",\"page_url_extension\":\"\"}]}}]}";
    }

}
