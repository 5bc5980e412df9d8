package com.qualevel.solrebex.controller.abs;

import android.support.v7.widget.RecyclerView;

/**
 * A list adapter that reports item taps to one listener, with a click code (the item's kind) and
 * the item itself.
 */
public abstract class AbsListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null until set; subclasses check it before reporting a tap.
     */
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object viewType, Object data);
    }
}
