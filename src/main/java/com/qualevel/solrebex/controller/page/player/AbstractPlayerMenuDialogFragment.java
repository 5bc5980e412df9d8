/*
 * The arguments drive the whole menu. onCreateView builds the buttons from the count and the
 * selected index, and onViewCreated moves focus. Subclasses call setButtonTitles after
 * super.onViewCreated, when the buttons list is already filled. The shared buttons list links
 * these steps and is rebuilt on each view creation, so a button's index is its place in the
 * column.
 */
package com.qualevel.solrebex.controller.page.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualevel.solrebex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen menu of NUM_OF_BUTTONS buttons in a column, the BUTTON_SELECTED_INDEX one marked
 * and focused. A click reports the button's index to the listener and closes the menu. Subclasses
 * put the titles into the buttons (R.id.fragment_menu_btn_title) in onViewCreated.
 */
public abstract class AbstractPlayerMenuDialogFragment extends DialogFragment {
    protected static final String NUM_OF_BUTTONS = "numOfButtons";
    protected static final String BUTTON_SELECTED_INDEX = "buttonSelectedIndex";

    public interface PlayerMenuDialogDidClickListener {
        void didClickButtonIndex(int index);
    }

    protected List<View> buttons = new ArrayList<>();
    /**
     * May stay null; a click then only closes the menu.
     */
    private PlayerMenuDialogDidClickListener playerMenuDialogDidClickListener;

    public void setPlayerMenuDialogDidClickListener(PlayerMenuDialogDidClickListener listener) {
        this.playerMenuDialogDidClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_menu, container, false);
        LinearLayout buttonContainer = (LinearLayout) rootView.findViewById(R.id.fragment_menu_btn_container);

        // Without arguments the count is 0 and no buttons are built; with arguments but no key,
        // getInt also gives 0.
        int count = getArguments() != null ? getArguments().getInt(NUM_OF_BUTTONS) : 0;
        // Without arguments -1 marks nothing. With arguments but no key, getInt gives 0, so the
        // first button is marked.
        int selectedIndex = getArguments() != null ? getArguments().getInt(BUTTON_SELECTED_INDEX) : -1;

        // Cleared so that a view created again for the same fragment does not keep old buttons and
        // shift the indexes.
        buttons.clear();
        for (int i = 0; i < count; i++) {
            // Inflated without attaching, so it takes layout params from the container; it is
            // added explicitly below.
            View button = inflater.inflate(R.layout.fragment_player_menu_btn, buttonContainer, false);
            // Copied into a final local for the anonymous listener, so each button reports its own
            // position.
            final int index = i;
            button.findViewById(R.id.fragment_menu_btn_check).setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            button.setSelected(i == selectedIndex);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerMenuDialogDidClickListener != null) {
                        playerMenuDialogDidClickListener.didClickButtonIndex(index);
                    }
                    // dismissAllowingStateLoss closes the menu even after the activity state was
                    // saved, where dismiss would throw.
                    dismissAllowingStateLoss();
                }
            });
            buttonContainer.addView(button);
            buttons.add(button);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int selectedIndex = getArguments() != null ? getArguments().getInt(BUTTON_SELECTED_INDEX) : -1;
        // Focus starts on the current choice, or on the first button when there is none.
        if (selectedIndex >= 0 && selectedIndex < buttons.size()) {
            buttons.get(selectedIndex).requestFocus();
        } else if (!buttons.isEmpty()) {
            buttons.get(0).requestFocus();
        }
    }

    /**
     * Puts the given titles into the buttons, in order.
     */
    protected void setButtonTitles(List<String> titles) {
        // Stops at the shorter list. Buttons beyond the titles keep the layout's default text, and
        // a null list changes nothing.
        for (int i = 0; i < buttons.size() && titles != null && i < titles.size(); i++) {
            ((TextView) buttons.get(i).findViewById(R.id.fragment_menu_btn_title)).setText(titles.get(i));
        }
    }
}
