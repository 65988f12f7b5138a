// Stand-in for the app's backend: the scripts of part lifestyle (../shared/jobs/lifestyle.md), on the shared stores of Backend:
// feature FAQs, news (front page, categories, search with a history per user), the religion hubs (choice and
// notification flag per user, Muslim prayer times, qibla and Quran, Catholic and Protestant daily verse, prayers and
// Bible) and the Muslim hub's poster images.
package backend;

import static backend.Json.arr;
import static backend.Json.obj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Operator content comes from content.json: {@code feature_faq} (feature, title and message per language, plain text;
 * sent Base64 as the app reads them), {@code news_texts}, {@code news} (category, source_name, author, title,
 * description, url, image_url, time_stamp yyyyMMddHHmm, content; the row id is the news id), {@code religion_cities}
 * (city, qibla direction, the seven prayer times), {@code quran_verses}, {@code daily_verses},
 * {@code catholic_prayers}, {@code bible_books} (testament, book_number, book_title, verse_count per chapter) and
 * {@code bible_verses}. What users write is kept in two tables beside them, emptied on reset like them:
 * {@code news_search_history} {user_id, search_input} and {@code religion_users} {user_id, religion,
 * notification_active}.
 */
final class LifestyleScripts {
    private LifestyleScripts() {}

    /** Rows of the front page strip, and of one page of a category (the app pages only past 10 rows held). */
    static final int FRONT_PAGE = 10, CATEGORY_PAGE = 15;
    static final List<String> RELIGIONS = List.of("muslim", "protestan", "catholic");
    private static final DateTimeFormatter NEWS_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    static void register(Backend b) {
        // ---- FAQ per feature ----
        for (String[] f : new String[][] {{"global/rewarded_task/faq.php", "rewarded_task"}, {"nft/nft_faq.php", "nft"},
                {"global/premium/faq.php", "premium"}}) {
            b.on(f[0], r -> {
                List<Object> faqs = new ArrayList<>();
                for (Map<String, Object> row : b.content("feature_faq").where("feature", f[1]))
                    faqs.add(obj("title", base64(row.get("title")), "message", base64(row.get("message"))));
                return obj("result", 1, "faqs", faqs);
            });
        }

        // ---- news ----
        b.on("news/initNews", r -> obj("result", 1, "title", newsTexts(b).get("title"),
                "news_list", newsPage(b, "TRENDING", Long.MAX_VALUE, FRONT_PAGE)));
        b.on("news/categoryInit", r -> obj("result", 1,
                "news_list", newsPage(b, r.p("category"), Long.MAX_VALUE, CATEGORY_PAGE)));
        b.on("news/categoryExtension", r -> obj("result", 1,
                "news_list", newsPage(b, r.p("category"), r.i("lowest_id", 0), CATEGORY_PAGE)));
        b.on("news/searchInit", r -> {
            List<Object> histories = new ArrayList<>();
            User u = r.user();
            if (u != null) {
                List<Map<String, Object>> rows = b.content("news_search_history").where("user_id", u.id);
                rows.sort(Comparator.comparingLong((Map<String, Object> h) -> (Long) h.get("last")).reversed());
                for (Map<String, Object> h : rows) histories.add(obj("id", String.valueOf(h.get("id")), "search_input", h.get("search_input")));
            }
            return obj("result", 1, "search_hint", newsTexts(b).get("search_hint"), "search_histories", histories);
        });
        // Records the search in the user's history (a repeated one moves to the top), then answers the matches.
        b.on("news/search", r -> {
            String q = r.p("search_input").trim().toLowerCase();
            User u = r.user();
            if (u != null && !q.isEmpty()) {
                Map<String, Object> h = null;
                for (Map<String, Object> row : b.content("news_search_history").where("user_id", u.id))
                    if (q.equalsIgnoreCase(String.valueOf(row.get("search_input")))) h = row;
                if (h == null) h = b.content("news_search_history").add(obj("user_id", u.id, "search_input", r.p("search_input").trim()));
                h.put("last", System.nanoTime());
            }
            List<Object> found = new ArrayList<>();
            if (!q.isEmpty()) for (Map<String, Object> row : newest(b.content("news").all()))
                if ((row.get("title") + " " + row.get("description") + " " + row.get("content")).toLowerCase().contains(q))
                    found.add(news(row));
            return obj("result", 1, "news_list", found);
        });
        b.on("news/removeSearchHistory", r -> {
            Map<String, Object> h = b.content("news_search_history").get(r.p("id"));
            User u = r.user();
            if (h == null || u == null || !String.valueOf(u.id).equals(String.valueOf(h.get("user_id")))) return obj("result", 0);
            b.content("news_search_history").remove(h.get("id"));
            return obj("result", 1);
        });

        // ---- religion: the user's choice and notification flag ----
        b.on("religion/init.php", r -> obj("result", 1, "religion", r.user() == null ? "none" : settings(b, r.user()).get("religion")));
        b.on("religion/set_religion.php", r -> {
            if (r.user() == null || !RELIGIONS.contains(r.p("religion"))) return obj("result", 0);
            settings(b, r.user()).put("religion", r.p("religion"));
            return obj("result", "1");
        });
        b.on("religion/set_notification.php", r -> {
            if (r.user() == null || !List.of("0", "1").contains(r.p("notification_active"))) return obj("result", 0);
            settings(b, r.user()).put("notification_active", r.p("notification_active"));
            return obj("result", "1");
        });

        // ---- Muslim hub ----
        b.on("religion/muslim/init.php", r -> obj("result", "1", "notification_active", notification(b, r)));
        b.on("religion/muslim/city_list_init.php", r -> {
            List<Object> cities = new ArrayList<>();
            for (Map<String, Object> c : b.content("religion_cities").all()) cities.add(c.get("city"));
            return obj("result", "1", "city_list", cities);
        });
        // The week from today (server date) for the city: its times, a minute later each day.
        b.on("religion/muslim/sholat_schedule_init.php", r -> {
            Map<String, Object> c = city(b, r.p("city"));
            if (c == null) return obj("result", "0", "schedule", arr());
            List<Object> days = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                Map<String, Object> day = obj("tanggal", LocalDate.now().plusDays(i).toString());
                for (String k : new String[] {"imsyak", "shubuh", "terbit", "dzuhur", "ashr", "magrib", "isya"})
                    day.put(k, LocalTime.parse(String.valueOf(c.get(k))).plusMinutes(i).toString());
                days.add(day);
            }
            return obj("result", "1", "schedule", days);
        });
        b.on("religion/muslim/kiblat_init.php", r -> {
            Map<String, Object> c = city(b, r.p("city"));
            return c == null ? obj("result", "0") : obj("result", "1", "direction", c.get("direction"));
        });
        // A surah: its verses in order. A juz: {surah name: verses} in surah order.
        b.on("religion/muslim/quran_search.php", r -> {
            boolean bySurah = r.has("surat_id");
            String field = bySurah ? "surah" : "juz", id = bySurah ? r.p("surat_id") : r.p("juz_id");
            List<Map<String, Object>> rows = b.content("quran_verses").where(field, id.trim());
            rows.sort(Comparator.comparingLong((Map<String, Object> v) -> ((Number) v.get("surah")).longValue())
                    .thenComparingLong(v -> ((Number) v.get("number")).longValue()));
            if (bySurah) {
                List<Object> verses = new ArrayList<>();
                for (Map<String, Object> v : rows) verses.add(verse(v));
                return obj("result", rows.isEmpty() ? "0" : "1", "ayat_content", verses);
            }
            Map<String, Object> pages = new LinkedHashMap<>();
            for (Map<String, Object> v : rows)
                ((List<Object>) pages.computeIfAbsent(String.valueOf(v.get("surah_name")), k -> new ArrayList<>())).add(verse(v));
            return obj("result", rows.isEmpty() ? "0" : "1", "ayat_content", pages);
        });
        // The Muslim hub's posters (muslim_poster_1..7.png): a plain one-colour picture each.
        for (int i = 1; i <= 7; i++)
            b.open("static-app-content/religion/muslim/muslim_poster_" + i + ".png", r -> poster());

        // ---- Catholic and Protestant hubs ----
        b.on("religion/catholic/init.php", r -> obj("result", "1", "notification_active", notification(b, r),
                "next_prayer", nextPrayer(b, r.p("time_zone")), "ayat_daily", dailyVerse(b, r.p("time_zone"))));
        b.on("religion/protestan/init.php", r -> obj("result", "1", "notification_active", notification(b, r),
                "ayat_daily", dailyVerse(b, r.p("time_zone"))));
        b.on("religion/catholic/prayers_init.php", r -> {
            List<Object> prayers = new ArrayList<>();
            for (Map<String, Object> p : b.content("catholic_prayers").all())
                prayers.add(obj("prayer_name", p.get("prayer_name"), "prayer_content", p.get("prayer_content")));
            return obj("result", "1", "prayer_data", prayers);
        });
        b.on("religion/catholic/bible_init.php", r -> obj("result", "1", "bible_data", bibleBooks(b, true)));
        b.on("religion/protestan/bible_init.php", r -> obj("result", "1", "bible_data", bibleBooks(b, false)));
        // chapters[0] names the chapter, chapters[1] holds its verses {verse: {title, text}}.
        for (String key : new String[] {"religion/catholic/bible_search.php", "religion/protestan/bible_search.php"}) {
            b.on(key, r -> {
                Map<String, Object> verses = new LinkedHashMap<>();
                for (Map<String, Object> v : b.content("bible_verses").where(v -> String.valueOf(v.get("book_number")).equals(r.p("book_number").trim())
                        && String.valueOf(v.get("chapter")).equals(r.p("chapter_number").trim())))
                    verses.put(String.valueOf(v.get("verse")), obj("title", v.get("title"), "text", v.get("text")));
                if (verses.isEmpty()) return obj("result", "0", "chapters", arr());
                return obj("result", "1", "chapters", arr(obj("book_number", r.p("book_number"), "chapter_number",
                        r.p("chapter_number")), verses));
            });
        }
    }

    // ---- builders ----

    /** One news item, as every news script answers it (current_time = the server's clock, as time_stamp). */
    static Map<String, Object> news(Map<String, Object> row) {
        return obj("id", String.valueOf(row.get("id")), "source_name", row.get("source_name"), "author", row.get("author"),
                "title", row.get("title"), "description", row.get("description"), "url", row.get("url"),
                "image_url", row.get("image_url"), "time_stamp", row.get("time_stamp"),
                "current_time", LocalDateTime.now().format(NEWS_TIME), "content", row.get("content"));
    }

    /** The newest rows of a category (TRENDING: every category) with ids below belowId. */
    static List<Object> newsPage(Backend b, String category, long belowId, int size) {
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> row : newest(b.content("news").all())) {
            if (page.size() == size) break;
            if (((Number) row.get("id")).longValue() < belowId
                    && ("TRENDING".equals(category) || category.equalsIgnoreCase(String.valueOf(row.get("category")))))
                page.add(news(row));
        }
        return page;
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> r) -> ((Number) r.get("id")).longValue()).reversed());
        return rows;
    }

    static Map<String, Object> newsTexts(Backend b) {
        List<Map<String, Object>> rows = b.content("news_texts").all();
        return rows.isEmpty() ? obj("title", obj(), "search_hint", obj()) : rows.get(0);
    }

    /** A text per language, Base64 (as the FAQ screen decodes it). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> base64(Object perLanguage) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (perLanguage instanceof Map<?, ?> m) for (Map.Entry<?, ?> e : m.entrySet())
            out.put(String.valueOf(e.getKey()), Base64.getEncoder().encodeToString(String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8)));
        return out;
    }

    /** The user's religion settings row, made on first use (religion "none", notifications off). */
    static Map<String, Object> settings(Backend b, User u) {
        Store st = b.content("religion_users");
        List<Map<String, Object>> rows = st.where("user_id", u.id);
        return rows.isEmpty() ? st.add(obj("user_id", u.id, "religion", "none", "notification_active", "0")) : rows.get(0);
    }

    static Object notification(Backend b, Req r) {
        return r.user() == null ? "0" : settings(b, r.user()).get("notification_active");
    }

    static Map<String, Object> city(Backend b, String name) {
        for (Map<String, Object> c : b.content("religion_cities").all())
            if (String.valueOf(c.get("city")).equalsIgnoreCase(name.trim())) return c;
        return null;
    }

    static Map<String, Object> verse(Map<String, Object> v) {
        return obj("number", v.get("number"), "text", v.get("text"), "translation", v.get("translation"),
                "transliteration", v.get("transliteration"));
    }

    /** The first of the hub's prayer times (content "catholic_prayer_times", in day order) after the time of day in the
     *  user's time zone (the server's when unknown); past the last, the first of the next day. */
    static String nextPrayer(Backend b, String timeZone) {
        List<Map<String, Object>> times = b.content("catholic_prayer_times").all();
        if (times.isEmpty()) return "";
        LocalTime now;
        try {
            now = LocalTime.now(ZoneId.of(timeZone));
        } catch (Exception e) {
            now = LocalTime.now();
        }
        for (Map<String, Object> t : times)
            if (LocalTime.parse(String.valueOf(t.get("time"))).isAfter(now)) return String.valueOf(t.get("prayer_name"));
        return String.valueOf(times.get(0).get("prayer_name"));
    }

    /** The verse of the day in the user's time zone (the server's when unknown). */
    static Map<String, Object> dailyVerse(Backend b, String timeZone) {
        List<Map<String, Object>> rows = b.content("daily_verses").all();
        if (rows.isEmpty()) return obj("verse", "", "book", "");
        LocalDate today;
        try {
            today = LocalDate.now(ZoneId.of(timeZone));
        } catch (Exception e) {
            today = LocalDate.now();
        }
        Map<String, Object> v = rows.get(today.getDayOfYear() % rows.size());
        return obj("verse", v.get("verse"), "book", v.get("book"));
    }

    /** Books by testament; the Protestant Bible has no deuterocanonical books. */
    static Map<String, Object> bibleBooks(Backend b, boolean withDeuterocanon) {
        Map<String, Object> data = obj("perjanjian_lama", arr(), "perjanjian_baru", arr());
        if (withDeuterocanon) data.put("deuterokanonika", arr());
        for (Map<String, Object> book : b.content("bible_books").all()) {
            Object list = data.get(String.valueOf(book.get("testament")));
            if (!(list instanceof List<?>)) continue;
            Map<?, ?> verseCount = (Map<?, ?>) book.get("verse_count");
            ((List<Object>) list).add(obj("book_number", book.get("book_number"), "book_title", book.get("book_title"),
                    "chapter_count", verseCount.size(), "verse_count", verseCount));
        }
        return data;
    }

    static byte[] poster() throws Exception {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, 0x2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
