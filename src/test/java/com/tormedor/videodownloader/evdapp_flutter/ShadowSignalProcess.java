/*
 * A Robolectric shadow for android.os.Process whose sendSignal runs the system kill command, so a
 * signal sent by app code reaches a real host process.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Android's part for signals, which Robolectric leaves out: the signal goes to the real process.
 * No pid of 0 or below is ever signalled.
 */
@Implements(Process.class)
public class ShadowSignalProcess extends ShadowProcess {

    @Implementation
    protected static void sendSignal(int pid, int signal) throws Exception {
        if (pid > 0) {
            new ProcessBuilder("kill", "-" + signal, String.valueOf(pid)).start().waitFor();
        }
    }
}
