package stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A source of bytes that hands its content to an output stream and reports how much it wrote.
 */
public interface StreamSource {

    int writeTo(OutputStream outputStream) throws IOException;
}
