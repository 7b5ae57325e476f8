/*
 * Common parent of the class-list holders: bind does nothing unless a subclass overrides it, while
 * every subclass must write recycle.
 */
package com.cytevik.customer.fitnessmodule.ui.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder for the class rows: subclasses bind a position and release what they hold.
 */
public abstract class BaseClassViewHolder extends RecyclerView.ViewHolder {

    public BaseClassViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
    }

    protected abstract void recycle();
}
