/*
 * Leanback presenter that renders each Filter as a 224 by 120 pixel text tile with white, centred
 * text. The tile is an AppCompatTextView subclass whose setSelected override colours the
 * background colorPrimary when selected and grey_93 otherwise. Tiles start grey_93, and binding
 * only sets the text from the Filter's name.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.genre.Filter;

public class ProgrammesFiltersPresenter extends Presenter {

    private Context context;
    private static final int GRID_ITEM_WIDTH = 224;
    private static final int GRID_ITEM_HEIGHT = 120;

    public ProgrammesFiltersPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        TextView view = new AppCompatTextView(parent.getContext()) {

            @Override
            public void setSelected(boolean selected) {
                // Colours come from the presenter's stored context, not the parent's, and are set
                // before super on each call, including repeated calls with the same value.
                if (selected) {
                    this.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.setBackgroundColor(context.getResources().getColor(R.color.grey_93));
                }
                super.setSelected(selected);
            }
        };

        view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(
                ContextCompat.getColor(parent.getContext(),
                        R.color.grey_93));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast happens before the type check, which holds because onCreateViewHolder always
        // makes a TextView; items that are not a Filter keep the tile's previous text.
        TextView tv = (TextView) viewHolder.view;
        if (item instanceof Filter) {
            tv.setText(((Filter) item).getName());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
