/*
 * Base for background tasks that act on a shared JsonPayload and produce a String result.
 * Subclasses do their work in doInBackground. On the main thread, onPostExecute passes the task
 * itself to an optional TaskListener.
 */
package app.tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonAsyncTask extends AsyncTask<Object, Void, String> {
    protected final JsonPayload payload;
    private TaskListener listener;

    public JsonAsyncTask(JsonPayload payload){
        this.payload = payload;
    }

    @Override
    protected void onPostExecute(String s) {
        if (listener != null){
            listener.onTaskComplete(this);
        }
    }

    /**
     * Runs on the caller's pool rather than AsyncTask's default executor; as with any AsyncTask,
     * each instance can be executed only once.
     */
    public void execute(ThreadPoolExecutor executor){
        executeOnExecutor(executor);
    }

    /**
     * Must be set before the task finishes, or its completion is not reported; null turns
     * reporting off.
     */
    public void setListener(TaskListener listener){
        this.listener = listener;
    }

    public interface JsonPayload{
        void setJson(JSONObject json);
        JSONObject getJson();
    }

    public interface TaskListener{
        void onTaskComplete(JsonAsyncTask task);
    }
}
