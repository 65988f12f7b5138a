// Stand-in for the app's backend: uploaded media, kept in memory and served back by GET under the media URLs the app
// builds (folder + name; host and bucket ignored).
package backend;

import java.net.URLConnection;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload routes (the uploader classes ImageUploader, FileUploader, VoiceUploader and VideoUploader use these; any host):
 * <ul>
 * <li>{@code POST upload/uploadVideo} multipart, file part {@code myFile}, no auth (as the app's own OkHttp callers)
 * -> {@code {"result":1,"video_name":name,"file_name":name,"message":"ok"}}, served from content-file-video/.
 * <li>{@code POST upload/uploadImage?type=content|display_picture|story|rewarded_task_proof} multipart part
 * {@code myFile} -> {@code {"result":1,"file_name":name,"message":"ok"}}.
 * <li>{@code POST upload/uploadVoice} (voice messages, served from audio_file/) and {@code POST upload/uploadFile}
 * (chat files, served from documents/chat/ and uploaded_file/): same form and reply.
 * <li>{@code POST app|api/upload_image_script.php}, form field {@code image_path} = Base64 image -> the stored name as
 * plain text, or {@code failed}.
 * </ul>
 * A body that is not multipart is taken whole as the file. A missing file answers {@code {"result":0,...}}.
 * <p>
 * Folders: each name lives in one group, reachable under every folder spelling of that group: display pictures under
 * display-picture, compressed-display-picture, display_picture, compressed_display_picture; images under content-file,
 * compressed-image, compressed-story, content_file, compressed_image_folder, compressed_story_folder; and so on
 * ({@link #GROUPS}).
 */
public class Media {
    /** Folder spelling -> group. */
    static final Map<String, String> GROUPS = new HashMap<>();

    static {
        String[][] g = {
            {"picture", "display-picture", "compressed-display-picture", "display_picture", "compressed_display_picture"},
            {"content", "content-file", "compressed-image", "compressed-story", "content_file", "compressed_image_folder",
                "compressed_story_folder"},
            {"video", "content-file-video", "content_file_video"},
            {"frame", "display-picture-frame", "display_picture_frame"},
            {"voice", "audio_file"},
            {"file", "documents/chat", "uploaded_file"},
            {"task", "rewarded-task/submission"},
            {"stickers", "stickers"},
            {"gift", "gift"},
        };
        for (String[] a : g) for (int i = 1; i < a.length; i++) GROUPS.put(a[i], a[0]);
    }

    private final Backend backend;
    private final Map<String, byte[]> files = new HashMap<>();
    private int counter;

    Media(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.open("upload/uploadVideo upload/uploadImage upload/uploadVoice upload/uploadFile", this::upload);
        backend.open("app/upload_image_script.php api/upload_image_script.php", r -> {
            try {
                String b64 = r.p("image_path").replaceFirst("^data:[^,]*,", "");
                byte[] data = Base64.getMimeDecoder().decode(b64);
                return data.length == 0 ? "failed" : store("content", ".jpg", data);
            } catch (IllegalArgumentException e) {
                return "failed";
            }
        });
    }

    private Object upload(Req r) {
        Req.Part part = r.files.get("myFile");
        if (part == null && !r.files.isEmpty()) part = r.files.values().iterator().next();
        if (part == null || part.data().length == 0) return Json.obj("result", 0, "message", "no file");
        String group = switch (r.key) {
            case "upload/uploadVideo" -> "video";
            case "upload/uploadVoice" -> "voice";
            case "upload/uploadFile" -> "file";
            default -> switch (r.p("type")) {
                case "display_picture" -> "picture";
                case "rewarded_task_proof" -> "task";
                default -> "content";
            };
        };
        String fn = part.fileName() == null ? "" : part.fileName();
        String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).replaceAll("[^.\\w]", "") : "";
        String name = store(group, ext, part.data());
        return group.equals("video") ? Json.obj("result", 1, "video_name", name, "file_name", name, "message", "ok")
                : Json.obj("result", 1, "file_name", name, "message", "ok");
    }

    /** Stores bytes under a new name in a group (or any folder spelling) and returns the name. */
    public synchronized String store(String groupOrFolder, String ext, byte[] data) {
        String name = System.currentTimeMillis() + "_" + (++counter) + ext;
        put(groupOrFolder, name, data);
        return name;
    }

    /** Puts a file under a given name (e.g. stickers, frames and gifts the store offers). */
    public synchronized void put(String groupOrFolder, String name, byte[] data) {
        files.put(GROUPS.getOrDefault(groupOrFolder, groupOrFolder) + "/" + name, data);
    }

    /** The bytes behind a media URL path ({@code [/bucket]/<folder>/<name>}), or null. */
    public synchronized byte[] get(String path) {
        if (path.contains(":")) return null; // a whole URL pasted after a folder names no file
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        if (s.length < 2) return null;
        String name = s[s.length - 1];
        if (s.length >= 3) {
            String g = GROUPS.get(s[s.length - 3] + "/" + s[s.length - 2]);
            if (g != null) return files.get(g + "/" + name);
        }
        String g = GROUPS.get(s[s.length - 2]);
        return g == null ? null : files.get(g + "/" + name);
    }

    synchronized void clear() {
        files.clear();
    }

    static String contentType(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        if (t == null && path.endsWith(".mp4")) t = "video/mp4";
        return t == null ? "application/octet-stream" : t;
    }
}
