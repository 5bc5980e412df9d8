/*
 * Tablet search screen that keeps all of SearchActivity's behaviour and only swaps in its own
 * layout through RoboGuice's ContentView.
 */
package com.qualevel.solrebex.controller.page_tablet.search;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.search.SearchActivity;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_tab_search)
public class TabSearchActivity extends SearchActivity {

}
