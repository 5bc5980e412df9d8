package com.qualevel.solrebex.controller.abs;

/**
 * Base of the activities with the app's own top bar: a fragment activity like any other.
 */
public abstract class AbsSpiceActionBarActivity extends AbsSpiceFragmentActivity {
}
