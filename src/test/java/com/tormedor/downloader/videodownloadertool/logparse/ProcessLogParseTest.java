/*
 * Feeds ProcessLogParse single log lines, as a yt-dlp run would produce them, and checks the two
 * things it derives. Progress is measured from file sizes in the destination folder against the
 * total of the chosen formats, and errors are taken only from error-stream lines.
 */
package com.tormedor.downloader.videodownloadertool.logparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tormedor.downloader.videodownloadertool.logparse.bean.ErrorMsg;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoInfo;
import com.tormedor.downloader.videodownloadertool.logparse.bean.VideoSingleBean;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the log of a yt-dlp run tells the app.
 */
public class ProcessLogParseTest {

    /**
     * A format with just an id and an exact size; the other fields keep their defaults.
     */
    static VideoSingleBean.FormatsDTO format(String id, long filesize) {
        VideoSingleBean.FormatsDTO f = new VideoSingleBean.FormatsDTO();
        f.format_id = id;
        f.filesize = filesize;
        return f;
    }

    @Test
    public void progressIsTheDestinationFolderAgainstTheChosenFormats() throws Exception {
        List<Float> reported = new ArrayList<>();
        // The anonymous subclass records every progress value reported.
        ProcessLogParse parse = new ProcessLogParse("u") {
            @Override
            public void onProgress(float progress) {
                reported.add(progress);
            }
        };
        parse.videoInfo = new VideoInfo();
        parse.videoInfo.formats = List.of(format("0", 1000), format("1", 5000), format("2", 1000));
        // "0+2" selects formats 0 and 2, so allSize is 1000 + 1000 = 2000 and format 1's 5000 is
        // ignored.
        parse.onLog(ProcessHandler.LogType.logInfo, "[info] v: Downloading 1 format(s): 0+2");
        assertEquals(2000, parse.allSize);

        File dir = Files.createTempDirectory("part").toFile();
        parse.onLog(ProcessHandler.LogType.logInfo, "[download] Destination: " + dir + "/v.f0.mp4");
        assertEquals(dir + "/v.f0.mp4", parse.currDownDestination);
        // Progress comes from bytes on disk, not the percent in the line: 500 / 2000 gives 25.
        // Rewritten to 100 bytes, the figure is 5, below 25, so nothing is reported despite the
        // line saying 30%.
        Files.write(new File(dir, "v.f0.mp4").toPath(), new byte[500]);
        parse.onLog(ProcessHandler.LogType.logInfo, "[download]  25.0% of 2.00KiB at 1.00KiB/s ETA 00:01");
        Files.write(new File(dir, "v.f0.mp4").toPath(), new byte[100]);
        parse.onLog(ProcessHandler.LogType.logInfo, "[download]  30.0% of 2.00KiB at 1.00KiB/s ETA 00:01");
        // With 4100 bytes in the folder against 2000 the ratio passes 100, but the reported value
        // is capped at 98.
        Files.write(new File(dir, "v.f2.m4a").toPath(), new byte[4000]);
        parse.onLog(ProcessHandler.LogType.logInfo, "[download]  99.0% of 2.00KiB at 1.00KiB/s ETA 00:00");
        // never backwards, at most 98 until the run ends
        assertEquals(List.of(25f, 98f), reported);
    }

    @Test
    public void errorsAreReadFromTheErrorStreamOnly() {
        ProcessLogParse parse = new ProcessLogParse("u");
        // An ERROR line on the info stream is ignored.
        parse.onLog(ProcessHandler.LogType.logInfo, "ERROR: Unsupported URL: http://x/");
        assertNull(parse.errorMsg);
        parse.onLog(ProcessHandler.LogType.logError, "ERROR: Unsupported URL: http://x/");
        assertEquals(ErrorMsg.ErrorType.unsupported, parse.errorMsg.errorType);
        // A later error replaces the earlier one in errorMsg.
        parse.onLog(ProcessHandler.LogType.logError, "ERROR: [youtube] x: Sign in to confirm you're not a bot");
        assertEquals(ErrorMsg.ErrorType.needLogin, parse.errorMsg.errorType);
    }
}
