/*
 * Tests the two checks that can hold a download back on the calling thread until the user acts:
 * the format-setting check and the licence check. The waiting helper runs a check on its own
 * thread and spins until that thread parks, and then the test releases it with the static
 * finishSetting or finishPayLicense. The format setting is shared static state, so backToDefault
 * restores video_best after every test.
 */
package brinovan.task.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingle;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingleBean;
import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import brinovan.task.VideoSetting;

@RunWith(RobolectricTestRunner.class)
public class VideoTaskCheckTest {

    @After
    public void backToDefault() {
        // Puts back video_best, because the first test leaves video_480 set and that would stop
        // later checks from waiting.
        VideoSetting.videoSetting.setting_VideoFormat = VideoSetting.VideoSettingFormat.video_best;
    }

    /**
     * A VideoInfo with a single format of the given size; every other field keeps its default.
     */
    static VideoInfo video(int width, int height) {
        VideoInfo info = new VideoInfo();
        VideoSingleBean.FormatsDTO format = new VideoSingleBean.FormatsDTO();
        format.width = width;
        format.height = height;
        info.formats = List.of(format);
        return info;
    }

    /**
     * Loops with no time limit until the thread is WAITING, so the test makes its choice only once
     * the check is actually blocked.
     */
    static Thread waiting(Runnable check) throws Exception {
        Thread thread = new Thread(check);
        thread.start();
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        return thread;
    }

    @Test
    public void settingCheckPassesSmallOrListedVideosAndWaitsForTheChoiceOnLargeOnes() throws Exception {
        new Dart();
        VideoTaskCheckSetting check = new VideoTaskCheckSetting();
        // A null info fails. 480x270 passes at once, and 1280x720 also passes because it carries
        // entries, which makes it a list.
        assertFalse(check.checkVideoSetting(null));
        assertTrue(check.checkVideoSetting(video(480, 270)));
        VideoInfo list = video(1280, 720);
        list.entries = List.of(new VideoSingle());
        assertTrue(check.checkVideoSetting(list));

        AtomicBoolean answer = new AtomicBoolean();
        // Under the default video_best, an 854x480 video blocks until a format is chosen and
        // finishSetting is called.
        Thread thread = waiting(() -> answer.set(check.checkVideoSetting(video(854, 480))));
        VideoSetting.setVideoSettingFormat(VideoSetting.VideoSettingFormat.video_480);
        VideoTaskCheckSetting.finishSetting();
        thread.join(5000);
        assertTrue(answer.get());
        // once a format is set, nothing waits
        assertTrue(check.checkVideoSetting(video(1920, 1080)));
    }

    @Test
    public void licenceCheckWaitsForThePayFlow() throws Exception {
        // showLicenseExpire blocks. The extra 100 ms sleep shows that it stays blocked until
        // finishPayLicense releases it.
        Thread thread = waiting(() -> new VideoTaskCheckLicense().showLicenseExpire(video(1920, 1080)));
        Thread.sleep(100);
        assertEquals(Thread.State.WAITING, thread.getState());
        VideoTaskCheckLicense.finishPayLicense();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
