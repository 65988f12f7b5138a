package app.util;

import android.content.Context;

/**
 * Builder over HttpRequest: a form POST that carries key_owner, session_key, user_id,
 * my_user_id, signature and time_stamp, with a one-day timeout and no retry, and calls its
 * listener at most once.
 */
public class JsonRequestBuilder {

    public interface ResponseListener extends HttpRequest.ResponseListener {
    }

    private final HttpRequest request;

    public JsonRequestBuilder(Context context) {
        request = new HttpRequest(context);
    }

    public static JsonRequestBuilder create(Context context) {
        return new JsonRequestBuilder(context);
    }

    public static JsonRequestBuilder with(Context context) {
        return new JsonRequestBuilder(context);
    }

    public JsonRequestBuilder setUrl(String url) {
        request.setUrl(url);
        return this;
    }

    public JsonRequestBuilder addParam(String key, String value) {
        request.addParam(key, value);
        return this;
    }

    public JsonRequestBuilder setListener(ResponseListener listener) {
        request.setListener(listener);
        return this;
    }

    public JsonRequestBuilder setResponseListener(ResponseListener listener) {
        return setListener(listener);
    }

    public JsonRequestBuilder withListener(ResponseListener listener) {
        return setListener(listener);
    }

    public void send() {
        request.send();
    }

    public void execute() {
        send();
    }
}
