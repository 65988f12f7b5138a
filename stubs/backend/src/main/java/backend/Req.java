// Stand-in for the app's backend: one request to the stand-in server, its params (query string, form body and the
// text parts of a multipart body), its uploaded files and the calling user.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    /** A file part of a multipart body. */
    public record Part(String fileName, String contentType, byte[] data) {}

    public final Backend backend;
    public final String method, host, path, key;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    public Req(Backend backend, String method, String host, String path, String key, String query, String contentType,
               byte[] body) {
        this.backend = backend;
        this.method = method;
        this.host = host;
        this.path = path;
        this.key = key;
        form(query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) multipart(contentType, body);
        else if (body.length > 0 && !ct.startsWith("application/json") && !ct.startsWith("application/octet")
                && !ct.startsWith("image/") && !ct.startsWith("video/") && !ct.startsWith("audio/"))
            form(new String(body, StandardCharsets.UTF_8));
        else if (body.length > 0) files.put("body", new Part("", contentType, body));
    }

    static Req of(Backend backend, HttpExchange ex, String key) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String host = ex.getRequestHeaders().getFirst("Host");
        return new Req(backend, ex.getRequestMethod(), host == null ? "" : host, ex.getRequestURI().getPath(), key,
                ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
    }

    /** The param, or "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return !p(name).isEmpty();
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The calling user: key_owner, else user_id, else my_user_id (some callers put another user in user_id). */
    public User user() {
        for (String k : new String[] {"key_owner", "user_id", "my_user_id"})
            if (has(k)) return backend.user(p(k));
        return null;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(String contentType, byte[] body) {
        String boundary = null;
        for (String a : contentType.split(";")) {
            a = a.trim();
            if (a.toLowerCase().startsWith("boundary=")) boundary = a.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            Map<String, String> head = new HashMap<>();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) head.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
            }
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String disp = head.getOrDefault("content-disposition", "");
            String name = attr(disp, "name"), fileName = attr(disp, "filename");
            if (fileName != null) files.put(name, new Part(fileName, head.get("content-type"), data));
            else if (name != null) params.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String disp, String name) {
        for (String a : disp.split(";")) {
            a = a.trim();
            if (a.startsWith(name + "=")) return a.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
