// Stand-in for the app's backend: the scripts of part posts (../shared/jobs/posts.md), on the shared stores of Backend.
package backend;

import static backend.Json.obj;

final class PostsScripts {
    private PostsScripts() {}

    static void register(Backend b) {
    }
}
