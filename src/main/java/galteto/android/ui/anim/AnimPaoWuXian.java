/*
 * Animates a bitmap copy of one view along a quadratic curve from that view's position to the
 * centre of another view, fading and shrinking it on the way. paoWuXian records window positions
 * and sizes, computes the start and end points, adds the copy to the source's root view and posts
 * the animation. The copy is removed when the animation ends, and an optional listener is then
 * notified.
 */
package galteto.android.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import galteto.android.CommonTool;
import galteto.android.LogTool;

public class AnimPaoWuXian {
    View src;
    View target;
    AnimatorListenerAdapter animatorListenerAdapter;


    /**
     * Window coordinates from getLocationInWindow, used directly as X and Y inside the root view.
     */
    int[] locationSrc = new int[2];
    int[] locationTarget = new int[2];

    int animW;
    int animH;
    float startX;
    float startY;

    float endX;
    float endY;
    View animView;

    /**
     * Distance that the curve's control point sits above the lower of the two endpoints, taken
     * from CommonTool.dip2px(200).
     */
    int maxHigh = CommonTool.dip2px(200);

    public AnimPaoWuXian paoWuXian(View src, View target) {
        this.src = src;
        this.target = target;
        src.getLocationInWindow(locationSrc);
        target.getLocationInWindow(locationTarget);
        animW = src.getWidth();
        animH = src.getHeight();
        initStartEndPoint();
        initAnimView();
        startAnim();
        return this;
    }

    public void initAnimView() {
        ImageView animView = new ImageView(src.getContext());
        src.buildDrawingCache();
        // The copy shows the source's drawing cache, so it matches how the source looked when
        // paoWuXian ran.
        animView.setImageBitmap(src.getDrawingCache());
        this.animView = animView;
        animView.setX(startX);
        animView.setY(startY);
        getRootView().addView(animView, animW, animH);
    }

    public ViewGroup getRootView() {
        return (ViewGroup) src.getRootView();
    }

    public void initStartEndPoint() {
        float endX0 = locationTarget[0] + target.getWidth() / 2;
        float endY0 = locationTarget[1] + target.getHeight() / 2;

        // Centres the copy on the target; for example, a target at (300, 800) sized 100x60 with an
        // 80x40 copy gives an end point of (310, 810).
        float realEndX = endX0 - animW / 2;
        float realEndY = endY0 - animH / 2;
        // Because the copy has the source's size, this reduces to the source's own position, so
        // the flight starts exactly over the source.
        float startX = locationSrc[0] + src.getWidth() / 2 - animW / 2;
        float startY = locationSrc[1] + src.getHeight() / 2 - animH / 2;

        this.startX = startX;
        this.startY = startY;

        this.endX = realEndX;
        this.endY = realEndY;

    }

    public void startAnim() {
        src.postDelayed(new Runnable() {
            @Override
            public void run() {
                Path path = new Path();
                path.moveTo(startX, startY);
                // 上升制高点
                // 贝塞尔曲线中间过程的点的坐标
                float p1X = (startX + endX) / 2;
                // Equals max(endY, startY) - maxHigh, which puts the control point maxHigh above
                // whichever endpoint is lower on screen; for example, startY 1000, endY 400 and
                // maxHigh 600 give 400.
                float p1Y = Math.max(endY - maxHigh, startY - maxHigh);
                path.quadTo(p1X, p1Y, endX, endY);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                // Animates the distance along the path rather than the time fraction, so with the
                // linear interpolator the copy moves at constant speed over 1000 ms.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
                valueAnimator.setDuration(1000);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float) valueAnimator.getAnimatedValue();
                        float[] pos = new float[2];
                        pathMeasure.getPosTan(value, pos, null);

                        LogTool.s(valueAnimator.getAnimatedFraction() + "  " + pos[0] + "  " + pos[1]);
                        animView.setX(pos[0]);
                        animView.setY(pos[1]);

                        //animate the scaling and alpha
                        float scaleAlpha = 1 - valueAnimator.getAnimatedFraction();
                        // A fraction of 0.5 gives 0.5, and a fraction of 0.8 would give 0.2, which
                        // is raised to 0.3, so the copy never fades or shrinks below 30 percent.
                        if (scaleAlpha < 0.3) {
                            scaleAlpha = 0.3f;
                        }

                        animView.setAlpha(scaleAlpha);
                        animView.setScaleX(scaleAlpha);
                        animView.setScaleY(scaleAlpha);
                    }
                });

                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The copy is removed before the caller's listener runs.
                        getRootView().removeView(animView);
                        if (animatorListenerAdapter != null) {
                            animatorListenerAdapter.onAnimationEnd(animation);
                        }
                    }
                });

                valueAnimator.start();
            }
        }, 0);

    }

    public AnimPaoWuXian setAnimatorListenerAdapter(AnimatorListenerAdapter animatorListenerAdapter) {
        this.animatorListenerAdapter = animatorListenerAdapter;
        return this;
    }
}
