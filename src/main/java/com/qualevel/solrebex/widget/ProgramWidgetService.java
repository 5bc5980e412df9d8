/*
 * Service the widget host binds to for the collection rows; each onGetViewFactory call builds a
 * new factory from this service and the binding intent.
 */
package com.qualevel.solrebex.widget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class ProgramWidgetService extends RemoteViewsService {
  private static final String TAG = "ProgramWidgetService";

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    Log.d(TAG, "onGetViewFactory() called with: intent = [" + intent + "] @ thread = " + Thread.currentThread().getName());
    return new ProgramWidgetRemoteViewFactory(this, intent);
  }
}
