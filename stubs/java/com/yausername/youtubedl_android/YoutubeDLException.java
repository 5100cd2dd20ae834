/*
 * Stand-in for youtubedl-android's exception: what its calls throw when they fail.
 */
package com.yausername.youtubedl_android;

public class YoutubeDLException extends Exception {
    public YoutubeDLException(String message) {
        super(message);
    }
}
