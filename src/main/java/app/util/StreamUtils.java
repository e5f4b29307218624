/*
 * Copies character streams through a buffer and reads a whole InputStream into a String in a given
 * charset name.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class StreamUtils {
    public static long copy(Reader input, Writer output) throws IOException {
        // A new 4096-char buffer is made for each call.
        char[] buffer = new char[4096];
        return copyWithBuffer(input, output, buffer);
    }

    /**
     * Reads into the buffer until read returns -1 and writes only the count filled each time;
     * returns the total number of characters copied, which is 0 for empty input. Neither stream is
     * closed.
     */
    public static long copyWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {
        long totalCount = 0;
        int count = input.read(buffer);
        while (-1 != count) {
            output.write(buffer, 0, count);
            totalCount += count;
            count = input.read(buffer);
        }

        return totalCount;
    }

    public static String readToString(InputStream input, String encoding) throws IOException {
        // Closing the reader also closes the given InputStream. An unknown encoding name throws
        // UnsupportedEncodingException, which is an IOException.
        try (Reader reader = new InputStreamReader(input, encoding)) {
            try (StringWriter writer = new StringWriter()) {
                copy(reader, writer);
                return writer.toString();
            }
        }
    }
}
