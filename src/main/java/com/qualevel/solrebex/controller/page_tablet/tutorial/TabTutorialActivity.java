/*
 * Tablet tutorial screen that keeps all of TutorialActivity's behaviour and only swaps in its own
 * layout through RoboGuice's ContentView.
 */
package com.qualevel.solrebex.controller.page_tablet.tutorial;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.tutorial.TutorialActivity;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_tab_tutorial)
public class TabTutorialActivity extends TutorialActivity {

}
