/*
 * A platform Fragment base that inflates a subclass's layout and then calls initData, so a
 * subclass only gives a layout id and fills its views.
 */
package galteto.android.ui.parent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base: shows the layout that initShowContentId names and calls initData once it exists.
 */
public abstract class KKParentFragment extends Fragment {
    /**
     * The inflated layout.
     */
    public View parent;

    public abstract int initShowContentId();

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        parent = inflater.inflate(initShowContentId(), container, false);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so parent is already set when initData looks up views.
        initData();
    }
}
