/*
 * Small wrappers over java.nio.file that read or write a whole file as text in a named charset.
 */
package files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {
    public static String readFileToString(File file, String charset) throws IOException {
        // The whole file is loaded into memory before decoding.
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * Replaces the file's contents.
     */
    public static void writeFile(File file, String data, String charset) throws IOException {
        // Files.write with default options creates the file or truncates an existing one.
        Files.write(file.toPath(), data.getBytes(charset));
    }

    /**
     * Creates the file and its folders, then writes it.
     */
    public static void writeNewFile(File file, String data, String charset) throws IOException {
        // Needs a parent in the path; createDirectories does nothing if the folders exist.
        Files.createDirectories(file.getParentFile().toPath());
        writeFile(file, data, charset);
    }
}
