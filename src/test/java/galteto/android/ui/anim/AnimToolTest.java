/*
 * Lays out a 40×40 source and a 20×20 target at margins 200, 300 in a test activity, then calls
 * AnimTool.paoWuXian and follows the copy it adds to the root view. Partway through, the copy must
 * be both faded and shrunk. Once the animation ends, the copy must be gone from the root, centred
 * on the target, at alpha 0.3.
 */
package galteto.android.ui.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimToolTest {

    @Test
    public void copyFliesToTheTargetCentreShrinkingAndFadingThenGoes() {
        Dart dart = new Dart();
        FrameLayout content = new FrameLayout(dart.activity);
        View src = new View(dart.activity);
        View target = new View(dart.activity);
        content.addView(src, new FrameLayout.LayoutParams(40, 40));
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(20, 20);
        at.leftMargin = 200;
        at.topMargin = 300;
        content.addView(target, at);
        dart.activity.setContentView(content);
        dart.pump(100);

        ViewGroup root = (ViewGroup) src.getRootView();
        int before = root.getChildCount();
        AnimTool.paoWuXian(src, target);
        // The copy is taken as the child at index before, that is, the one appended to the root.
        View copy = root.getChildAt(before);
        dart.pump(500);
        assertTrue(copy.getAlpha() < 1 && copy.getScaleX() < 1);
        dart.pump(800);

        assertEquals(before, root.getChildCount());
        int[] t = new int[2];
        target.getLocationInWindow(t);
        // The copy keeps the source's 40-pixel size, so its centre is getX()+20, while the
        // target's centre is its window position plus 10. The tolerance of 1 absorbs rounding.
        assertEquals(t[0] + 10, copy.getX() + 20, 1);
        assertEquals(t[1] + 10, copy.getY() + 20, 1);
        assertEquals(0.3f, copy.getAlpha(), 0.01);
    }
}
