package com.daltetec.sestyc.Activities.AnonymousChat;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's place in one anonymous room, for as long as the room screen lives. stop() tells the
 * server the user left, so the other members get an "anonymousMemberLeft" push and the seat is
 * free again. It is sent once; later calls do nothing.
 */
public class RoomService {

    private final Context context;
    private final String roomId;
    private final SessionManager session;
    private boolean stopped = false;

    public RoomService(Context context, String roomId) {
        this.context = context.getApplicationContext();
        this.roomId = roomId;
        this.session = new SessionManager(context);
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        Volley.newRequestQueue(context)
                .add(new StringRequest(Request.Method.POST, "https://chat.example/api/anonymous_leave_room.php",
                        response -> Log.e("anonymous_", response),
                        error -> {}) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", session.getUserId());
                        params.put("session_key", session.getSessionKey());
                        params.put("user_id", session.getUserId());
                        params.put("room_id", roomId);
                        return params;
                    }
                });
    }
}
