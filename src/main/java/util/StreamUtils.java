/*
 * Reads an InputStream fully into a String.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * Reads the whole stream as text and closes it.
     */
    public static String readString(InputStream input, String charset) throws IOException {
        // Try-with-resources closes the stream even when a read throws.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding waits until all bytes are in, so a multibyte character split across two
            // reads still decodes whole.
            return out.toString(charset);
        }
    }
}
