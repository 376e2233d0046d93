/*
 * Reads the whole file into memory at once and decodes it as UTF-8; a missing or unreadable file
 * throws IOException.
 */
package com.drabedex.android.guli.proguard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers. */
public class FileUtil {
    /** The whole text of a UTF-8 file. */
    public static String readText(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
