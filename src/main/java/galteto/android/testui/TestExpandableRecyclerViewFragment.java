/*
 * Shows a demo expandable list. When the fragment's data is initialised, it builds a tree of 10
 * groups with 10 children each and hands it to an ExpandableRecyclerView through an anonymous
 * ExpandableAdapter. The adapter takes its counts from the tree and inflates the group and child
 * layouts, but its bind callbacks are empty, so rows show only their layouts' static content.
 */
package galteto.android.testui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galteto.android.AppTool;
import galteto.android.ui.parent.KKParentFragment;

import java.util.ArrayList;
import java.util.List;

import pokercc.android.expandablerecyclerview.ExpandableAdapter;
import pokercc.android.expandablerecyclerview.ExpandableRecyclerView;

import utils.kkutils.R;

public class TestExpandableRecyclerViewFragment extends KKParentFragment {
    @Override
    public int initShowContentId() {
        return R.layout.test;
    }

    public void init() {
        // The layout returned by initShowContentId must contain recycleView_test; the view is
        // looked up in the inherited parent view.
        ExpandableRecyclerView recycleView = this.parent.findViewById(R.id.recycleView_test);

        Data data = new Data("root");
        for (int i = 0; i < 10; i++) {
            // Group names run from "0" to "9" and child names take the form "2 = 5"; the names are
            // not displayed because nothing binds them.
            Data group = new Data("" + i);
            data.child.add(group);
            for (int j = 0; j < 10; j++) {
                Data child = new Data(i + " = " + j);
                group.child.add(child);
            }
        }
        recycleView.setLayoutManager(new LinearLayoutManager(AppTool.currActivity));

        recycleView.setAdapter(new ExpandableAdapter() {
            @Override
            protected ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
                // Inflating against the parent with attachToRoot false applies the RecyclerView's
                // layout parameters and leaves attaching the view to the RecyclerView.
                View v = AppTool.currActivity.getLayoutInflater().inflate(R.layout.test_group, parent, false);
                return new ViewHolder(v);
            }

            @Override
            protected ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
                View v = AppTool.currActivity.getLayoutInflater().inflate(R.layout.test_child, parent, false);
                return new ViewHolder(v);
            }

            @Override
            public int getGroupCount() {
                return data.child.size();
            }

            @Override
            public int getChildCount(int groupPosition) {
                return data.child.get(groupPosition).child.size();
            }

            @Override
            protected void onBindGroupViewHolder(@NonNull ViewHolder holder, int groupPosition, boolean isExpand, @NonNull List payloads) {

            }

            @Override
            protected void onGroupViewHolderExpandChange(@NonNull ViewHolder holder, int groupPosition, long animDuration, boolean isExpand) {

            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            protected void onBindChildViewHolder(@NonNull ViewHolder holder, int groupPosition, int childPosition, @NonNull List payloads) {

            }
        });

    }

    @Override
    public void initData() {
        init();
    }

    public static class Data {
        public String name;
        /**
         * Starts empty, so size() is safe on any node and leaves give 0.
         */
        public List<Data> child = new ArrayList<>();

        public Data(String name) {
            this.name = name;
        }
    }
}
