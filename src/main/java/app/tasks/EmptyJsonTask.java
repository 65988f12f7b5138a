/*
 * Sets the payload's JSON to null on a background thread and returns null, so completion only
 * reaches the TaskListener.
 */
package app.tasks;

public class EmptyJsonTask extends JsonAsyncTask {

    public EmptyJsonTask(JsonPayload payload) {
        super(payload);
    }

    // Clears the payload's JSON
    @Override
    protected String doInBackground(Object... objects) {
        payload.setJson(null);
        return null;
    }
}
