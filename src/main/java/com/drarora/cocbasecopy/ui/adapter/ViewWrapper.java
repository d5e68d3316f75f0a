/*
 * Generic RecyclerView view holder that wraps a typed item view and adds nothing else.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    public ViewWrapper(V itemView) {
        super(itemView);
    }
}
