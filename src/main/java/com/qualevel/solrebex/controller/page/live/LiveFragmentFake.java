package com.qualevel.solrebex.controller.page.live;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Placeholder for the live page: an empty black page that holds the container while the sliding
 * menu closes, after which the live page itself replaces it.
 */
public class LiveFragmentFake extends Fragment {

    public static LiveFragmentFake newInstance() {
        return new LiveFragmentFake();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }
}
