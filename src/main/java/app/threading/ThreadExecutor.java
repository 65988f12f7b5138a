/*
 * An Executor that can also report whether the caller is on the main thread.
 */
package app.threading;

import java.util.concurrent.Executor;

public interface ThreadExecutor extends Executor {
    boolean isMainThread();
}
