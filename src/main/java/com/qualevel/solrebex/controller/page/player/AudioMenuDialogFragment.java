/*
 * newInstance stores the track names, their count and the chosen index as arguments. The base
 * class builds that many buttons, and this class titles them once the view exists. The selected
 * index is taken as given, so the caller must count it in the same track order.
 */
package com.qualevel.solrebex.controller.page.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The audio track menu; one button per track name, in the player's track order.
 */
public class AudioMenuDialogFragment extends AbstractPlayerMenuDialogFragment {
    private static final String ARG_AUDIO_TRACKS = "audioTracks";

    public static AudioMenuDialogFragment newInstance(ArrayList<String> audioTracks, int selectedIndex) {
        AudioMenuDialogFragment fragment = new AudioMenuDialogFragment();
        Bundle args = new Bundle();
        args.putInt(NUM_OF_BUTTONS, audioTracks.size());
        args.putInt(BUTTON_SELECTED_INDEX, selectedIndex);
        args.putStringArrayList(ARG_AUDIO_TRACKS, audioTracks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, when the buttons list is filled.
        setButtonTitles(getArguments().getStringArrayList(ARG_AUDIO_TRACKS));
    }
}
