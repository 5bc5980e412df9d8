package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.model.custom.TutorialItem;
import com.qualevel.solrebex.view.tutorial.TutorialItemView;

import java.util.List;

/**
 * Pager for the tutorial slides. Each page is a new TutorialItemView bound to its TutorialItem,
 * whose GIF plays once the page is shown.
 */
public class TutorialAdapter extends PagerAdapter {

	//local
	private static String TAG = "TutorialAdapter";

	//model
	List<TutorialItem> mTutorialItemList;

	Activity mActivity;
	TutorialItemView mCurrentItemView;

	public TutorialAdapter(Activity activity, List<TutorialItem> tutorialItemList) {
		this.mActivity = activity;
		this.mTutorialItemList = tutorialItemList;
	}

	@Override
	public int getCount() {
		return mTutorialItemList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the page view itself as the key object.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		TutorialItemView itemView = new TutorialItemView(mActivity);
		itemView.setLayoutParams(params);
		itemView.bindModel(mTutorialItemList.get(position));
		// The tag is the position as a string, as in the older tutorial.
		itemView.setTag("" + position);
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((TutorialItemView) object);
	}

	/**
	 * Restarts the GIF of the page that becomes current, so each slide plays from its first frame.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (object != mCurrentItemView && object instanceof TutorialItemView) {
			mCurrentItemView = (TutorialItemView) object;
			mCurrentItemView.startAnimation();
		}
		super.setPrimaryItem(container, position, object);
	}
}
