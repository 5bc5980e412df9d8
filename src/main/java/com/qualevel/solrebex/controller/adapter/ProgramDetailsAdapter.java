/*
 * Feeds a RecyclerView on the programme detail page with either the programme's episodes or its
 * clips, chosen once by the viewType passed to the constructor (0 or 1). getItemCount and
 * getItemViewType map positions to row kinds, onCreateViewHolder builds the matching view, and
 * onBindViewHolder fills it from the Programme. A row is marked selected when its slug equals the
 * listener's selected slug, and a logged-in user's saved stop point is shown. Clicks go to the
 * inherited onItemClickListener together with a row-kind constant.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsListAdapter;
import com.qualevel.solrebex.model.solrebex.article.Article;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.view.program.EpisodeItemView;
import com.qualevel.solrebex.view.program.ProgramEmptyView;
import com.qualevel.solrebex.view.topic.TopicItemView;

import java.util.List;

public class ProgramDetailsAdapter extends AbsListAdapter<RecyclerView.ViewHolder>{
	/*
	Each item layout for progrom detail page in ProgramDetailsActivity
	*/
	public static final int EPISODE_VIEWHOLDER = 0;
	/**
	 * These row kinds are returned by getItemViewType and are also passed as the first argument to
	 * onItemClickListener, so listeners can tell rows apart by them.
	 */
	public static final int CLIP_VIEWHOLDER = 1;
	public static final int PLAYALL_VIEWHOLDER = 3;
	public static final int EMPTY_VIEWHOLDER = 4;

	/*
	Relative list to this page
	*/
	List<Episode> episodeList;
	List<Episode> clipList;
	List<Article> articleList;
	Programme programme;
	User user;
	/*
	Disply Flag
	*/
	int viewType;
	/*
	Local instance
	*/
	Context context;

	/**
	 * Queried on every episode or clip bind; a row is shown as selected when its slug equals the
	 * returned value.
	 */
	ProgramDetailsAdapterListener listener;
	public ProgramDetailsAdapter(Context context, int viewType, ProgramDetailsAdapterListener listener, Programme programme, User user){
		this.viewType = viewType;
		this.context = context;
		// The lists are taken once for counting rows, while onBindViewHolder reads
		// programme.getEpisodes() and getClips() again on each bind.
		this.episodeList = programme.getEpisodes();
		this.clipList = programme.getClips();
		this.articleList = programme.getArticles();
		this.listener = listener;
		this.programme = programme;
		this.user = user;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		/*
		Create View and View Holder for different view
		*/
		RecyclerView.ViewHolder viewHolder = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Episodes and clips share EpisodeItemView; whether a row shows a clip is decided at bind
		// time by the second bindModel argument.
		switch (type) {
			case EPISODE_VIEWHOLDER:
				EpisodeItemView episodeItemView = new EpisodeItemView(context);
				episodeItemView.setLayoutParams(params);
				viewHolder = new EpisodeItemViewHolder(episodeItemView);
				break;

			case CLIP_VIEWHOLDER:
				EpisodeItemView clipItemView = new EpisodeItemView(context);
				clipItemView.setLayoutParams(params);
				viewHolder = new EpisodeItemViewHolder(clipItemView);
				break;

			case EMPTY_VIEWHOLDER:
				ProgramEmptyView progromEmptyView = new ProgramEmptyView(context);
				progromEmptyView.setLayoutParams(params);
				viewHolder = new ProgramEmptyViewHolder(progromEmptyView);
				break;

			case PLAYALL_VIEWHOLDER:
				// The play-all header is inflated from a layout rather than built in code; its
				// TextView is looked up in ProgrammePlayallViewHolder.
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_programheader, null);
				view.setLayoutParams(params);
				viewHolder = new ProgrammePlayallViewHolder(view);
				break;

			default:
				break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// This is the fallback stop point when the user is not logged in or has no history for the
		// slug.
		long lastStopAt = 0;

		if (holder instanceof EpisodeItemViewHolder ) {
			if(viewType == 0){

				// Episode mode reserves position 0 for the play-all header, so episode rows use
				// position-1; for example, position 3 shows episode index 2.
				History mHistory = user.historyIsExist(programme.getEpisodes().get(position-1).getSlug());

				((EpisodeItemViewHolder) holder).episodeItemView.bindModel(programme.getEpisodes().get(position-1),
						false,
						programme.getEpisodes().get(position-1).getSlug().equals(listener.getSelectedVideoSlug()),
						user.isLogined() && mHistory != null,
						user.isLogined() && mHistory != null ? mHistory.last_stop_at: lastStopAt);

				((EpisodeItemViewHolder) holder).episodeItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(onItemClickListener != null){
							onItemClickListener.onItemClick(EPISODE_VIEWHOLDER,programme.getEpisodes().get(position-1));
						}
						// Rebinding every row re-evaluates the selected flag against
						// listener.getSelectedVideoSlug() after the click.
						notifyDataSetChanged();

					}
				});

			}
			else if(viewType == 1){
				// Clip mode has no header, so the position maps straight to the clip index.
				History mHistory = user.historyIsExist(programme.getClips().get(position ).getSlug());

				((EpisodeItemViewHolder) holder).episodeItemView.bindModel(programme.getClips().get(position),
						true,
                        programme.getClips().get(position).getSlug().equals(listener.getSelectedVideoSlug()),
                        user.isLogined() && mHistory != null,
                        user.isLogined() && mHistory != null ? mHistory.last_stop_at: lastStopAt);

				((EpisodeItemViewHolder) holder).episodeItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(onItemClickListener != null){
							onItemClickListener.onItemClick(CLIP_VIEWHOLDER,programme.getClips().get(position));
						}
						notifyDataSetChanged();
					}
				});

			}
		}
		else if(holder instanceof ProgrammePlayallViewHolder){
			((ProgrammePlayallViewHolder)holder).tv_playAll.setText(context.getString(R.string.prog_detail__play_all_button));
			((ProgrammePlayallViewHolder)holder).tv_playAll.setTextColor(context.getResources().getColor(R.color.blue));
			((ProgrammePlayallViewHolder)holder).tv_playAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onItemClickListener != null){
						// Play all carries no item, so the listener receives null as the payload.
						onItemClickListener.onItemClick(PLAYALL_VIEWHOLDER,null);
					}
				}
			});
		}
		else if(holder instanceof ProgramEmptyViewHolder){
			((ProgramEmptyViewHolder)holder).programEmptyView.bindModel(viewType);
		}
	}

	@Override
	public int getItemCount() {
		switch ((viewType)){
			case 0:
				// Episode mode counts one extra row: the header when episodes exist, or the empty
				// view when there are none (0 episodes gives 1 row).
				return episodeList.size() + 1;

			case 1:
				// An empty clip list still reports one row, so the empty view has a position to
				// appear in.
				return clipList.size() == 0? 1 : clipList.size();

			default:
				return -1;
		}
	}

	@Override
	public int getItemViewType(int position) {

		switch ((viewType)){
			case 0:
				// The empty check comes first, so a zero-size episode list yields only
				// EMPTY_VIEWHOLDER; otherwise position 0 is the header and the rest are episodes.
				return episodeList.size() == 0 ? EMPTY_VIEWHOLDER : position == 0 ? PLAYALL_VIEWHOLDER : EPISODE_VIEWHOLDER ;

			case 1:
				return clipList.size() == 0 ? EMPTY_VIEWHOLDER : CLIP_VIEWHOLDER;

			default:
				return -1;

		}
	}

	//View Holder
	private class EpisodeItemViewHolder extends RecyclerView.ViewHolder {

		public EpisodeItemView episodeItemView;

		public EpisodeItemViewHolder(EpisodeItemView view){
			super(view);
			this.episodeItemView = view;
		}
	}

	private class ArticleItemViewHolder extends RecyclerView.ViewHolder {

		TopicItemView mTopicItemView;

		public ArticleItemViewHolder(TopicItemView view){
			super(view);
			this.mTopicItemView = view;
		}
	}

	private class ProgramEmptyViewHolder extends RecyclerView.ViewHolder{
		ProgramEmptyView programEmptyView;

		public ProgramEmptyViewHolder(ProgramEmptyView programEmptyView) {
			super(programEmptyView);
			this.programEmptyView = programEmptyView;
		}
	}

	private class ProgrammePlayallViewHolder extends RecyclerView.ViewHolder{
		TextView tv_playAll;
		public ProgrammePlayallViewHolder(View view) {
			super(view);
			// The play-all text is written into the header layout's tv_programheaderview_name
			// view.
			this.tv_playAll = (TextView) view.findViewById(R.id.tv_programheaderview_name);

		}
	}

	public interface ProgramDetailsAdapterListener{
		/**
		 * Implemented by the host so the adapter can mark the currently selected episode or clip.
		 */
		public String getSelectedVideoSlug();
	}

}
