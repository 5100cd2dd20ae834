/*
 * Reads duration, width and height of a local or remote video with MediaMetadataRetriever and
 * returns them in a MediaInfo. For http paths it also opens a second connection only to read the
 * content length. Any failure gives a MediaInfo with fields left at zero, and the retriever is
 * released on every return path.
 */
package galteto.android.common;

import android.media.MediaMetadataRetriever;

import galteto.android.LogTool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MediaTool {

    /**
     * @param path        视频绝对路径，或者 http 外链
     * @param isLocalFile 为 true 时不带请求头直接读取
     * @return 媒体信息（时长单位为毫秒）
     */
    public static MediaInfo getMediaInfo(String path, boolean isLocalFile) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // A remote source is read with a fixed User-Agent header. A null path falls to the
            // else branch.
            if (path != null && !isLocalFile) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mmr.setDataSource(path, headers);
            } else {
                mmr.setDataSource(path);
            }

            MediaInfo info = new MediaInfo();
            // 时长
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // Duration is in milliseconds, e.g. "12500" becomes 12500, which is 12.5 s. A
                // non-numeric value throws here, and the outer catch then returns an empty
                // MediaInfo.
                info.duration = Integer.valueOf(duration);
            }
            // 宽度
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (width != null) {
                info.width = Integer.valueOf(width);
            }
            // 高度
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (height != null) {
                info.height = Integer.valueOf(height);
            }
            // 文件大小
            if (path.startsWith("http")) {
                try {
                    //获得连接
                    URL httpUrl = new URL(path);
                    URLConnection conn = httpUrl.openConnection();
                    //获取内容大小
                    info.fileSize = conn.getContentLength();
                    ((HttpURLConnection) conn).disconnect();
                } catch (Exception e) {
                    LogTool.e(e);
                }
            }
            return info;
        } catch (Exception e) {
            LogTool.e(e);
            // Every field stays at zero here.
            return new MediaInfo();
        } finally {
            try {
                // Runs after both returns, so the native retriever is freed whether reading
                // succeeded or not.
                mmr.release();
            } catch (IOException ignored) {
            }
        }
    }

    // Fields left unread stay at zero.
    public static class MediaInfo {
        public int duration;
        public int width;
        public int height;
        public long fileSize;
    }
}
