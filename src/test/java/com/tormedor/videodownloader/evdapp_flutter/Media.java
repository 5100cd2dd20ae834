package com.tormedor.videodownloader.evdapp_flutter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video site on 127.0.0.1: media that ffmpeg makes once per run, served over HTTP. a.mp4, b.mp4,
 * cookie.mp4 and slow.mp4 (sent slowly while slow is set) are direct links; page.html is a video page (JSON-LD) over a DASH stream with two video
 * sizes (426x240, 640x360) and one audio track; feed.xml is an RSS playlist of a.mp4 and b.mp4;
 * nothing.html holds no video.
 */
public class Media {
    /**
     * write and ffmpeg resolve names against this, so both need url to have run first.
     */
    public static File dir;
    public static String url;
    /**
     * The Cookie header of every request, "" when none.
     */
    public static final List<String> cookies = new CopyOnWriteArrayList<>();
    /**
     * While true, files named slow* are sent at 5 KiB/s.
     */
    public static volatile boolean slow = true;

    /**
     * Synchronized, so concurrent first calls build the media and server only once; later calls
     * just append name and never check that the file exists.
     */
    public static synchronized String url(String name) throws Exception {
        if (url == null) {
            dir = Files.createTempDirectory("media").toFile();
            // a.mp4 is 3 s of 320x240 test video at 25 fps with a 440 Hz tone; -shortest ends the
            // file at the shorter stream.
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                    "-t", "3", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "a.mp4");
            // The copies are byte-identical to a.mp4, and only their names differ, so the handler
            // can throttle slow* and tests can tell the requests apart.
            for (String copy : List.of("b.mp4", "slow.mp4", "cookie.mp4")) {
                Files.copy(new File(dir, "a.mp4").toPath(), new File(dir, copy).toPath());
            }
            // Maps the same source twice, once at 426x240/200k and once at 640x360/500k, plus 96k
            // AAC, into d.mpd and its segments, with video and audio in separate adaptation sets.
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x360:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                    "-t", "3", "-map", "0:v", "-map", "0:v", "-map", "1:a", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-s:v:0", "426x240", "-s:v:1", "640x360", "-b:v:0", "200k", "-b:v:1", "500k", "-c:a", "aac", "-b:a", "96k",
                    "-f", "dash", "-adaptation_sets", "id=0,streams=v id=1,streams=a", "d.mpd");
            // Port 0 lets the system pick a free port, and url must be known before the pages
            // below are written, because they embed absolute links.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            write("page.html", "<html><head><title>Page</title><script type=\"application/ld+json\">"
                    + "{\"@context\":\"https://schema.org\",\"@type\":\"VideoObject\",\"name\":\"Test clip\","
                    + "\"duration\":\"PT3S\",\"contentUrl\":\"" + url + "d.mpd\",\"thumbnailUrl\":\"" + url + "t.png\"}"
                    + "</script></head><body></body></html>");
            write("feed.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title><link>" + url + "</link>"
                    + "<item><title>One</title><enclosure url=\"" + url + "a.mp4\" type=\"video/mp4\" length=\"1\"/></item>"
                    + "<item><title>Two</title><enclosure url=\"" + url + "b.mp4\" type=\"video/mp4\" length=\"1\"/></item>"
                    + "</channel></rss>");
            write("nothing.html", "<html><head><title>Nothing</title></head><body>no video here</body></html>");
            server.createContext("/", exchange -> {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                cookies.add(cookie == null ? "" : cookie);
                // The request path without its leading slash names a file in dir; a missing file
                // gets a 404 with the body "not found".
                File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
                // The greedy pattern strips everything through the last dot, so "d.mpd" gives
                // "mpd"; a name without a dot keeps its whole name and falls through to
                // application/octet-stream.
                String type = file.getName().replaceAll(".*\\.", "");
                exchange.getResponseHeaders().add("Content-Type", type.equals("mp4") ? "video/mp4" : type.equals("mpd")
                        ? "application/dash+xml" : type.equals("html") ? "text/html" : "application/octet-stream");
                // A positive length sets Content-Length; an empty file would give 0, which
                // HttpServer treats as chunked.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    // Writes 1 KiB at a time and flushes after each chunk; for slow* while slow is
                    // set, each chunk is followed by 200 ms, so a 100 KiB file takes about 20 s.
                    for (int i = 0; i < body.length; i += 1024) {
                        out.write(body, i, Math.min(1024, body.length - i));
                        out.flush();
                        // slow is read again for every chunk, so clearing it mid-transfer sends
                        // the rest at full speed.
                        sleep(file.getName().startsWith("slow") && slow ? 200 : 0);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            });
            server.start();
        }
        return url + name;
    }

    /**
     * Wraps InterruptedException as unchecked so the handler lambda can call it; sleep(0) returns
     * at once.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Overwrites any file of that name, encoding text in the platform default charset.
     */
    public static void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    static void ffmpeg(String... args) throws Exception {
        // -y lets ffmpeg overwrite its outputs and -loglevel error cuts its output down, which
        // inheritIO sends to this process's own streams.
        ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y");
        pb.command().addAll(List.of(args));
        Process p = pb.directory(dir).inheritIO().start();
        // A nonzero exit aborts setup, with the arguments in the message.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + List.of(args));
        }
    }

    /**
     * "WIDTHxHEIGHT codec" of the first stream of a file, by ffprobe.
     */
    public static String probe(String path) throws Exception {
        // csv=p=0 prints the chosen fields comma-separated with no section prefix;
        // MethodDownloadTest matches substrings such as "426,240", and for audio the bare "mp3".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height,codec_name",
                "-of", "csv=p=0", path).start();
        // stdout is read to its end before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }
}
