/*
 * A TabLayout that builds one tab per EpgDate, each showing an EpgTabItemView. Each tab carries
 * its EpgDate as a tag. The view listens to its own tab events and, on selection or reselection,
 * passes that date's position to the listener registered through OndateSelectedListenerRegister.
 */
package com.qualevel.solrebex.view.epg;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.qualevel.solrebex.model.custom.EpgDate;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class EpgTabView extends TabLayout implements TabLayout.OnTabSelectedListener{
	
	private static String TAG=EpgTabView.class.getSimpleName();
	public List<Tab> mTabList;
	OnDateSelectedListener mOnDateSelectedListener;
	public EpgTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initial(context);

	}

	public EpgTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);  
		initial(context);
	}    

	public EpgTabView(Context context) {
		super(context);
		initial(context);
	}
	
	private void initial(Context context){
		RoboGuice.getInjector(getContext()).injectMembers(this);
		RoboGuice.getInjector(getContext()).injectViewMembers(this);
	}
	
	public void bindModel(List<EpgDate> epgDateList){
		// Rebinding clears the old tabs and replaces mTabList, so the list always matches the tabs
		// now shown.
		removeAllTabs();
		mTabList = new ArrayList<Tab>();
		for (int i = 0; i <epgDateList.size() ; i++) {
			EpgTabItemView epgTabItemView = new EpgTabItemView(getContext());
            epgTabItemView.bindModel(epgDateList.get(i));
            // The view tag is the index as a string, e.g. "2" for the third date.
            epgTabItemView.setTag(""+i);
			// The tab tag holds the EpgDate; onTabSelected reads it back to get the position.
			TabLayout.Tab tab = newTab().setCustomView(epgTabItemView).setTag(epgDateList.get(i));
			addTab(tab);
			mTabList.add(tab);
		}
        this.setOnTabSelectedListener(this);
	}

    @Override
    public void onTabSelected(Tab tab) {
        if (mOnDateSelectedListener != null){
            EpgDate epgDate = (EpgDate) tab.getTag();
            // The reported value is EpgDate.position, which need not equal the tab index.
            mOnDateSelectedListener.OnDateSelected(epgDate.position);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {
        // Tapping the tab already selected reports the same position again.
        if (mOnDateSelectedListener != null){
            EpgDate epgDate = (EpgDate) tab.getTag();
            mOnDateSelectedListener.OnDateSelected(epgDate.position);
        }
    }
    public List<Tab> getTabList() {
        return mTabList;
    }
    public interface OnDateSelectedListener {
        void OnDateSelected(int clickedDatePos);
    }
    /**
     * Only one listener is kept; a new registration replaces the previous one.
     */
    public void OndateSelectedListenerRegister(OnDateSelectedListener onDateSelectedListener){
        mOnDateSelectedListener = onDateSelectedListener;
    }
}
