/*
 * newInstance saves the labels, their count and the caller's selected index as arguments.
 * onViewCreated titles the buttons once the base class has built and focused them. A click reports
 * the label's position in this list, so the caller must use the same order to pick the level.
 */
package com.qualevel.solrebex.controller.page.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The quality menu; one button per quality level label, in the player's level order.
 */
public class QualityMenuDialogFragment extends AbstractPlayerMenuDialogFragment {
    private static final String ARG_QUALITIES = "qualities";

    public static QualityMenuDialogFragment newInstance(ArrayList<String> qualities, int selectedIndex) {
        QualityMenuDialogFragment fragment = new QualityMenuDialogFragment();
        Bundle args = new Bundle();
        args.putInt(NUM_OF_BUTTONS, qualities.size());
        args.putInt(BUTTON_SELECTED_INDEX, selectedIndex);
        args.putStringArrayList(ARG_QUALITIES, qualities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, when the buttons list exists.
        setButtonTitles(getArguments().getStringArrayList(ARG_QUALITIES));
    }
}
