// Stand-in for the app's backend: the scripts of part notifications (../shared/jobs/notifications.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class NotificationsScripts {
    private NotificationsScripts() {}

    static void register(Backend b) {
    }
}
