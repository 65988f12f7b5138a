/*
 * Static entry points that create sinks and sources from files, streams and sockets. Every method
 * passes its arguments unchanged to IoKt__IoKt or IoJvmKt and returns that helper's result.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IoKt {
    public static final Sink blackholeSink() {
        return IoKt__IoKt.blackholeSink();
    }

    public static final BufferedSink toBufferedSink(Sink buffer) {
        return IoKt__IoKt.toBufferedSink(buffer);
    }

    public static final BufferedSource toBufferedSource(Source buffer) {
        return IoKt__IoKt.toBufferedSource(buffer);
    }

    /**
     * Returns the helper's verdict on the given AssertionError without examining it here.
     */
    public static final boolean isAssertionError(AssertionError isAssertionError) {
        return IoJvmKt.isAssertionError(isAssertionError);
    }

    /**
     * Declares FileNotFoundException, which the helper may raise when opening the file.
     */
    public static final Sink sinkFile(File file) throws FileNotFoundException {
        return IoJvmKt.sinkFile(file);
    }

    /**
     * The mask and marker are passed through exactly as given, together with the file and the
     * append flag.
     */
    public static Sink sinkFileAppend$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return IoJvmKt.sinkFileAppend$default(file, append, mask, marker);
    }

    public static final Sink sinkFileAppend(File file, boolean append) throws FileNotFoundException {
        return IoJvmKt.sinkFileAppend(file, append);
    }

    public static final Sink sinkStream(OutputStream sink) {
        return IoJvmKt.sinkStream(sink);
    }

    /**
     * Declares IOException, which the helper may raise when using the socket's stream.
     */
    public static final Sink sinkSocket(Socket sink) throws IOException {
        return IoJvmKt.sinkSocket(sink);
    }

    /**
     * Reading counterpart of sinkFile, with the same exception.
     */
    public static final Source sourceFile(File source) throws FileNotFoundException {
        return IoJvmKt.sourceFile(source);
    }

    public static final Source sourceStream(InputStream source) {
        return IoJvmKt.sourceStream(source);
    }

    public static final Source sourceSocket(Socket source) throws IOException {
        return IoJvmKt.sourceSocket(source);
    }
}
