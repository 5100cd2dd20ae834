/*
 * Drives the channel's download methods against Media's local site and reads the results back as
 * JSON. task scans a task-list answer for the first entry with a given field value, error pulls
 * errorType out of an answer, and notes collects the format_note labels. Downloads finish
 * asynchronously, so tests wait on channel events or poll with timeouts before they read the
 * downloaded list.
 */
package data.flutterServer.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormedor.downloader.videodownloadertool.common.Platform;
import com.tormedor.downloader.videodownloadertool.logparse.bean.CommandDefault;
import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The download jobs through channel "test1", on media served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodDownloadTest {

    /**
     * Compares values as strings, so numeric fields match on their text form; returns null when no
     * entry matches, which the playlist test relies on while it polls.
     */
    static JsonObject task(Dart dart, String list, String key, String value) {
        for (JsonElement e : JsonParser.parseString((String) dart.call(list, null)).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.has(key) && t.get(key).getAsString().equals(value)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Throws if the answer is not a JSON object holding errorType, which fails the test.
     */
    static String error(Object info) {
        return JsonParser.parseString((String) info).getAsJsonObject().get("errorType").getAsString();
    }

    static List<String> notes(JsonObject info, String list) {
        List<String> notes = new ArrayList<>();
        for (JsonElement e : info.getAsJsonArray(list)) {
            notes.add(e.getAsJsonObject().get("format_note").getAsString());
        }
        return notes;
    }

    @Test
    public void loadVideoInfoGivesTitleDurationFormatsAndKeepsThemInCache() throws Exception {
        Dart dart = new Dart();
        // Media.url starts the site and gives the address of a file that is not there yet;
        // cached.html is a copy of page.html, so deleting it later leaves the page that other
        // tests use untouched.
        String url = Media.url("cached.html");
        Files.copy(new File(Media.dir, "page.html").toPath(), new File(Media.dir, "cached.html").toPath());
        String first = (String) dart.call("loadVideoInfo", url);
        JsonObject info = JsonParser.parseString(first).getAsJsonObject();
        assertEquals("Test clip", info.get("title").getAsString());
        assertEquals(3, info.get("duration").getAsInt());
        // The two video sizes are expected as 320p and then 240p, and the one audio track as
        // medium.
        assertEquals(List.of("320p", "240p"), notes(info, "videoFormatUIList"));
        assertEquals(List.of("medium"), notes(info, "audioFormatUIList"));

        // With the page gone from disk, an identical answer can only come from a cache keyed by
        // the URL.
        new File(Media.dir, "cached.html").delete();
        assertEquals(first, dart.call("loadVideoInfo", url));
    }

    @Test
    public void loadVideoInfoNamesTheError() throws Exception {
        Dart dart = new Dart();
        // A page without video yields unsupported, and a missing file, served as a 404, yields
        // unKnown.
        assertEquals("unsupported", error(dart.call("loadVideoInfo", Media.url("nothing.html"))));
        assertEquals("unKnown", error(dart.call("loadVideoInfo", Media.url("missing.html"))));
    }

    @Test
    public void addTaskDownloadsListsAndMarksRead() throws Exception {
        Dart dart = new Dart();
        String url = Media.url("a.mp4");
        // The second addTask for the same URL must not add a task: the loop counts entries with
        // this downLoadUrl, expects exactly one, and expects it to carry the first call's id.
        String id = JsonParser.parseString((String) dart.call("addTask", url)).getAsJsonObject().get("id").getAsString();
        dart.call("addTask", url);
        int same = 0;
        for (JsonElement e : JsonParser.parseString((String) dart.call("getVideoTaskListDownloading", null)).getAsJsonArray()) {
            same += e.getAsJsonObject().get("downLoadUrl").getAsString().equals(url) ? 1 : 0;
        }
        assertEquals(1, same);
        assertEquals(id, task(dart, "getVideoTaskListDownloading", "downLoadUrl", url).get("id").getAsString());

        // Waits up to 60 s for the state change; onTaskChange is then checked with 0 ms, so it
        // must already have been received.
        assertTrue(dart.waitFor("onTaskStateChange", 60000));
        assertTrue(dart.waitFor("onTaskChange", 0));
        JsonObject done = task(dart, "getVideoTaskListDownloaded", "id", id);
        assertEquals("downloadSuccess", done.get("downLoadState").getAsString());
        File file = new File(done.get("filePath").getAsString());
        // The file lands directly in Platform's download directory, not in a subdirectory.
        assertEquals(Platform.getDownLoadPath(), file.getParent());
        assertTrue(file.length() > 0);
        // New downloads start unread; setTaskRead takes a list of ids and sets the flag.
        assertFalse(done.get("isRead").getAsBoolean());

        dart.call("setTaskRead", List.of(id));
        assertTrue(task(dart, "getVideoTaskListDownloaded", "id", id).get("isRead").getAsBoolean());
    }

    @Test
    public void addTaskOfPlaylistMakesOneTaskPerEntry() throws Exception {
        Dart dart = new Dart();
        String feed = Media.url("feed.xml");
        dart.call("addTask", feed);
        // Polls for both child tasks in the downloaded list for up to 60 s, pumping 500 ms between
        // checks; the order in which they finish does not matter.
        long end = System.currentTimeMillis() + 60000;
        while (task(dart, "getVideoTaskListDownloaded", "downLoadUrl", Media.url("b.mp4")) == null
                || task(dart, "getVideoTaskListDownloaded", "downLoadUrl", Media.url("a.mp4")) == null) {
            assertTrue(System.currentTimeMillis() < end);
            dart.pump(500);
        }
        // Each child's parentUrl names the feed it came from, while the feed itself appears in
        // neither list.
        assertEquals(feed, task(dart, "getVideoTaskListDownloaded", "downLoadUrl", Media.url("b.mp4")).get("parentUrl").getAsString());
        assertEquals(null, task(dart, "getVideoTaskListDownloading", "downLoadUrl", feed));
        assertEquals(null, task(dart, "getVideoTaskListDownloaded", "downLoadUrl", feed));
        // the feed's task ended as split, not as a failed download, and its parse stays cached
        synchronized (dart.received) {
            // received is locked for the scan, so it is not iterated while entries are being
            // added.
            for (String line : dart.received) {
                assertFalse(line, line.startsWith("onTaskStateChange") && line.contains("\"downLoadUrl\":\"" + feed + "\""));
            }
        }
        assertFalse(CommandDefault.getInfoJson(feed).isEmpty());
    }

    @Test
    public void addTaskWithFormatGetsTheChosenVideoAndAudio() throws Exception {
        Dart dart = new Dart();
        String page = Media.url("page.html");
        // formatNote picks one of the labels that notes returned; 240p must give the 426x240
        // video.
        dart.call("addTaskWithFormat", Map.of("url", page, "title", "clip", "formatNote", "240p"));
        assertTrue(dart.waitFor("onTaskStateChange", 60000));
        JsonObject video = task(dart, "getVideoTaskListDownloaded", "formatNote", "240p");
        assertTrue(Media.probe(video.get("filePath").getAsString()).contains("426,240"));

        // Clearing received makes the next waitFor see only the audio task's event, not the
        // earlier video one.
        dart.received.clear();
        dart.call("addTaskWithFormat", Map.of("url", page, "title", "clip", "formatNote", "medium"));
        assertTrue(dart.waitFor("onTaskStateChange", 60000));
        JsonObject audio = task(dart, "getVideoTaskListDownloaded", "formatNote", "medium");
        // The audio label medium yields an .mp3 file whose stream ffprobe names mp3.
        assertTrue(audio.get("filePath").getAsString().endsWith(".mp3"));
        assertEquals("mp3", Media.probe(audio.get("filePath").getAsString()));
    }
}
