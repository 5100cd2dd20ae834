/*
 * Declares static native entry points that take machine ID, request, licence, time and signature
 * strings. The static initializer calls Seq.touch() before _init(), so the native bridge loads
 * before any native method runs.
 */
package com.tormedor.activation;

import go.Seq;

public abstract class Activation {
    private Activation() {
    }

    public static native void initMachineID(String machineID);

    public static native String sync(String activeRequest);

    public static native String active(String licence, long time, String base64Sign);

    public static native String getLicenseInfo(String licence);


    /**
     * Has an empty body; calling it forces the class to initialize, which runs the static native
     * setup.
     */
    public static void touch() {
    }

    private static native void _init();

    static {
        Seq.touch();
        _init();
    }
}
