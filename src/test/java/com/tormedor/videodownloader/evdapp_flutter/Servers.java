/*
 * Launches Python server scripts as child processes on free local ports, each at most once per
 * run, and hands out their base addresses. The account script's output goes to a temp log that
 * accountLog and code read back. start picks a port, launches the script, registers a shutdown
 * hook to kill it, then polls until the port accepts connections.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in servers of stubs/, each started once per run on a free port of 127.0.0.1.
 */
public class Servers {
    static String account;
    static String license;
    static File accountLog;

    /**
     * The synchronized null check lets all tests share one server; this address ends in "/", while
     * license's does not.
     */
    public static synchronized String account() throws Exception {
        if (account == null) {
            accountLog = File.createTempFile("account", ".log");
            account = "http://127.0.0.1:" + start("stubs/account_server.py", accountLog) + "/";
        }
        return account;
    }

    public static synchronized String license() throws Exception {
        if (license == null) {
            // Its log file is created but not kept in a field, so only the account log can be read
            // back.
            license = "http://127.0.0.1:" + start("stubs/license_server.py", File.createTempFile("license", ".log"));
        }
        return license;
    }

    /**
     * What the account server wrote: its requests with their headers, and the e-mail codes.
     */
    public static String accountLog() throws Exception {
        return Files.readString(accountLog.toPath());
    }

    /**
     * The last e-mail code sent to the address, read as its owner would read the mail.
     */
    public static String code(String email) throws Exception {
        // Every match is visited and the last one wins, so after several codes for one address the
        // newest is returned, or null if there are none. Pattern.quote keeps the dots of the
        // address literal.
        Matcher m = Pattern.compile("e-mail code for " + Pattern.quote(email) + " \\(.*\\): (\\d+)").matcher(accountLog());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    static int start(String script, File log) throws Exception {
        int port;
        // Binds port 0 to get a free port, then closes the socket so the script can bind that port
        // itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("python3", script, String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(log).start();
        // The hook kills the child on JVM exit, so the servers do not outlive the test run.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 100 times at 100 ms, about 10 s in all, and returns on the first successful
        // connect.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return port;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(script + " did not start");
    }
}
