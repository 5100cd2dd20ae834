/*
 * Runs the curved-flight animation from one view's centre to another's and logs when it ends.
 */
package galteto.android.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import galteto.android.LogTool;

public class AnimTool {
    /**
     * 从view的中心移动到destView的中心
     *
     * @param view
     * @param destView
     */
    public static void paoWuXian(View view, View destView) {
        // The listener is set after paoWuXian has posted the animation; it still fires because it
        // is read only when the animation ends.
        new AnimPaoWuXian().paoWuXian(view, destView).setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogTool.s("动画结束了");
            }
        });
    }


}
