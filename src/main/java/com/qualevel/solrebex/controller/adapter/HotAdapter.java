/*
 * Shows a flat list of hot programmes, one ProgramItemView per entry, and uses the adapter
 * position directly as the list index. A tap opens the programme's details, by a route chosen from
 * the device and the host. Phones start ProgramDetailsActivity, TabMainActivity redirects to its
 * programmes fragment, and TabSearchActivity returns the slugs as its result and finishes.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.search.TabSearchActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.ProgramItemView;

import java.util.List;

public class HotAdapter extends RecyclerView.Adapter {
	private static String TAG = "HotAdapter";
	/**
	 * Held as the caller's list: the adapter only reads it, so any change made elsewhere needs a
	 * matching notify call.
	 */
	List<HotProgramme> mHotProgrammeList;
	Activity mActivity;

	public HotAdapter(Activity activity, List<HotProgramme> hotProgrammeList) {
		mActivity = activity;
		mHotProgrammeList = hotProgrammeList;
	}

	private class ProgramItemViewHolder extends RecyclerView.ViewHolder {
		ProgramItemView programItemView;
		public ProgramItemViewHolder(ProgramItemView itemView) {
			super(itemView);
			programItemView = itemView;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		RecyclerView.ViewHolder holder = null;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// There is only one view type, so every holder is a ProgramItemView whatever the type
		// argument.
		ProgramItemView programItemView = new ProgramItemView(mActivity);
		programItemView.setLayoutParams(params);
		holder = new ProgramItemViewHolder(programItemView);

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
		if (viewHolder instanceof ProgramItemViewHolder) {
			final HotProgramme hotProgramme = mHotProgrammeList.get(pos);
			((ProgramItemViewHolder) viewHolder).programItemView.bindModel(pos, hotProgramme, false);
			((ProgramItemViewHolder) viewHolder).programItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Phone path: open the details activity directly, with Home as the source.
					if(!Constants.isTablet) {

						Intent intent = new Intent();
						intent.setClass(mActivity, ProgramDetailsActivity.class);
						intent.putExtra("programmesSlug", hotProgramme.getSlug());
						intent.putExtra("episodeSlug", "Null");
						intent.putExtra("clipSlug", "Null");
						intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Home);
						mActivity.startActivity(intent);
					}
					else {

						// Tablet hosts other than TabMainActivity and TabSearchActivity ignore the
						// tap.
						if(mActivity instanceof TabMainActivity){
							((TabMainActivity)mActivity).redirectToTabProgrammesFragment(hotProgramme.getSlug(), "Null", "Null",AWSEventsAttribute.SourceType.Home);
						}
						else if(mActivity instanceof TabSearchActivity){
							// In search, the slugs go back to the calling screen tagged with the
							// Search source, and the search activity closes.
							Intent intent = new Intent();
							intent.putExtra("programmesSlug", hotProgramme.getSlug());
							intent.putExtra("episodeSlug", "Null");
							intent.putExtra("clipSlug", "Null");
							intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Search);
							// The value from Util.getTabSearchProgrammesRequestCode() is passed as
							// the result code, so the receiver must check for that value.
							mActivity.setResult(Util.getTabSearchProgrammesRequestCode(), intent);
							mActivity.finish();
						}
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mHotProgrammeList.size();
	}


}
