/*
 * Defines a request's lifecycle: begin, pause and clear, status queries, and an equivalence check
 * against another request.
 */
package app.image;

public interface Request2 {
    void clear();

    void pause();

    boolean isRunning();

    void begin();

    boolean isComplete();

    boolean isResourceSet();

    boolean isCancelled();

    boolean isEquivalentTo(Request2 request2);
}
