/*
 * Implements DispatcherProvider by pairing a main-thread executor, which posts each task to a
 * Handler on the main looper, with a SerialExecutor wrapped around the given background executor.
 * The coroutine dispatcher is built from that same SerialExecutor, so coroutine work and direct
 * serial submissions go through one executor.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import app.executor.SerialExecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Provides dispatchers for UI / background work.
 */
public class MainDispatcher implements DispatcherProvider {

    // Main dispatcher / executor
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posting means a task runs on a later pass of the main loop, even when execute is called from
     * the main thread.
     */
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    // Serial background target
    private final SerialExecutor serialExecutor;
    private final CoroutineDispatcher dispatcher;

    public MainDispatcher(Executor backgroundExecutor) {
        this.serialExecutor = new SerialExecutor(backgroundExecutor);

        this.dispatcher = ExecutorsKt.from(this.serialExecutor);
    }

    //--- Main-thread APIs ----------------------------------------------//

    /**
     * Executor that always runs on the Android main/UI thread.
     */
    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    //--- Coroutine dispatcher ------------------------------------------//

    @Override
    public CoroutineDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    @Override
    public void runOnMainThread(Runnable task) {
        // Delegates to ThreadHelper, passing this provider.
        ThreadHelper.runOnMain(this, task);
    }
}
