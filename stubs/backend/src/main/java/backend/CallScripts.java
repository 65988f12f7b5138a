// Stand-in for the app's backend: call set-up scripts, which reach the other side only by push (PushReceiver reads
// content = incomingCall / rejectCall / cancelCall).
package backend;

import java.util.Map;

import static backend.Json.obj;

final class CallScripts {
    private CallScripts() {}

    static void register(Backend b) {
        // The caller (user_id) rings recipient_id.
        b.on("api/calling_script.php", r -> {
            User caller = r.user(), to = b.user(r.p("recipient_id"));
            if (caller == null || to == null) return obj("result", 0);
            b.push(to, Map.of("content", "incomingCall", "callerId", String.valueOf(caller.id),
                    "callerName", r.has("display_name") ? r.p("display_name") : caller.displayName,
                    "callerPicture", r.has("display_picture") ? r.p("display_picture") : caller.displayPicture,
                    "callType", r.p("call_type")));
            return obj("result", 1);
        });
        // Sent by the one who rejects (recipient_id) with user_id = the caller, who gets the push.
        b.open("app/calling_reject_script.php", r -> {
            User caller = b.user(r.p("user_id"));
            if (caller == null || !r.has("recipient_id")) return obj("result", 0);
            b.push(caller, Map.of("content", "rejectCall", "recipientId", r.p("recipient_id")));
            return obj("result", 1);
        });
        // The caller (user_id) hangs up before recipient_id answered: the ringing ends there.
        b.on("api/calling_cancel_script.php", r -> {
            User caller = r.user(), to = b.user(r.p("recipient_id"));
            if (caller == null || to == null) return obj("result", 0);
            b.push(to, Map.of("content", "cancelCall", "callerId", String.valueOf(caller.id)));
            return obj("result", 1);
        });
    }
}
