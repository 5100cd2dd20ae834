/*
 * Turns VideoFormat objects into display rows that carry a note and a byte size, keeping one row
 * per format note and ordering the rows by size, largest first.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import galteto.java.CollectionsTool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFormatUI {
    public String format_note;
    private String format_id;
    public long fileSize;

    public static List<VideoFormatUI> getListByFormat(List<VideoFormat> formatVideoList) {
        HashMap<String, VideoFormatUI> map = new HashMap<>();
        ArrayList<VideoFormatUI> listRes = new ArrayList<>();

        for (VideoFormat videoFormat : formatVideoList) {
            VideoFormatUI videoFormatUI = new VideoFormatUI();
            videoFormatUI.fileSize = videoFormat.byteSze;
            videoFormatUI.format_note = videoFormat.formatSrc.getFormat_note();
            videoFormatUI.format_id = videoFormat.formatSrc.format_id;
            // A repeated note replaces the earlier row, so among formats with the same note the
            // later one in the input wins.
            map.put(videoFormatUI.format_note, videoFormatUI);
        }

        for (Map.Entry<String, VideoFormatUI> entry : map.entrySet()) {
            listRes.add(entry.getValue());
        }

        CollectionsTool.sort(listRes, new Comparator<VideoFormatUI>() {
            @Override
            public int compare(VideoFormatUI o1, VideoFormatUI o2) {
                // The arguments are reversed so larger sizes come first.
                return Double.compare(o2.fileSize,o1.fileSize);
            }
        });

        return listRes;
    }

    @Override
    public String toString() {
        return "VideoFormatUI{" +
                ", format_note='" + format_note + '\'' +
                ", filesize=" + fileSize +
                '}';
    }
}
