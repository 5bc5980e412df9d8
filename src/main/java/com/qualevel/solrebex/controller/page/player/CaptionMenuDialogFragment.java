/*
 * Builds a code list with "off" in front of the given codes and stores it as arguments. When the
 * view exists, each code is turned into a display name from string resources. A null code list
 * gives a menu with only "off". For codes ["en", "fr"] the buttons are off, en, fr, and a
 * selectedIndex of 2 marks fr.
 */
package com.qualevel.solrebex.controller.page.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualevel.solrebex.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle menu of a stream with sidecar subtitles: "off" first, then one button per subtitle
 * code, so index i + 1 is the i-th code, as in the player's caption list.
 */
public class CaptionMenuDialogFragment extends AbstractPlayerMenuDialogFragment {
    private static final String ARG_SUBTITLE_CODES = "subtitleCodes";

    public static CaptionMenuDialogFragment newInstance(List<String> subtitleCodes, int selectedIndex) {
        CaptionMenuDialogFragment fragment = new CaptionMenuDialogFragment();
        ArrayList<String> codes = new ArrayList<>();
        // Index 0 is always off, which keeps the one-place shift against the code list.
        codes.add("off");
        if (subtitleCodes != null) {
            codes.addAll(subtitleCodes);
        }
        Bundle args = new Bundle();
        args.putInt(NUM_OF_BUTTONS, codes.size());
        args.putInt(BUTTON_SELECTED_INDEX, selectedIndex);
        args.putStringArrayList(ARG_SUBTITLE_CODES, codes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> codes = getArguments().getStringArrayList(ARG_SUBTITLE_CODES);
        ArrayList<String> titles = new ArrayList<>();
        for (String code : codes) {
            // Every code, off included, goes through Util.getSubtitleNameResourceIdByCode and must
            // map to a string resource there.
            titles.add(getString(Util.getSubtitleNameResourceIdByCode(code)));
        }
        setButtonTitles(titles);
    }
}
