/*
 * Checks how VideoFormat maps a size to a "p" bucket using the shorter side, how notes are made
 * for video and audio formats, and how getSize falls back from an exact size to an approximate one
 * to an estimate from bitrate. It also checks that getFormatVideoList keeps one video format per
 * bucket and adds the audio size to it.
 */
package com.tormedor.downloader.videodownloadertool.logparse.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * How formats are bucketed and named for Dart's format choice.
 */
public class VideoFormatTest {

    /**
     * Builds a format the way the tests need it: a width of 0 marks audio, with resolution "audio
     * only", and any other width gets "WxH".
     */
    static VideoSingleBean.FormatsDTO format(String id, int width, int height, long filesize, float tbr) {
        VideoSingleBean.FormatsDTO f = new VideoSingleBean.FormatsDTO();
        f.format_id = id;
        f.width = width;
        f.height = height;
        f.filesize = filesize;
        f.tbr = tbr;
        f.resolution = width == 0 ? "audio only" : width + "x" + height;
        return f;
    }

    @Test
    public void shorterSideIsBucketed() {
        // Portrait and landscape give the same bucket (720x1280 gives 720), and some buckets
        // differ from the raw height: 360 gives 320 and 144 gives 140.
        assertEquals(1080, VideoFormat.getP(1920, 1080));
        assertEquals(720, VideoFormat.getP(720, 1280));
        assertEquals(480, VideoFormat.getP(854, 480));
        assertEquals(320, VideoFormat.getP(640, 360));
        assertEquals(240, VideoFormat.getP(426, 240));
        assertEquals(140, VideoFormat.getP(256, 144));
        assertEquals(2160, VideoFormat.getP(3840, 2160));
        // With both sides set to widthNotUse, the result is 1080.
        assertEquals(1080, VideoFormat.getP(VideoFormat.widthNotUse, VideoFormat.widthNotUse));
    }

    @Test
    public void notesAreWhatAddTaskWithFormatTakes() {
        assertEquals("720p", format("v", 1280, 720, 0, 0).getFormat_note());
        // Audio notes follow tbr: 160 gives high, 96 medium, and 48 low.
        assertEquals("high", format("a", 0, 0, 0, 160).getFormat_note());
        assertEquals("medium", format("a", 0, 0, 0, 96).getFormat_note());
        assertEquals("low", format("a", 0, 0, 0, 48).getFormat_note());
    }

    @Test
    public void sizeIsExactThenApproximateThenEstimated() {
        VideoSingleBean.FormatsDTO f = format("v", 640, 360, 0, 512);
        // With no size given, the estimate is tbr × seconds × 128: 512 × 3 × 128 = 196608.
        // filesize_approx then wins over the estimate, and filesize wins over both.
        assertEquals(196608, f.getSize(3));
        f.filesize_approx = 5000;
        assertEquals(5000, f.getSize(3));
        f.filesize = 7000;
        assertEquals(7000, f.getSize(3));
    }

    @Test
    public void oneFormatPerBucketWithTheAudioBeside() {
        VideoSingle video = new VideoSingle();
        video.duration = 10;
        // v1 (360) and v2 (352) fall into the same 320 bucket, and v3 into 240. v1 has no size, so
        // v2 takes the bucket.
        video.formats = new ArrayList<>(List.of(format("a", 0, 0, 100, 96), format("v1", 640, 360, 0, 400),
                format("v2", 640, 352, 2000, 500), format("v3", 426, 240, 0, 200)));
        List<VideoFormat> list = VideoInfo.getFormatVideoList(video);
        assertEquals(2, list.size());
        // buckets sort as text: "240" before "320"; in a bucket the first format with a size wins
        assertEquals("v3", list.get(0).formatSrc.format_id);
        assertEquals("v2", list.get(1).formatSrc.format_id);
        // The 2000 bytes of v2 plus the 100 bytes of the audio format give 2100.
        assertEquals(2100, list.get(1).byteSze);
        assertEquals(1, VideoInfo.getFormatAudioList(video).size());
    }
}
