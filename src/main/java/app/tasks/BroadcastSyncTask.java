/*
 * Unlike the change-checking task, this one neither compares nor writes the payload. It only
 * serialises json in the background and, on the main thread, calls onSynced with the text and
 * timestamp every time it runs.
 */
package app.tasks;

import java.util.HashSet;

import org.json.JSONObject;

import bus.Subscriber;
import registry.SubscriberRegistry;

// Publishes the JSON to every subscriber whose id is in the set.
public class BroadcastSyncTask extends UserSyncTask {

    public BroadcastSyncTask(JsonPayload payload, HashSet<String> userIds, JSONObject json, long timestamp) {
        super(payload, userIds, json, timestamp);
    }

    /**
     * With no registry instance nothing is sent; otherwise subscribers are matched by user id
     * against userIds.
     */
    private void dispatchResult(String jsonString){
        SubscriberRegistry registry = SubscriberRegistry.getInstance();
        if (registry != null){
            for (Subscriber subscriber : registry.getSubscribers()){
                if (userIds.contains(subscriber.getUserId())){
                    subscriber.getCallback().onSynced(jsonString, timestamp);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String jsonString) {
        // Subscribers are called before the base method notifies the TaskListener, so the listener
        // sees completion after delivery.
        dispatchResult(jsonString);
        super.onPostExecute(jsonString);
    }

    @Override
    protected String doInBackground(Object... objects) {
        return json.toString();
    }
}
