/*
 * Plain data holder that passes a parsed video's display details, its video and audio choices and
 * any error type to the UI.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import java.util.List;

public class VideoInfoUI {
    public String thumbnail;
    public String title;
    public long duration;
    public String downloadUrl;
    public List<VideoFormatUI> videoFormatUIList;
    public List<VideoFormatUI> audioFormatUIList;
    public ErrorMsg.ErrorType errorType;
}
