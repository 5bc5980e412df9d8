/*
 * Lays out the home list as a banner slider at position 0, a most-viewed header at 1, one row per
 * hot programme, and a final header that acts as a more button. Adapter positions are offset by 2
 * from indexes into mHotProgrammeList, and add and remove apply that offset when notifying the
 * RecyclerView. Each slide holder stores its SwitchBannerView in the adapter's bannerView field,
 * which is how random reaches it later. Tapping a programme starts ProgramDetailsActivity, and
 * tapping the more header asks MainActivity to switch to the genre fragment.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.SwitchBannerView;
import com.qualevel.solrebex.view.program.ProgramItemView;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static String TAG = "HomeAdapter";
	private static final int TYPE_SLIDE = 1;
	private static final int TYPE_TEXT = 2;
	private static final int TYPE_NORMAL = 3;
	private Activity mActivity;
	/**
	 * These banners fill the slider; when the list is null or empty, the slider view is hidden
	 * instead.
	 */
	private List<PromotionBanner> mBannerList;
	List<HotProgramme> mHotProgrammeList;
	PromotionBanner eventBanner;
	/**
	 * Overwritten each time a SlideViewHolder is created, so it points to the latest slider; it
	 * stays null until then.
	 */
	SwitchBannerView bannerView;

	public HomeAdapter(Activity act,
					   List<PromotionBanner> list,
					   PromotionBanner eventBanner,
					   List<HotProgramme> mHotProgrammeList) {
		this.mActivity = act;
		this.mBannerList = list;
		this.mHotProgrammeList = mHotProgrammeList;
		this.eventBanner = eventBanner;

		// Applies the interface language through Util before any rows are built.
		Util.setUserInterfaceLanguage(act);
	}

	public void add(HotProgramme hotProgramme, int position) {
		// -1 means append. For example, with 4 programmes, add(p, -1) inserts at index 4 and
		// notifies adapter position 6, past the slider and the top header.
		position = position == -1 ? mHotProgrammeList.size() : position;
		mHotProgrammeList.add(position, hotProgramme);
		notifyItemInserted(position + 2);
	}

	public void remove(int position) {
		// Indexes at or past the list size are ignored; list index i is adapter position i + 2.
		if (position < mHotProgrammeList.size() ) {
			mHotProgrammeList.remove(position);
			notifyItemRemoved(position + 2);
		}
	}

	public class SlideViewHolder extends RecyclerView.ViewHolder {

		private SwitchBannerView switchBannerView;
		public SlideViewHolder(View v) {
			super(v);
			switchBannerView = (SwitchBannerView) v.findViewById(R.id.switchBannerView);
			// Hands this slider to the adapter so random() can reach it.
			bannerView = switchBannerView;
		}
	}

	public class ProgramHeaderViewHolder extends RecyclerView.ViewHolder {
		TextView tv_programheaderview_name;
		public ProgramHeaderViewHolder(View v) {
			super(v);
			tv_programheaderview_name = (TextView) v.findViewById(R.id.tv_programheaderview_name);
		}
	}

	public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
		ProgramItemView programItemView;
		public ProgramItemViewHolder(ProgramItemView itemView) {
			super(itemView);
			programItemView = itemView;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		RecyclerView.ViewHolder holder = null;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		switch (type){
			case TYPE_SLIDE:
			{
				// Inflated with no parent, so the layout params are set explicitly on the next
				// line.
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.list_row_slide, null);
				view.setLayoutParams(params);
				holder = new SlideViewHolder(view);
			}
			break;

			case TYPE_TEXT:
			{
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.view_programheader, null);
				view.setLayoutParams(params);
				holder = new ProgramHeaderViewHolder(view);
			}
			break;

			case TYPE_NORMAL:
			{
				ProgramItemView programItemView = new ProgramItemView(mActivity);
				programItemView.setLayoutParams(params);
				holder = new ProgramItemViewHolder(programItemView);
			}
			break;
			default:
				break;
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// The checks run in this order so that both header positions take priority over
		// TYPE_NORMAL. With an empty list the count is 3, so positions 0, 1 and 2 are slide,
		// header and header.
		if (position == 0) return TYPE_SLIDE;
		if(position == 1) return TYPE_TEXT;
		// The last position is getItemCount() - 1 = 2 + list size, which is the row after the
		// final programme.
		if (position == getItemCount() - 1) return TYPE_TEXT;
		return TYPE_NORMAL;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof SlideViewHolder) {
			if (mBannerList != null && mBannerList.size() > 0){
				((SlideViewHolder) viewHolder).switchBannerView.onBindView(mActivity, mBannerList, eventBanner);
				((SlideViewHolder) viewHolder).switchBannerView.setVisibility(View.VISIBLE);
			} else {
				((SlideViewHolder) viewHolder).switchBannerView.setVisibility(View.GONE);
			}
		} else if (viewHolder instanceof ProgramHeaderViewHolder) {
			// Header holders are recycled between both header positions, so each bind sets both
			// the text and the listener, and the top header's listener is cleared.
			if(position == 1) {
				((ProgramHeaderViewHolder)viewHolder).tv_programheaderview_name.setText(mActivity.getString(R.string.program_hot__most_view));
				((ProgramHeaderViewHolder)viewHolder).tv_programheaderview_name.setOnClickListener(null);
			}
			else {
				((ProgramHeaderViewHolder) viewHolder).tv_programheaderview_name.setText(mActivity.getString(R.string.program_hot__more_btn));

				((ProgramHeaderViewHolder) viewHolder).tv_programheaderview_name.setOnClickListener(new View.OnClickListener() {
					// Precondition: the host must be MainActivity, or this cast throws when the
					// button is tapped.
					@Override
					public void onClick(View v) {
						((MainActivity)mActivity).switchToGenreFragment();
					}
				});
			}
		} else if (viewHolder instanceof ProgramItemViewHolder) {
			Util.Log("banner", mHotProgrammeList.size() + " " + position );
			// Subtracts 2 to skip the slider and the top header, so adapter position 2 is list
			// index 0.
			final HotProgramme hotProgramme = mHotProgrammeList.get(position-2);
			((ProgramItemViewHolder) viewHolder).programItemView.bindModel(position-2, hotProgramme, false);
			((ProgramItemViewHolder) viewHolder).programItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ProgramDetailsActivity.class);
					intent.putExtra("programmesSlug", hotProgramme.getSlug());
					// Episode and clip slugs are sent as the literal string "Null" on this path.
					intent.putExtra("episodeSlug", "Null");
					intent.putExtra("clipSlug", "Null");
					intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Home);
					mActivity.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Loads the bounce_interpolator animation and attaches it to the holder's item view; nothing
	 * in this adapter calls it.
	 */
	public void animate(RecyclerView.ViewHolder viewHolder){
		final Animation animAnticipateOvershoot = AnimationUtils.loadAnimation(mActivity, R.anim.bounce_interpolator);
		viewHolder.itemView.setAnimation(animAnticipateOvershoot);
	}


	@Override
	public int getItemCount() {
		// Two rows come before the programmes (slider and top header) and one comes after (more
		// header); for example, 5 programmes give 8 rows.
		return 3 + mHotProgrammeList.size();
	}

	public void random() {
		// Does nothing until a slide holder has been created.
		if (bannerView != null){
			bannerView.random();
		}
	}

}
