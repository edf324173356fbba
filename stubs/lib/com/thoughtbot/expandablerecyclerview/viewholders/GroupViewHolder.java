// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot:expandablerecyclerview), which no registry here serves.
// Holder of a group row; ExpandableRecyclerViewAdapter makes a tap on it expand or collapse the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {
  public GroupViewHolder(View itemView) {
    super(itemView);
  }
}
