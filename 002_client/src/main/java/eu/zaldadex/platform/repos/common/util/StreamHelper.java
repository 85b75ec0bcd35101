package eu.zaldadex.platform.repos.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Reads streams into strings.
 */
public class StreamHelper {

    /**
     * Reads the reader to its end and closes it. A null reader gives null.
     */
    public static String toString(Reader reader) {
        if (reader == null)
            return null;
        StringWriter writer = new StringWriter();
        char[] buffer = new char[4096];
        try {
            try {
                for (int n = reader.read(buffer); n != -1; n = reader.read(buffer))
                    writer.write(buffer, 0, n);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read stream", e);
        }
        return writer.toString();
    }
}
