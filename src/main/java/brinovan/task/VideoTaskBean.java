/*
 * Holds a download task's stored fields, and fills in duration and size afterwards from the
 * downloaded file. Each instance draws its id in a field initializer from createId, whose counter
 * is kept in MapDB.
 */
package brinovan.task;

import galteto.android.common.MapDB;
import galteto.android.common.MediaTool;
import galteto.android.common.TimeTool;

import java.io.File;

public class VideoTaskBean {
    public final String id = createId();
    public String downLoadUrl;
    public String title;
    public String thumbnail;

    public float progress;
    public long size_curr_download, size_all;

    public String ext = ".mp4";
    private float duration;
    public String filePath;
    public String fileTemPath;
    public boolean isRead;

    /**
     * With nothing stored, the counter starts from the current millis mod 1000000; it is then
     * incremented and saved. synchronized keeps two instances created at the same time from
     * reading the same base.
     */
    public static synchronized String createId() {
        long idBase = MapDB.loadObjByDefault("id", Long.class, System.currentTimeMillis() % 1000000);
        idBase++;
        String id = idBase + "";
        MapDB.saveObj(true, "id", id);
        return id;
    }

    public void setSize_all(long size_all) {
        // Values below 2 are ignored, so an unknown size never replaces a known one.
        if (size_all < 2) {
            return;
        }
        this.size_all = size_all;
    }

    public float getDuration() {
        // Probes the file only while the duration is still 0; the value is kept in seconds, since
        // getDurationStr multiplies it by 1000.
        if (duration == 0 && filePath != null) {
            duration = MediaTool.getMediaInfo(filePath, true).duration / 1000;
        }
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Fills duration and size from the finished file when either is missing.
     */
    public void downloadEnd() {
        if (duration < 1) {
            getDuration();
        }
        if (filePath != null && size_all < 2) {
            setSize_all(new File(filePath).length());
        }
    }

    public String getFormatToShow() {
        return "format";
    }

    public String getFileExtStr() {
        // Upper-cased text after the last dot: "/a/v.mp4" gives "MP4"; a path with no dot gives
        // the whole path upper-cased.
        return filePath == null || filePath.length() <= 0 ? "" : filePath.substring(filePath.lastIndexOf(".") + 1).toUpperCase();
    }

    public String getDurationStr() {
        return TimeTool.getMediaTimeStr((long) (getDuration()) * 1000);
    }


    @Override
    public String toString() {
        return "VideoTaskBean{" +
                "id='" + id + '\'' +
                ", downLoadUrl='" + downLoadUrl + '\'' +
                ", title='" + title + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", progress=" + progress +
                ", size_curr_download=" + size_curr_download +
                ", size_all=" + size_all +
                ", mediaType='" + ext + '\'' +
                ", duration=" + duration +
                ", filePath='" + filePath + '\'' +
                ", fileTemPath='" + fileTemPath + '\'' +
                ", isRead=" + isRead +
                '}';
    }
}
