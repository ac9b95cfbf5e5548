// Stand-in for BaseRecyclerViewAdapterHelper 2.x entity.MultiItemEntity (com.github.CymChad), which no registry serves.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
