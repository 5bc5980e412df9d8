/*
 * Hosts the search screen from its layout and recreates itself once a requested permission is
 * granted, so the screen starts again with that permission. setEmpty shows or hides the
 * empty-result text.
 */
package com.qualevel.solrebex.controller.page;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;

public class SearchActivity extends AbsSpiceFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback{


    private static final String TAG = "SearchActivity";

    public static final String SEARCH_QUERY = "searchQuery";
    public static final String IS_SEARCH = "isSearch";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        Log.d(TAG, "onRequestPermissionsResult() called with: requestCode = [" + i + "], permissions = [" + strings + "], grantResults = [" + ints + "]");

        super.onRequestPermissionsResult(i, strings, ints);

        // Only the first result is checked, so a grant of the first permission alone is enough to
        // trigger recreation.
        if (ints.length > 0 && ints[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    public void setEmpty(Boolean isEmpty) {
        TextView textView = (TextView) findViewById(R.id.empty_textView);

        if (isEmpty) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return true;
    }

}
