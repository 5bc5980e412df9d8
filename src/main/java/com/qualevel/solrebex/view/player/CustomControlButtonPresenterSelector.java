/*
 * Maps leanback control Actions to button views. getPresenter always returns the primary
 * presenter, so the secondary presenter is used only where a caller fetches it through
 * getSecondaryPresenter. Both presenters inflate their own layout into an ActionViewHolder and
 * fill its icon, label and content description from the Action. On unbind they clear all three, so
 * a recycled view keeps nothing of its last action.
 */
package com.qualevel.solrebex.view.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.qualevel.solrebex.R;

/**
 * Presenters of the player's control buttons: a round icon button, with the action's label under
 * it on the secondary row (subtitle, audio channel, quality, mute), and the label alone for an
 * action without an icon (the live text).
 */
public class CustomControlButtonPresenterSelector extends PresenterSelector {

    /**
     * labelWithIcon false: a primary button hides its label whenever the action has an icon.
     */
    private final Presenter mPrimaryPresenter = new ControlButtonPresenter(R.layout.layout_player_control_button_primary, false);
    private final Presenter mSecondaryPresenter = new ControlButtonPresenter(R.layout.layout_player_control_button_secondary, true);
    /**
     * Lists only the primary presenter, which matches the single presenter that getPresenter
     * returns.
     */
    private final Presenter[] mPresenters = new Presenter[]{mPrimaryPresenter};

    public Presenter getPrimaryPresenter() {
        return mPrimaryPresenter;
    }

    public Presenter getSecondaryPresenter() {
        return mSecondaryPresenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return mPrimaryPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters;
    }

    static class ActionViewHolder extends Presenter.ViewHolder {
        ImageView mIcon;
        TextView mLabel;

        /**
         * Bind and unbind use mIcon without a null check, so both layouts must contain the icon
         * view; the label view may be missing.
         */
        public ActionViewHolder(View view) {
            super(view);
            mIcon = (ImageView) view.findViewById(R.id.player_control_button_icon);
            mLabel = (TextView) view.findViewById(R.id.player_control_button_label);
        }
    }

    static class ControlButtonPresenter extends Presenter {
        private final int mLayoutResourceId;
        private final boolean mLabelWithIcon;

        ControlButtonPresenter(int layoutResourceId, boolean labelWithIcon) {
            mLayoutResourceId = layoutResourceId;
            mLabelWithIcon = labelWithIcon;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResourceId, parent, false);
            return new ActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            vh.mIcon.setImageDrawable(action.getIcon());
            // GONE rather than INVISIBLE, so an action with no icon, such as the live text, takes
            // no space beside its label.
            vh.mIcon.setVisibility(action.getIcon() != null ? View.VISIBLE : View.GONE);
            if (vh.mLabel != null) {
                // A primary button shows its label only when it has no icon.
                vh.mLabel.setText(mLabelWithIcon || action.getIcon() == null ? action.getLabel1() : null);
            }
            // label2 takes priority for accessibility. An action with only label1 set is announced
            // by label1; if both are null, the description is cleared.
            CharSequence contentDescription = action.getLabel2() != null ? action.getLabel2() : action.getLabel1();
            vh.view.setContentDescription(contentDescription);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            // Unbinding clears the icon, the label and the description, so a reused view shows no
            // stale action before the next bind.
            vh.mIcon.setImageDrawable(null);
            if (vh.mLabel != null) {
                vh.mLabel.setText(null);
            }
            vh.view.setContentDescription(null);
        }
    }
}
