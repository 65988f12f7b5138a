// Stand-in for the app's backend: one in-memory table of the stand-in server (posts, comments, stories, messages...).
// Each row is an ordered map of the fields kept for that kind of thing; ids are numbers given in order, times the
// server's clock.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final int firstId;
    private int nextId;
    private final Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();

    public Store(int firstId) {
        this.firstId = firstId;
        this.nextId = firstId;
    }

    /** Adds a row, giving it the next "id" and, unless set, "time" (epoch seconds); returns it. */
    public synchronized Map<String, Object> add(Map<String, Object> row) {
        Map<String, Object> r = new LinkedHashMap<>();
        long id = nextId++;
        r.put("id", id);
        r.put("time", System.currentTimeMillis() / 1000);
        r.putAll(row);
        r.put("id", id);
        rows.put(id, r);
        return r;
    }

    /** The row with that id (a number or its text), or null. */
    public synchronized Map<String, Object> get(Object id) {
        try {
            return rows.get(Long.parseLong(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rows that match, oldest first. */
    public synchronized List<Map<String, Object>> where(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : rows.values()) if (p.test(r)) l.add(r);
        return l;
    }

    /** The rows whose field equals the value (compared as text). */
    public List<Map<String, Object>> where(String field, Object value) {
        String v = String.valueOf(value);
        return where(r -> v.equals(String.valueOf(r.get(field))));
    }

    public synchronized List<Map<String, Object>> all() {
        return new ArrayList<>(rows.values());
    }

    public int count(Predicate<Map<String, Object>> p) {
        return where(p).size();
    }

    public synchronized boolean remove(Object id) {
        Map<String, Object> r = get(id);
        return r != null && rows.remove((Long) r.get("id")) != null;
    }

    public synchronized void removeIf(Predicate<Map<String, Object>> p) {
        rows.values().removeIf(p);
    }

    public synchronized void clear() {
        rows.clear();
        nextId = firstId;
    }
}
