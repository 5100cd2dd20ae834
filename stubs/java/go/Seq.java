/*
 * Stand-in for gomobile's go.Seq: it loads libgojni, which here is the small C library built from
 * stubs/c/gojni.c in place of the Go activation library.
 */
package go;

public class Seq {
    static {
        System.loadLibrary("gojni");
    }

    public static void touch() {
    }
}
