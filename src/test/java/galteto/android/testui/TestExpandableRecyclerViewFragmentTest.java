/*
 * Adds TestExpandableRecyclerViewFragment to a test activity and checks its list. There are 10
 * group rows at first; a click on row 0 expands that group to 20 rows, and a second click
 * collapses it back to 10. The colour checks tell rows apart by background. Rows 1 to 10 are the
 * first group's ten children, and row 11 is the next group, so rows 1 and 10 match each other and
 * rows 0 and 11 match each other.
 */
package galteto.android.testui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.kkutils.R;

@RunWith(RobolectricTestRunner.class)
public class TestExpandableRecyclerViewFragmentTest {

    /**
     * Reads a row's background colour. It throws if the row is not laid out or its background is
     * not a ColorDrawable.
     */
    static int colour(RecyclerView list, int position) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void groupsListAndAClickShowsThenHidesTheirChildren() {
        Dart dart = new Dart();
        TestExpandableRecyclerViewFragment fragment = new TestExpandableRecyclerViewFragment();
        dart.activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        dart.pump(100);
        RecyclerView list = fragment.parent.findViewById(R.id.recycleView_test);
        assertEquals(10, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dart.pump(500);
        assertEquals(20, list.getAdapter().getItemCount());
        assertNotEquals(colour(list, 0), colour(list, 1));
        assertEquals(colour(list, 1), colour(list, 10));
        assertEquals(colour(list, 0), colour(list, 11));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dart.pump(500);
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
