/*
 * Feeds a RecyclerView with a genre's programmes, and shows a single placeholder row when the list
 * is empty. getItemCount and getItemViewType both branch on the list size. onCreateViewHolder then
 * builds either a ProgramEmptyView or a ProgramItemView holder, and onBindViewHolder fills it.
 * Tapping a programme opens its details: a new ProgramDetailsActivity on phones, or a
 * TabProgramDetailsFragment forwarded into TabMainActivity on tablets.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.program_details.TabProgramDetailsFragment;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.program.Programmes;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.program.ProgramEmptyView;
import com.qualevel.solrebex.view.program.ProgramItemView;

import java.util.List;

public class GenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Used to build views, read strings and launch the details screen; on tablets its type also
	 * decides whether a tap does anything.
	 */
	Activity mActivity;
	List<Programmes> programmesList;

	public GenresAdapter(Activity activity, List<Programmes> programmesList) {
		this.programmesList = programmesList;
		mActivity = activity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		RecyclerView.ViewHolder viewHolder = null;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		// getItemViewType returns 0 only when the list is empty; any other value gets a programme
		// row.
		switch (i){
			case 0:
			{
				ProgramEmptyView programEmptyView = new ProgramEmptyView(mActivity);
				programEmptyView.setLayoutParams(params);
				viewHolder = new ProgramEmptyViewHolder(programEmptyView);
			}
			break;
			default:
			{
				ProgramItemView programItemView = new ProgramItemView(mActivity);
				programItemView.setLayoutParams(params);
				viewHolder = new ProgramItemViewHolder(programItemView);
			}
			break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		// The placeholder row shows fixed text from resources instead of a programme.
		if(viewHolder instanceof ProgramEmptyViewHolder){
			((ProgramEmptyViewHolder)viewHolder).programEmptyView.bindModel(mActivity.getString(R.string.genre__empty_genre_placeholder));
			// Returning here skips the programme binding below, which would index into an empty
			// list.
			return;
		}

		if (viewHolder instanceof ProgramItemViewHolder) {
			((ProgramItemViewHolder) viewHolder).programItemView.bindModel(position,programmesList.get(position));
			((ProgramItemViewHolder) viewHolder).programItemView.setOnClickListener(new View.OnClickListener() {
				// The listener captures the position from bind time and reads programmesList at
				// that index when tapped.
				@Override
				public void onClick(View v) {
					if(!Constants.isTablet) {
						Intent intent = new Intent();
						intent.setClass(mActivity, ProgramDetailsActivity.class);
						intent.putExtra("programmesSlug", programmesList.get(position).getSlug());
						// Episode and clip slugs are sent as empty strings, so only the programme
						// slug identifies what to open.
						intent.putExtra("episodeSlug", "");
						intent.putExtra("clipSlug", "");
						intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Genre);
						mActivity.startActivity(intent);
					}
					else {

						// On a tablet, the tap does nothing unless the host is TabMainActivity;
						// there the details fragment is forwarded and the slider closed.
						if(mActivity instanceof TabMainActivity){
							TabProgramDetailsFragment tabProgramDetailsFragment = TabProgramDetailsFragment.newInstance(programmesList.get(position).getSlug(), "", "", AWSEventsAttribute.SourceType.Genre);
							((TabMainActivity)mActivity).forward(tabProgramDetailsFragment, true);
							((TabMainActivity)mActivity).setSliderClose();
						}
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		int count;

		// An empty list still yields one row for the placeholder: size 0 gives 1, size 5 gives 5.
		switch (programmesList.size()){
			case 0:
				count = 1;
				break;
			default:
				count = programmesList.size();
				break;
		}

		return count;
	}


	@Override
	public int getItemViewType(int position) {
		int viewType;

		// The type depends on the list size, not the position: with data every row is type 1, and
		// without data the single row is type 0.
		switch (programmesList.size()){
			case 0:
				viewType = 0;
				break;
			default:
				viewType = 1;
				break;
		}

		return viewType;
	}


	public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
		ProgramItemView programItemView;
		public ProgramItemViewHolder(ProgramItemView itemView) {
			super(itemView);
			programItemView = itemView;
		}
	}

	public class ProgramEmptyViewHolder extends RecyclerView.ViewHolder {
		ProgramEmptyView programEmptyView;

		public ProgramEmptyViewHolder(ProgramEmptyView itemView) {
			super(itemView);
			programEmptyView = itemView;

		}
	}
}
