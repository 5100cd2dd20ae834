package com.tormedor.videodownloader.evdapp_flutter;

import static org.junit.Assert.assertEquals;

import com.tormedor.downloader.videodownloadertool.common.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndAnswersThroughChannel() {
        Dart dart = new Dart();
        assertEquals(Platform.getDownLoadPath(), dart.call("getDownloadPath", null));
    }
}
