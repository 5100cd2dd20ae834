/*
 * Base for receiving one typed result from a YTool run; a subclass can override onBackInner to
 * change how or where onBack is reached.
 */
package com.tormedor.downloader.videodownloadertool.logparse.callback;

import com.tormedor.downloader.videodownloadertool.common.YTool;

/**
 * A result from a YTool run. onBackInner is where the tool delivers it; by default it is handed
 * straight to onBack.
 */
public abstract class CallBackBase<E> {

    public void onBackInner(YTool ydlTool, E data) {
        onBack(ydlTool, data);
    }

    public abstract void onBack(YTool ydlTool, E data);
}
