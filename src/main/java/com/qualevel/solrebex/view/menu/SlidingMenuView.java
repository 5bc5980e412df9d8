package com.qualevel.solrebex.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.SlidingMenuAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * The sliding menu: the user header (profile or login prompt) above the pages in menu order,
 * 0 home, 1 programmes, 2 live, 3 EPG, 4 settings, with the selected page marked.
 */
public class SlidingMenuView extends LinearLayout {
    private static String TAG = SlidingMenuView.class.getSimpleName();

    @InjectView(R.id.uv_slidingmenu)
    UserView mUv_slidingmenu;
    @InjectView(R.id.lv_slidingmenu)
    ListView mLv_slidingmenu;

    List<String> menuItem;
    SlidingMenuAdapter adapter;

    public SlidingMenuView(Context context) {
        super(context);
        initial(context);
    }

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public SlidingMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public SlidingMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        inflate(context, R.layout.view_sliding_menu, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        // SlidingMenuAdapter picks each row's icon by position, so this order is fixed.
        menuItem = new ArrayList<String>();
        menuItem.add(getResources().getString(R.string.menu__home));
        menuItem.add(getResources().getString(R.string.menu__programme));
        menuItem.add(getResources().getString(R.string.menu__live));
        menuItem.add(getResources().getString(R.string.menu__epg));
        menuItem.add(getResources().getString(R.string.menu__setting));

        mUv_slidingmenu.bindModel();
        onBindView(0);
    }

    /**
     * Marks the given row; -1 marks none. The adapter only ever selects rows, so a new one is set
     * each time to clear the previous mark.
     */
    public void onBindView(int selectedItem) {
        adapter = new SlidingMenuAdapter(getContext(), R.layout.item_sliding_menu, menuItem, selectedItem);
        mLv_slidingmenu.setAdapter(adapter);
    }

    public void setMenuClickListener(AdapterView.OnItemClickListener listener) {
        mLv_slidingmenu.setOnItemClickListener(listener);
    }

    /**
     * A tap on the header; null while logged out, when the header's own login link acts.
     */
    public void setUserViewClickListener(OnClickListener listener) {
        mUv_slidingmenu.setOnClickListener(listener);
        if (listener == null)
            mUv_slidingmenu.setClickable(false);
    }

    /**
     * Rebinds the header (login state, name, photo) and the rows (the live event marker).
     */
    public void updateUI() {
        mUv_slidingmenu.refreshView();
        adapter.notifyDataSetChanged();
    }
}
