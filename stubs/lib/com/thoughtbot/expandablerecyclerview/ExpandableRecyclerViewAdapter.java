// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot:expandablerecyclerview), which no registry here serves.
// A RecyclerView adapter over a list of groups: each group is one row, followed by one row per
// child while the group is expanded. All groups start collapsed; tapping a group row, or calling
// onGroupClick with its adapter position, expands or collapses it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final int GROUP = 2;
  private static final int CHILD = 1;
  private final List<? extends ExpandableGroup> groups;
  private final boolean[] expanded;

  public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
    this.groups = groups;
    this.expanded = new boolean[groups.size()];
  }

  public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

  public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

  public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

  public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group,
      int childIndex);

  /** Expands or collapses the group shown at flatPosition; returns true when it is now expanded. */
  public boolean onGroupClick(int flatPosition) {
    int[] at = locate(flatPosition);
    int group = at[0];
    int children = groups.get(group).getItemCount();
    expanded[group] = !expanded[group];
    if (expanded[group]) {
      notifyItemRangeInserted(flatPosition + 1, children);
    } else {
      notifyItemRangeRemoved(flatPosition + 1, children);
    }
    return expanded[group];
  }

  @Override
  public int getItemCount() {
    int count = 0;
    for (int i = 0; i < groups.size(); i++) {
      count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
    }
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    return locate(position)[1] < 0 ? GROUP : CHILD;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == GROUP) {
      GVH holder = onCreateGroupViewHolder(parent, viewType);
      holder.itemView.setOnClickListener(v -> {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
          onGroupClick(position);
        }
      });
      return holder;
    }
    return onCreateChildViewHolder(parent, viewType);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int[] at = locate(position);
    ExpandableGroup group = groups.get(at[0]);
    if (at[1] < 0) {
      onBindGroupViewHolder((GVH) holder, position, group);
    } else {
      onBindChildViewHolder((CVH) holder, position, group, at[1]);
    }
  }

  /** The group index and child index (-1 for the group row itself) shown at a flat position. */
  private int[] locate(int flatPosition) {
    int position = flatPosition;
    for (int i = 0; i < groups.size(); i++) {
      if (position == 0) {
        return new int[] {i, -1};
      }
      position--;
      int children = expanded[i] ? groups.get(i).getItemCount() : 0;
      if (position < children) {
        return new int[] {i, position};
      }
      position -= children;
    }
    throw new IndexOutOfBoundsException("No row at " + flatPosition);
  }
}
