/*
 * Supplies the pages of a ViewPager tutorial: each OldTutorialItem in the list becomes a full-size
 * OldTutorialItemView, built on demand in instantiateItem and removed in destroyItem. The page
 * view itself is the object the pager keeps, so isViewFromObject is a plain identity check. The
 * page indicator gets the same drawable for every index and its size from getSize.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.OldTutorialItem;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.tutorial.OldTutorialItemView;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class OldTutorialAdapter extends PagerAdapter implements IconPagerAdapter{

	//local
	private static String TAG = "TutorialAdapter";

	//model
	List<OldTutorialItem> mOldTutorialItemList;

	Activity mActivity;
	LayoutInflater mLayoutInflater;

	/**
	 * The list reference is kept as given, so getCount always reflects its current size.
	 */
	public OldTutorialAdapter(Activity mActivity, List<OldTutorialItem> tutorialItemList ){
		this.mActivity = mActivity;
		this.mOldTutorialItemList = tutorialItemList;

		mLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.selector_slide_circle;
	}

	@Override
	public int getCount() {
		return mOldTutorialItemList.size();
	}

	//modification for indicator (IconPagerAdapter has no getSize)
	public int getSize(){
		return Util.getDP(mActivity.getResources(), 16);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == ((OldTutorialItemView) o);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Position indexes the list directly and must lie in 0..getCount()-1.
		OldTutorialItem item = mOldTutorialItemList.get(position);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		//create an item view
		OldTutorialItemView itemView = new OldTutorialItemView(mActivity);
		itemView.setLayoutParams(params);
		itemView.bindModel(item);
		// The tag is the position as a string, for example "2" for the third page.
		itemView.setTag(""+position);
		container.addView(itemView);

		// Only the first page starts its animation when it is created; other pages are built
		// without startAnimation being called here.
		if(position == 0){
			itemView.startAnimation();
		}

		return itemView;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object passed in is the view returned from instantiateItem, so the cast matches what
		// was added.
		container.removeView((OldTutorialItemView) object);
	}

}
