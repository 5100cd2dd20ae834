/*
 * Stand-in for youtubedl-android's ffmpeg package: init links the machine's Debian ffmpeg as
 * nativeLibraryDir/libffmpeg.so, where ProcessEnvironment looks for it.
 */
package com.yausername.ffmpeg;

import android.content.Context;

import com.yausername.youtubedl_android.YoutubeDL;

import java.io.File;
import java.io.IOException;

public class FFmpeg {
    private static final FFmpeg INSTANCE = new FFmpeg();

    public static FFmpeg getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) throws IOException {
        YoutubeDL.link(new File(YoutubeDL.nativeLibraryDir(appContext), "libffmpeg.so"), "/usr/bin/ffmpeg");
    }
}
