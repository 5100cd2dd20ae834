/*
 * Maps a local file path to a content URI through this app's FileProvider, for sharing with other
 * apps.
 */
package galteto.android.common;

import android.net.Uri;

import androidx.core.content.FileProvider;

import galteto.android.AppTool;

import java.io.File;

public class KKFileProvider extends FileProvider {
    public static Uri fileToUri(String path) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its configured paths cover the file.
        return FileProvider.getUriForFile(AppTool.getApp(), AppTool.getApp().getPackageName() + ".provider", new File(path));
    }
}
