/*
 * Tests VideoSetting against stored preferences and the yt-dlp arguments built from it. Saving a
 * format marks it as set, stores it under VIDEO_SETTING, selects it in the UI lists and sets the
 * sort and recode options. Audio-only media always takes audio_high. The setting lives in a
 * static, so each test resets it afterwards.
 */
package brinovan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandDefault;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingleBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galteto.android.common.MapDB;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingTest {

    @After
    public void backToDefault() {
        // Restores the static default so the next test does not start with the format set here.
        VideoSetting.videoSetting.setting_VideoFormat = VideoSetting.VideoSettingFormat.video_best;
    }

    /**
     * Titles of the selected entries, so the selection can be compared as a list.
     */
    static List<String> selected(List<VideoSetting.VideoConfigUiBean> list) {
        List<String> titles = new ArrayList<>();
        for (VideoSetting.VideoConfigUiBean bean : list) {
            if (bean.isSelect) {
                titles.add(bean.title);
            }
        }
        return titles;
    }

    @Test
    public void chosenFormatIsSavedMarkedAndDecidesTheCommand() {
        // Nothing has been saved at the start of the test.
        assertFalse(VideoSetting.hasSetFormat());
        VideoSetting.setVideoSettingFormat(VideoSetting.VideoSettingFormat.video_240);
        assertTrue(VideoSetting.hasSetFormat());
        assertEquals(VideoSetting.VideoSettingFormat.video_240,
                MapDB.loadObj(VideoSetting.VIDEO_SETTING, VideoSetting.class).setting_VideoFormat);
        // Only the chosen video entry is selected, and no audio entry.
        assertEquals(List.of("240P"), selected(VideoSetting.getVideoConfigList()));
        assertEquals(List.of(), selected(VideoSetting.getAudioConfigList()));
        String command = String.join(" ", new VideoTask("http://127.0.0.1/v.mp4").getCommand().toArray());
        // Passing the command as the message shows its full text on failure.
        assertTrue(command, command.contains("-S res:240,ext") && command.contains("--recode-video mp4"));
        // each size asks for at most its own height
        Map.of(VideoSetting.VideoSettingFormat.video_8k, "4320", VideoSetting.VideoSettingFormat.video_4k, "2160",
                VideoSetting.VideoSettingFormat.video_2k, "1440").forEach((format, height) -> {
            // Each format is checked directly through CommandDefault, with the title "t".
            String args = String.join(" ", CommandDefault.getCommandBySetting(format, "t", "http://127.0.0.1/v").toArray());
            assertTrue(args, args.contains("-S res:" + height + ",ext"));
        });
    }

    @Test
    public void audioSettingMakesMp3AndAudioOnlyMediaNeverTakesAVideoSetting() {
        String audio = String.join(" ", CommandDefault.getCommandBySetting(VideoSetting.VideoSettingFormat.audio_low, "t", "http://127.0.0.1/a").toArray());
        // audio_low must extract to mp3, end with an ascending bit-rate sort and name the file
        // from the title t.
        assertTrue(audio, audio.contains("-x --audio-format mp3") && audio.endsWith("-S +br") && audio.contains("t_F_10.mp3"));

        VideoTask task = new VideoTask("http://127.0.0.1/a.m4a");
        task.videoInfo = new VideoInfo();
        VideoSingleBean.FormatsDTO format = new VideoSingleBean.FormatsDTO();
        format.resolution = "audio only";
        task.videoInfo.formats = List.of(format);
        // A lone audio-only format outweighs the video_best default.
        assertEquals(VideoSetting.VideoSettingFormat.audio_high, VideoSetting.getSettingFormat(task));
    }
}
