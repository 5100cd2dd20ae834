/*
 * Adapts parser callbacks to Android by posting each onBackInner delivery to the UI thread, where
 * subclasses receive it through onBack.
 */
package brinovan;

import com.tormedor.downloader.videodownloadertool.common.YTool;
import com.tormedor.downloader.videodownloadertool.logparse.callback.CallBackBase;

public abstract class CallBackBaseAndroid<E> extends CallBackBase<E> {

    @Override
    public void onBackInner(YTool ydlTool, E data) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBack(ydlTool, data);
            }
        });
    }

    @Override
    public abstract void onBack(YTool ydlTool, E data);


}
