package com.qualevel.solrebex.controller.abs;

/**
 * Base of the activities that show no fragments: the same injection and request managers.
 */
public abstract class AbsSpiceActivity extends AbsSpiceFragmentActivity {
}
