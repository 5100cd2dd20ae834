/*
 * Stand-in for youtubedl-android, whose AAR carries Android-only python and yt-dlp builds. init
 * links the machine's Debian python3 and yt-dlp where ProcessEnvironment looks for the unpacked
 * ones: nativeLibraryDir/libpython.so, noBackupFilesDir/youtubedl-android/yt-dlp/yt-dlp, and
 * .../packages/python/usr (PYTHONHOME) to /usr. There is no update source here: the update fails,
 * as it does offline, and nothing is fetched.
 */
package com.yausername.youtubedl_android;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class YoutubeDL {
    private static final YoutubeDL INSTANCE = new YoutubeDL();

    /**
     * Only _NIGHTLY exists here; the library's UpdateChannel also offers _STABLE and others.
     */
    public enum UpdateChannel {
        _NIGHTLY
    }

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) throws IOException {
        File base = new File(appContext.getNoBackupFilesDir(), "youtubedl-android");
        link(new File(nativeLibraryDir(appContext), "libpython.so"), "/usr/bin/python3");
        link(new File(base, "packages/python/usr"), "/usr");
        link(new File(base, "yt-dlp/yt-dlp"), "/usr/bin/yt-dlp");
    }

    /**
     * The real one fetches a newer yt-dlp and fails when it can't be reached; here there is no
     * update source, so it fails as offline and the machine's package stays as it is.
     */
    public void updateYoutubeDL(Context appContext, UpdateChannel updateChannel) throws YoutubeDLException {
        throw new YoutubeDLException("youtubedl stand-in: no update source, yt-dlp stays the machine's");
    }

    /**
     * The folder of the app's native libraries; Robolectric installs none and leaves it null, so
     * it gets one as installing the app would.
     */
    public static File nativeLibraryDir(Context appContext) {
        ApplicationInfo info = appContext.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(appContext.getDataDir(), "lib").getAbsolutePath();
        }
        File dir = new File(info.nativeLibraryDir);
        dir.mkdirs();
        return dir;
    }

    public static void link(File link, String target) throws IOException {
        link.getParentFile().mkdirs();
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), new File(target).toPath());
    }
}
