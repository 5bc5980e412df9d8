/*
 * Leanback presenter that shows each String item as a 180 by 180 pixel PlanTextPresenterLayout
 * cell. onBindViewHolder sets the label text and installs a focus listener that calls the layout's
 * onFocused, so colours switch as focus moves. Items that are not a String get neither the text
 * nor the listener.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

public class PlanTextPresenter extends Presenter {

    private Context context;
    private static final int GRID_ITEM_WIDTH = 180;
    private static final int GRID_ITEM_HEIGHT = 180;

    public PlanTextPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        PlanTextPresenterLayout layout = new PlanTextPresenterLayout(parent.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
        // Focusable so the cell can receive the focus that drives its colour change.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setGravity(Gravity.CENTER);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof String) {
            final String plan = (String) item;

            final PlanTextPresenterLayout layout = (PlanTextPresenterLayout) viewHolder.view;
            layout.mLabelTextView.setText(plan);

            // Set on each bind, replacing any listener from an earlier bind of a recycled view;
            // onUnbindViewHolder does not clear it.
            layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    layout.onFocused(hasFocus);
                }
            });
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
