/*
 * Exports the web view's cookies for a URL into a cookie file that yt-dlp reads with --cookies,
 * written under the app cache and named by host.
 */
package galteto.android.ui.webview;

import android.net.Uri;
import android.webkit.CookieManager;

import galteto.android.common.FileTool;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class KKWebView {

    /**
     * Hands the cookies that the web view holds for a page to command-line downloaders.
     */
    public static class CookieTool {

        /**
         * Writes the cookies held for the url to a Netscape cookie file and returns its path; ""
         * when there are none.
         */
        public static String getCookieFilePath(String url) {
            String cookies = CookieManager.getInstance().getCookie(url);
            Uri uri = Uri.parse(url);
            if (cookies == null || cookies.isEmpty() || uri.getHost() == null) {
                return "";
            }
            // The secure column follows only the page scheme; every cookie gets the same host,
            // path "/" and expiry 0.
            String secure = "https".equals(uri.getScheme()) ? "TRUE" : "FALSE";
            StringBuilder sb = new StringBuilder("# Netscape HTTP Cookie File\n");
            // CookieManager gives text such as "a=1; b=2", and each pair becomes one tab-separated
            // line: host, FALSE, /, secure, 0, name, value.
            for (String cookie : cookies.split(";")) {
                int eq = cookie.indexOf('=');
                // A part with no '=' or with an empty name is skipped; a value may itself hold
                // '='.
                if (eq > 0) {
                    sb.append(uri.getHost()).append("\tFALSE\t/\t").append(secure).append("\t0\t")
                            .append(cookie.substring(0, eq).trim()).append('\t')
                            .append(cookie.substring(eq + 1).trim()).append('\n');
                }
            }
            // There is one file per host, overwritten on each call, so pages on one host share it.
            File file = FileTool.createCacheFile("cookies", FileTool.buildFileName(uri.getHost()) + ".txt");
            FileTool.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        }

        /**
         * The same file as yt-dlp options, led by a space; "" when there are no cookies.
         */
        public static String getCookieCommand(String url) {
            String path = getCookieFilePath(url);
            // The path is quoted so that a space in it survives the command line.
            return path.isEmpty() ? "" : " --cookies \"" + path + "\"";
        }
    }
}
