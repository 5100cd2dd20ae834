/*
 * Tests for null or zero length; a string of spaces is not empty.
 */
package galteto.android.common;

public class StringTool {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
