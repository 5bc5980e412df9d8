/*
 * Fills one list row from either a Programme or an Episode with a coloured name line, a title, a
 * duration and a thumbnail. Every constructor calls initial, which inflates the row layout and
 * looks up its child views, so the bind methods can run as soon as the view exists. Both bind
 * methods build the name line through bindNameTextView and load the thumbnail with Glide, falling
 * back to a bundled placeholder. They differ only in the thumbnail overlay: the episode binding
 * sets a foreground drawable on the thumbnail frame, and the programme binding clears it.
 */
package com.qualevel.solrebex.view.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;

import roboguice.RoboGuice;

public class TopicItemView extends LinearLayout {
    private static String TAG = "ArticleItemView";

    /**
     * Visible outside this class, unlike the other view fields; it is set in initial like them.
     */
    public RelativeLayout mRl_articleitemview_container;

    TextView mTv_articleitemview_name;
    TextView mTv_articleitemview_title;
    TextView mTv_articleitemview_detail;
    ImageView mIv_articleitemview_thumbnail;
    FrameLayout mFl_articleitemview_thumbnail_wrap;

    public TopicItemView(Context context) {
        super(context);
        initial(context);
    }

    public TopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public TopicItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(22)
    public TopicItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        // Inflates with this view as parent, so the findViewById lookups below must come after it
        // or they would find nothing.
        inflate(context, R.layout.view_articleitem2, this);

        // Load Views
        mRl_articleitemview_container = (RelativeLayout) findViewById(R.id.rl_articleitemview_container);
        mTv_articleitemview_name = (TextView) findViewById(R.id.tv_articleitemview_name);
        mTv_articleitemview_title = (TextView) findViewById(R.id.tv_articleitemview_title);
        mTv_articleitemview_detail = (TextView) findViewById(R.id.tv_articleitemview_detail);
        mIv_articleitemview_thumbnail = (ImageView) findViewById(R.id.iv_articleitemview_thumbnail);
        mFl_articleitemview_thumbnail_wrap = (FrameLayout) findViewById(R.id.fl_articleitemview_thumbnail_wrap);

        // init injector
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    public void bindProgrammeModel(final Programme programme) {
        // Reads programme.getFresh().getEpisode(), so fresh and its episode must be non-null.
        bindNameTextView(mTv_articleitemview_name, programme.getTitle(), programme.getFresh().getEpisode().getEpisodeNum());

        mTv_articleitemview_title.setText(programme.getFresh().getEpisode().getEpisodeNameU3());
        // formatElapsedTime takes seconds, so a duration of 125 shows as "02:05".
        mTv_articleitemview_detail.setText(DateUtils.formatElapsedTime(programme.getFresh().getEpisode().getDuration()));

        // A null avatar skips Glide and shows the placeholder at once; otherwise Glide shows the
        // placeholder while loading and again if the load fails, and dontAnimate drops the
        // fade-in.
        if (programme.getAvatar() != null) {
            Glide.with(getContext())
                    .load(programme.getAvatar())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_program)
                    .error(R.drawable.placeholder_program)
                    .into(mIv_articleitemview_thumbnail);
        } else {
            mIv_articleitemview_thumbnail.setImageResource(R.drawable.placeholder_program);
        }

        // Clears the overlay, so a view that bindEpisodeModel bound earlier does not keep it.
        mFl_articleitemview_thumbnail_wrap.setForeground(null);
    }

    public void bindEpisodeModel(final Episode episode) {
        // The programme title comes from the Episode itself here, where bindProgrammeModel reads
        // it from the Programme.
        bindNameTextView(mTv_articleitemview_name, episode.getProgram_title(), episode.getEpisodeNum());

        mTv_articleitemview_title.setText(episode.getEpisodeNameU3());
        mTv_articleitemview_detail.setText(DateUtils.formatElapsedTime(episode.getDuration()));

        if (episode.getAvatar() != null) {
            Glide.with(getContext())
                    .load(episode.getAvatar())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_program)
                    .error(R.drawable.placeholder_program)
                    .into(mIv_articleitemview_thumbnail);
        } else {
            mIv_articleitemview_thumbnail.setImageResource(R.drawable.placeholder_program);
        }

        // Puts the overlay drawable, resolved against the current theme, over the thumbnail;
        // bindProgrammeModel removes it again.
        mFl_articleitemview_thumbnail_wrap.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.topic_video_thumbnail_foreground, getContext().getTheme()));
    }

    /**
     * An episode number of 0 means no suffix, so only the name is shown, all in blue; any other
     * number appends " | " and the formatted episode string, with the name in blue and the rest in
     * dark grey.
     */
    private void bindNameTextView(TextView mTv_articleitemview_name, String name, int episode_num) {

        Spannable spannable;

        if (episode_num == 0) {
            // name must be non-null, since name.length() dereferences it in both branches.
            spannable = new SpannableString(name);

            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.blue, getContext().getTheme())),
                    0, // start
                    name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            String episode = getResources().getString(R.string.program_hot__episodeno, Integer.toString(episode_num));

            spannable = new SpannableString(name + " | " + episode);

            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.blue, getContext().getTheme())),
                    0, // start
                    name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // For a 4-character name and a 5-character episode string the text is 12 long: blue
            // covers 0 to 4, and grey starts at 5, after the space, covering "| " and the episode
            // text up to 12, the end.
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.dark_grey, getContext().getTheme())),
                    name.length() + 1, // start
                    name.length() + " | ".length() + episode.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // Passing the Spannable to setText keeps its colour spans.
        mTv_articleitemview_name.setText(spannable);
    }

}
