package stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream that can write all of its remaining bytes to an output stream in one call.
 */
public interface WritableStream {

    /**
     * Writes every remaining byte to outputStream; returns how many were written.
     */
    int writeTo(OutputStream outputStream) throws IOException;
}
