/*
 * Leanback presenter that builds fixed-size, focusable IconLabelPresenterLayout cards and fills
 * them with an AccountOption's icon and title. onCreateViewHolder makes each card with a
 * setSelected override that forwards to the layout's onSelected, so the background follows
 * selection. onBindViewHolder then resets the child layout params and sets the text and drawable
 * on every bind. Items that are not an AccountOption leave the card as it was.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;

import com.qualevel.solrebex.model.solrebex.home.AccountOption;

public class IconLabelPresenter extends Presenter {

    private Context context;
    /**
     * Card size in pixels, given straight to ViewGroup.LayoutParams: 420 wide by 236 high.
     */
    private static final int GRID_ITEM_WIDTH = 420;
    private static final int GRID_ITEM_HEIGHT = 236;

    public IconLabelPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Anonymous subclass so every selection change also recolours the background; super runs
        // first so the selected state is stored before onSelected paints.
        IconLabelPresenterLayout layout = new IconLabelPresenterLayout(parent.getContext()){
            @Override
            public void setSelected(boolean selected) {

                super.setSelected(selected);
                onSelected(selected);
            }
        };

        layout.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
        // Focusable in both modes so D-pad and touch can each give the card focus and selection.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setGravity(Gravity.CENTER);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof AccountOption) {
            final AccountOption accountOption = (AccountOption) item;

            final IconLabelPresenterLayout iconLabelPresenterLayout = (IconLabelPresenterLayout) viewHolder.view;
            // New params are built on each bind: a 70 by 70 pixel icon, centred, with a 25 pixel
            // top margin, matching the label's margin below.
            LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(70, 70);
            iconImageViewLayoutParams.topMargin = 25;
            iconImageViewLayoutParams.gravity = Gravity.CENTER;
            iconLabelPresenterLayout.mIconImageView.setLayoutParams(iconImageViewLayoutParams);

            LinearLayout.LayoutParams iconLabelViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconLabelViewLayoutParams.gravity = Gravity.CENTER;
            iconLabelViewLayoutParams.topMargin = 25;

            iconLabelPresenterLayout.mLabelTextView.setLayoutParams(iconLabelViewLayoutParams);
            iconLabelPresenterLayout.mLabelTextView.setText(accountOption.title);
            // The single-argument setTextSize is in scaled pixels, so 16 follows the user's font
            // scale.
            iconLabelPresenterLayout.mLabelTextView.setTextSize(16);

            iconLabelPresenterLayout.mIconImageView.setImageDrawable(accountOption.icon);

        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

}
