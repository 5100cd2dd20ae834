/*
 * Stand-in for pokercc's ExpandableRecyclerView adapter (not served), written from its callers:
 * groups, each followed by its children while it is expanded; a click on a group expands or
 * collapses it.
 */
package pokercc.android.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays out each group row followed by its children only while that group's index is in the
 * expanded set, and finds a row by walking the groups and subtracting each one's row count. A
 * click on a group row toggles its index in the set, reports the children after it as inserted or
 * removed, then calls the expand-change hook with a fixed 300 ms duration.
 */
public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final long animDuration = 300;
    private final Set<Integer> expanded = new HashSet<>();

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    protected abstract VH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(VH holder, int groupPosition, boolean isExpand, List<Object> payloads);

    protected abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, List<Object> payloads);

    protected abstract void onGroupViewHolderExpandChange(VH holder, int groupPosition, long animDuration, boolean isExpand);

    public boolean isExpand(int groupPosition) {
        return expanded.contains(groupPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + (isExpand(group) ? getChildCount(group) : 0);
        }
        return count;
    }

    /**
     * {group, child} at an adapter position; child is -1 on a group's own row.
     */
    private int[] locate(int position) {
        for (int group = 0; group < getGroupCount(); group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            int children = isExpand(group) ? getChildCount(group) : 0;
            if (position <= children) {
                return new int[]{group, position - 1};
            }
            position -= 1 + children;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onBindChildViewHolder(holder, at[0], at[1], payloads);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(holder);
            }
        });
        onBindGroupViewHolder(holder, at[0], isExpand(at[0]), payloads);
    }

    private void toggle(VH holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int group = locate(position)[0];
        boolean expand = expanded.add(group);
        if (expand) {
            notifyItemRangeInserted(position + 1, getChildCount(group));
        } else {
            expanded.remove(group);
            notifyItemRangeRemoved(position + 1, getChildCount(group));
        }
        onGroupViewHolderExpandChange(holder, group, animDuration, expand);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
