/*
 * Click callback for RecyclerView items that passes the item and its view holder.
 */
package org.welletra.DurbinStudent.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener<T> {

    void onClickItem(T object, RecyclerView.ViewHolder viewHolder);
}
