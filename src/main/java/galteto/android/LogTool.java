/*
 * Writes debug messages and errors to the standard streams, which Android sends to logcat.
 */
package galteto.android;

/**
 * Console log: messages only in debuggable builds, errors always.
 */
public class LogTool {

    public static void s(Object... msgs) {
        // Nothing prints before AppTool.init, as isDebug is then false.
        if (!AppTool.isDebug()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // Each part is followed by two spaces: s("a", 1) prints "LogTool->a  1  ".
            sb.append(msg).append("  ");
        }
        System.out.println("LogTool->" + sb);
    }

    public static void e(Throwable e) {
        e.printStackTrace();
    }

    /**
     * An expected failure: one line, no stack trace.
     */
    public static void ex(Throwable e) {
        System.err.println("LogTool->" + e);
    }
}
