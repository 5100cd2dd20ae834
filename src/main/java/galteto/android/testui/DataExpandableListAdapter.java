/*
 * Exposes a two-level Data tree to an expandable list: the groups are the root's direct children,
 * and each group's children are its own child list. Views are inflated from fixed layouts through
 * AppTool.currActivity and returned without filling in any Data. Observers are not kept, so later
 * changes to the tree are not announced.
 */
package galteto.android.testui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import galteto.android.AppTool;

import utils.kkutils.R;

class DataExpandableListAdapter implements ExpandableListAdapter {
    final TestExpandableRecyclerViewFragment fragment;
    final TestExpandableRecyclerViewFragment.Data data;

    DataExpandableListAdapter(TestExpandableRecyclerViewFragment fragment, TestExpandableRecyclerViewFragment.Data data) {
        this.fragment = fragment;
        this.data = data;

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        // Read live from the list on each call, so the adapter reflects the tree's current
        // contents.
        return data.child.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException for a group position outside the root's child list.
        return data.child.get(groupPosition).child.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.child.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.child.get(groupPosition).child.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one number; for example, group 3 child 7 gives 3007. The
        // values stay distinct across groups only while each group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout root's layout parameters are not applied; a
            // recycled convertView is handed back unchanged.
            return AppTool.currActivity.getLayoutInflater().inflate(R.layout.test_group, null);
        } else {
            return convertView;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Same pattern as the group views: child rows show only their layout's static content.
            return AppTool.currActivity.getLayoutInflater().inflate(R.layout.test_child, null);
        } else {
            return convertView;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
