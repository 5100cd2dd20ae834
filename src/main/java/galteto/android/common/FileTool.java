/*
 * File helpers for downloads and caches: safe names, a free-space check, recursive delete, and
 * whole-file write and read. Errors while writing are logged rather than thrown, so callers learn
 * of a failed write only from the file itself.
 */
package galteto.android.common;

import galteto.android.AppTool;
import galteto.android.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileTool {
    static final int maxNameLength = 200;
    /**
     * 50 MiB, which is 52428800 bytes.
     */
    static final long minFreeBytes = 50L * 1024 * 1024;

    /**
     * A name that every file system takes: path separators, reserved and control characters
     * become '_' and a long name is cut before its extension. "a/b:c.mp4" gives "a_b_c.mp4".
     */
    public static String buildFileName(String name) {
        // A null name becomes the text "null" through valueOf.
        String safe = String.valueOf(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        if (safe.length() > maxNameLength) {
            int dot = safe.lastIndexOf('.');
            // An extension is kept only when the dot is not first and the extension has at most 10
            // characters, the dot included. A 250-character name ending ".mp4" keeps its first 196
            // characters plus ".mp4".
            String ext = dot > 0 && safe.length() - dot <= 10 ? safe.substring(dot) : "";
            safe = safe.substring(0, maxNameLength - ext.length()) + ext;
        }
        return safe;
    }

    /**
     * True while the app's storage has room for a download.
     */
    public static boolean isDiskAvailable() {
        return AppTool.getApp().getFilesDir().getUsableSpace() > minFreeBytes;
    }

    public static void deleteDir(File dir) {
        // listFiles gives null for a plain file, so the recursion stops there and the file is just
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    public static void write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * The file under the app's cache folder dir; it is not created.
     */
    public static File createCacheFile(String dir, String name) {
        File folder = new File(AppTool.getApp().getCacheDir(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    public static String readAllString(InputStream inputStream) throws Exception {
        // The try closes the stream that was handed in.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are read, keeps a UTF-8 character that was split
            // across buffers intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
