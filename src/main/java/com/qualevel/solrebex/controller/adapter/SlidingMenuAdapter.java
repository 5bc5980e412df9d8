/*
 * Fills the side menu's rows. Each row shows the label from menuItem, an icon chosen by its
 * position from 0 to 4, and a selected highlight when the row is selectedItem. Row 2 also shows a
 * live dot and a scrolling programme title while the application holds a live event not yet
 * visited. Two view types are declared, but getItemViewType returns TYPE_LIST for every row, so
 * only list rows are ever built. The constructor runs RoboGuice member injection before it stores
 * the items and the selection.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;

import java.util.List;

import roboguice.RoboGuice;

public class SlidingMenuAdapter extends ArrayAdapter {

    private static String TAG = SlidingMenuAdapter.class.getSimpleName();

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LIST = 1;

    List<String> menuItem;
    /**
     * Boxed, but unboxed when compared with the row position in getView.
     */
    Integer selectedItem;

    public SlidingMenuAdapter(Context context, int resource, List menuItem, int selectedItem) {
        super(context, resource, menuItem);
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        this.menuItem = menuItem;
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return menuItem.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return; both constants are counted even
        // though only TYPE_LIST is produced.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_LIST;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Recycled rows are reused as they are, and a row is inflated only when no convertView is
        // passed in. That is why every case below resets all of the row's views.
        View v = view;
        int type = getItemViewType(position);

        if (v == null) {
            switch (type) {
                case TYPE_HEADER:
                    break;
                case TYPE_LIST:
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sliding_menu, null);
                    break;
            }
        }

        switch (type) {
            case TYPE_HEADER:

                break;
            case TYPE_LIST:
                ImageView iv_menu_icon = (ImageView) v.findViewById(R.id.iv_menu_icon);
                TextView tv_menu_name = (TextView) v.findViewById(R.id.tv_menu_name);
                View indicator = v.findViewById(R.id.indicator);

                View liveDot = v.findViewById(R.id.live_dot);
                TextView liveProgrammeTitle = (TextView) v.findViewById(R.id.live_programme_title);

                // Each case hides the live dot and title because a recycled view may come from row
                // 2 with them still visible.
                switch (position) {
                    case 0:
                        liveDot.setVisibility(View.GONE);
                        liveProgrammeTitle.setVisibility(View.GONE);
                        iv_menu_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.menuitem_home_selector));
                        break;
                    case 1:
                        liveDot.setVisibility(View.GONE);
                        liveProgrammeTitle.setVisibility(View.GONE);
                        iv_menu_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.menuitem_vod_selector));
                        break;
                    case 2:
                        SolreBexApplication application = (SolreBexApplication) getContext().getApplicationContext();
                        LiveEvent liveEvent = application.getLiveEvent();
                        boolean visited = application.getLiveEventVisited();
                        // The live hint appears only while a live event exists and the application
                        // has not marked it visited; otherwise the text is also cleared so a
                        // recycled row shows no stale title.
                        if (!visited && liveEvent != null) {
                            liveDot.setVisibility(View.VISIBLE);
                            liveProgrammeTitle.setVisibility(View.VISIBLE);
                            liveProgrammeTitle.setText(liveEvent.title);
                            // Selection is the state a marquee-ellipsized TextView needs before it
                            // scrolls its text.
                            liveProgrammeTitle.setSelected(true);
                        } else {
                            liveDot.setVisibility(View.GONE);
                            liveProgrammeTitle.setVisibility(View.GONE);
                            liveProgrammeTitle.setText(null);
                        }

                        iv_menu_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.menuitem_live_selector));
                        break;
                    case 3:
                        liveDot.setVisibility(View.GONE);
                        liveProgrammeTitle.setVisibility(View.GONE);
                        iv_menu_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.menuitem_epg_selector));
                        break;
                    case 4:
                        liveDot.setVisibility(View.GONE);
                        liveProgrammeTitle.setVisibility(View.GONE);
                        iv_menu_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.menuitem_settings_selector));
                        break;
                }

                tv_menu_name.setText(menuItem.get(position));

                // Menu selection handling
                if (position != -1 && position == selectedItem) {
                    indicator.setSelected(true);
                    iv_menu_icon.setSelected(true);
                    tv_menu_name.setSelected(true);
                } else {
                    indicator.setSelected(false);
                    iv_menu_icon.setSelected(false);
                    tv_menu_name.setSelected(false);
                }

                break;
        }

        return v;
    }

}
