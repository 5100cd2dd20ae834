/*
 * Checks FileTool.buildFileName: each of : / \ * ? " < > | becomes _ while dots stay, and a
 * 304-character name is cut to 200 characters with ".mp4" kept as its last four.
 */
package galteto.android.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileToolTest {

    @Test
    public void fileNamesLoseWhatFileSystemsRefuseAndKeepTheirExtension() {
        assertEquals("http___127.0.0.1_8000_a.mp4", FileTool.buildFileName("http://127.0.0.1:8000/a.mp4"));
        assertEquals("a_b_c_d_e_f_g_.mp3", FileTool.buildFileName("a\\b*c?d\"e<f>g|.mp3"));
        String longName = FileTool.buildFileName("x".repeat(300) + ".mp4");
        assertEquals(200, longName.length());
        assertEquals(".mp4", longName.substring(196));
    }
}
