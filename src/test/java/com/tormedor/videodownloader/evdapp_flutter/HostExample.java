/*
 * Runs in the host role, one call at a time, for as long as the calls file keeps producing lines.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start: Android (Robolectric) launches the app, then this plays Dart. It reads
 * calls from the file that -Dcalls names, one a line: "method", "method JSON-arguments", or
 * "sleep N" to let the app work N seconds; each result is printed. Lines are taken as they come,
 * so the file may be a named pipe that is written while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Dart dart = new Dart();
        // A missing "calls" property makes this fail before the app is driven.
        BufferedReader calls = Files.newBufferedReader(Paths.get(System.getProperty("calls")));
        for (String line; (line = calls.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Everything after the first space is the argument JSON; a line without a space is a
            // call with no arguments.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? null : line.substring(space + 1).trim();
            if (method.equals("sleep")) {
                // "sleep N" pumps the looper for N × 1000 ms: "sleep 3" lets the app work for 3
                // seconds.
                dart.pump(Long.parseLong(json) * 1000);
                continue;
            }
            System.out.println("dart -> app: " + line);
            // The arguments are converted with Dart.fromJson into codec types, and call blocks
            // until the app answers.
            System.out.println("result: " + dart.call(method, json == null ? null : Dart.fromJson(json)));
        }
    }
}
