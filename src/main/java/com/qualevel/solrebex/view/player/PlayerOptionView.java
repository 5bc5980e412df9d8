/*
 * Builds the player's option panel, which lets the user pick the audio track, subtitle language
 * and video quality through three segmented radio groups, and reports each choice to one
 * registered listener. initial inflates the layout, injects the views and tags every subtitle
 * button with its subtitle type, so buttons can later be found by type. bindModel must run before
 * the panel is used: it stores the subtitle list, shows only the sections that have more than one
 * choice, and checks the current values with the group listeners detached. When the user changes a
 * selection, onCheckedChanged turns the checked button into a callback and then always asks the
 * listener to close the panel.
 */
package com.qualevel.solrebex.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.PlayerOption;
import com.qualevel.solrebex.util.SubtitleOption;
import com.qualevel.solrebex.util.Util;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * A LinearLayout that is also the checked-change listener for all three segmented groups.
 */
public class PlayerOptionView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    //region Properties
    private static String TAG = PlayerOptionView.class.getSimpleName();
    /**
     * None has no matching button, so passing it to setVideoQuality checks nothing.
     */
    public enum VideoQuality {
        Low,
        Medium,
        High,
        Best,
        Auto,
        None
    }

    /**
     * Set to a new empty list on every bindModel and not read anywhere else in this class.
     */
    List<PlayerOption> playerOptionList;

    /**
     * Subtitle entries from the last bindModel; a checked subtitle button is mapped back to one of
     * these entries by its type.
     */
    ArrayList<SubtitleOption> subtitleOptions;

    @InjectView(R.id.subtitle_segment)
    SegmentedGroup subtitleSegmentdGroup;
    @InjectView(R.id.audio_segment)
    SegmentedGroup audioSegmentdGroup;
    @InjectView(R.id.quality_segment)
    SegmentedGroup qualitySegmentdGroup;

    @InjectView(R.id.btn_subtitle_off)
    RadioButton btn_subtitle_off;
    @InjectView(R.id.btn_subtitle_chinese)
    RadioButton btn_subtitle_chinese;
    @InjectView(R.id.btn_subtitle_english)
    RadioButton btn_subtitle_english;
    @InjectView(R.id.btn_subtitle_german)
    RadioButton btn_subtitle_german;
    @InjectView(R.id.btn_subtitle_spanish)
    RadioButton btn_subtitle_spanish;
    @InjectView(R.id.btn_subtitle_french)
    RadioButton btn_subtitle_french;
    @InjectView(R.id.btn_subtitle_italian)
    RadioButton btn_subtitle_italian;
    @InjectView(R.id.btn_subtitle_japanese)
    RadioButton btn_subtitle_japanese;

    @InjectView(R.id.btn_audio_cantonese)
    RadioButton btn_audio_cantonese;
    @InjectView(R.id.btn_audio_original)
    RadioButton btn_audio_original;

    @InjectView(R.id.btn_quality_auto)
    RadioButton btn_quality_auto;
    @InjectView(R.id.btn_quality_best)
    RadioButton btn_quality_best;
    @InjectView(R.id.btn_quality_high)
    RadioButton btn_quality_high;
    @InjectView(R.id.btn_quality_med)
    RadioButton btn_quality_med;
    @InjectView(R.id.btn_quality_low)
    RadioButton btn_quality_low;

    @InjectView(R.id.rl_playeroptionview_close)
    RelativeLayout mRl_playeroptionview_close;

    @InjectView(R.id.ll_optionview_container)
    LinearLayout ll_optionview_container;

    @InjectView(R.id.ll_audio)
    LinearLayout ll_audio;
    @InjectView(R.id.ll_subtitle)
    LinearLayout ll_subtitle;
    @InjectView(R.id.ll_video_quality)
    LinearLayout ll_video_quality;

    /**
     * The single receiver of option and close events; while it is null, every callback is skipped.
     */
    OnOptionItemClickListener mOnOptionItemClickListener;

    //endregion

    //region Constructor

    public PlayerOptionView(Context context) {
        super(context);
        initial(context);
    }

    public PlayerOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public PlayerOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);


    }

    @TargetApi(22)
    public PlayerOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    //endregion

    //region Initial

    protected void initial(Context context) {
        // Inflation must come first so that the injected view fields below have views to bind to.
        inflate(context, R.layout.view_playeroption, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        // Each of the three groups gets the same white and black colors from resources.
        audioSegmentdGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.black));
        subtitleSegmentdGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.black));
        qualitySegmentdGroup.setTintColor(getResources().getColor(R.color.white), getResources().getColor(R.color.black));
        mRl_playeroptionview_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOptionItemClickListener != null) {
                    mOnOptionItemClickListener.onCloseClicked();
                }
            }
        });

        // Tags let the subtitle buttons be looked up by subtitle type
        btn_subtitle_off.setTag(SubtitleOption.SubtitleOptionType.OFF);
        btn_subtitle_chinese.setTag(SubtitleOption.SubtitleOptionType.CHINESE);
        btn_subtitle_english.setTag(SubtitleOption.SubtitleOptionType.ENGLISH);
        btn_subtitle_german.setTag(SubtitleOption.SubtitleOptionType.GERMAN);
        btn_subtitle_spanish.setTag(SubtitleOption.SubtitleOptionType.SPANISH);
        btn_subtitle_french.setTag(SubtitleOption.SubtitleOptionType.FRENCH);
        btn_subtitle_italian.setTag(SubtitleOption.SubtitleOptionType.ITALIAN);
        btn_subtitle_japanese.setTag(SubtitleOption.SubtitleOptionType.JAPANESE);

    }

    //endregion

    //region bindModel

    public void bindModel(ArrayList<SubtitleOption> subtitleList,
                             SubtitleOption currentSubtitle,
                             int numOfAudio,
                             int currentAudioChannel,
                             int numberOfQuality,
                             VideoQuality currentVideoQuality) {

            // Detaching the listeners keeps the toggle() calls below from reaching
            // onCheckedChanged, which would report a choice the user never made and also close the
            // panel.
            subtitleSegmentdGroup.setOnCheckedChangeListener(null);
            audioSegmentdGroup.setOnCheckedChangeListener(null);
            qualitySegmentdGroup.setOnCheckedChangeListener(null);

            subtitleOptions = subtitleList;

            playerOptionList = new ArrayList<>();

            // The audio section appears only for two or more tracks; for example, numOfAudio 2
            // with channel 0 checks Cantonese, and any other channel value checks the original
            // track.
            if (numOfAudio > 1) {
                ll_audio.setVisibility(VISIBLE);
                if (currentAudioChannel == 0) {
                    btn_audio_cantonese.toggle();
                }
                else {
                    btn_audio_original.toggle();
                }
            }
            else {
                ll_audio.setVisibility(GONE);
            }

            // Subtitles need a non-null list, a non-null current option and at least one entry;
            // otherwise the whole section is hidden.
            if (subtitleList != null && currentSubtitle != null && subtitleList.size() > 0) {
                ll_subtitle.setVisibility(VISIBLE);
                setVisibilitySubtitleBtn(subtitleList);

                // findViewWithTag compares the current option's type with the enum tags set in
                // initial.
                RadioButton subtitleBtn = (RadioButton) this.findViewWithTag(currentSubtitle.getType());
                if (subtitleBtn != null) {
                    subtitleBtn.toggle();
                }else{
                    // If no button carries the current type, the section is hidden even though
                    // some buttons were just made visible.
                    ll_subtitle.setVisibility(GONE);
                }
            }
            else {
                ll_subtitle.setVisibility(GONE);
            }

            // As with audio, quality choices are shown only when there are two or more.
            if (numberOfQuality > 1) {
                ll_video_quality.setVisibility(VISIBLE);
                setVideoQuality(currentVideoQuality);
            }
            else {
                ll_video_quality.setVisibility(GONE);
            }

            // Listeners are reattached only after every programmatic check, so only user changes
            // from now on are reported.
            subtitleSegmentdGroup.setOnCheckedChangeListener(PlayerOptionView.this);
            audioSegmentdGroup.setOnCheckedChangeListener(PlayerOptionView.this);
            qualitySegmentdGroup.setOnCheckedChangeListener(PlayerOptionView.this);


    }

    /**
     * Hides every language button and then shows one for each type in the list; the off button is
     * never hidden, and duplicate types just show the same button again.
     */
    private void setVisibilitySubtitleBtn(ArrayList<SubtitleOption> subtitleList){

        btn_subtitle_chinese.setVisibility(GONE);
        btn_subtitle_english.setVisibility(GONE);
        btn_subtitle_german.setVisibility(GONE);
        btn_subtitle_spanish.setVisibility(GONE);
        btn_subtitle_french.setVisibility(GONE);
        btn_subtitle_italian.setVisibility(GONE);
        btn_subtitle_japanese.setVisibility(GONE);

        for (SubtitleOption subtitle: subtitleList){
           // A type with no tagged button is skipped.
           RadioButton subtitleButton = (RadioButton) this.findViewWithTag(subtitle.getType());
            if (subtitleButton != null) {
                subtitleButton.setVisibility(VISIBLE);
            }

        }
    }

    /**
     * RadioButton.toggle only checks a button that is unchecked, so an already checked button
     * stays checked; None falls to default and leaves any earlier selection as it is.
     */
    private void setVideoQuality(VideoQuality quality) {
        switch (quality) {
            case Auto:
                btn_quality_auto.toggle();
                break;
            case Best:
                btn_quality_best.toggle();
                break;
            case High:
                btn_quality_high.toggle();
                break;
            case Medium:
                btn_quality_med.toggle();
                break;
            case Low:
                btn_quality_low.toggle();
                break;
            default:
                break;
        }
    }
    //endregion

    //region RadioGroup Click

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Groups are matched by identity: the subtitle group has its own branch, and one shared
        // switch handles the other two.
        if (group == subtitleSegmentdGroup) {
            switch (checkedId) {
                case R.id.btn_subtitle_off:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onSubtitleOptionClicked(new SubtitleOption(SubtitleOption.SubtitleOptionType.OFF));
                    }
                    break;
                case R.id.btn_subtitle_chinese:
                case R.id.btn_subtitle_english:
                case R.id.btn_subtitle_german:
                case R.id.btn_subtitle_spanish:
                case R.id.btn_subtitle_french:
                case R.id.btn_subtitle_italian:
                case R.id.btn_subtitle_japanese:
                    if (mOnOptionItemClickListener != null) {
                        SubtitleOption subtitle = null;
                        // The tag on the checked button gives its type; the loop picks the first
                        // stored option with that type, and if none matches, null is passed on.
                        SubtitleOption.SubtitleOptionType type = (SubtitleOption.SubtitleOptionType) findViewById(checkedId).getTag();
                        for (SubtitleOption s: subtitleOptions){
                            if (s.getType() == type){
                                subtitle = s;
                                break;
                            }
                        }

                        mOnOptionItemClickListener.onSubtitleOptionClicked(subtitle);
                    }
                    break;
            }
        }
        else {
            // Audio and quality buttons have distinct ids, so a single switch can cover both
            // groups.
            switch (checkedId) {
                case R.id.btn_audio_original:
                    if (mOnOptionItemClickListener != null) {
                        // The flag is true only for the Cantonese button and false for the
                        // original track.
                        mOnOptionItemClickListener.onAudioOptionClicked(false);
                    }
                    break;
                case R.id.btn_audio_cantonese:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onAudioOptionClicked(true);
                    }
                    break;
                case R.id.btn_quality_low:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onVideoQualityClicked(VideoQuality.Low);
                    }
                    break;
                case R.id.btn_quality_med:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onVideoQualityClicked(VideoQuality.Medium);
                    }
                    break;
                case R.id.btn_quality_high:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onVideoQualityClicked(VideoQuality.High);
                    }
                    break;
                case R.id.btn_quality_best:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onVideoQualityClicked(VideoQuality.Best);
                    }
                    break;
                case R.id.btn_quality_auto:
                    if (mOnOptionItemClickListener != null) {
                        mOnOptionItemClickListener.onVideoQualityClicked(VideoQuality.Auto);
                    }
                    break;
            }
        }
        // Runs after any change in any group, including ids that match no case, so each selection
        // also closes the panel.
        if (mOnOptionItemClickListener != null) {
            mOnOptionItemClickListener.onCloseClicked();
        }

    }
    //endregion

    //region Orientation Layout
    public void landscapeLayout(Context context) {
        // The cast requires the container's parent to be a RelativeLayout; landscape centers the
        // container with 100 dp side margins and no bottom margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_optionview_container.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        // Passing 0 clears the bottom rule set by portraitLayout, so the two rules do not
        // conflict.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        params.setMargins(Util.convertDpToPixel(100,context),0, Util.convertDpToPixel(100,context),0);
        ll_optionview_container.setLayoutParams(params);
    }

    public void portraitLayout(Context context) {
        // Portrait clears centering, pins the container to the bottom and uses 20 dp side margins
        // and a 50 dp bottom margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_optionview_container.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        params.setMargins(Util.convertDpToPixel(20,context),0, Util.convertDpToPixel(20,context),Util.convertDpToPixel(50,context));
        ll_optionview_container.setLayoutParams(params);
    }
    //endregion

    //region Interface

    public interface OnOptionItemClickListener {
        void onAudioOptionClicked(Boolean isCantonese);

        void onSubtitleOptionClicked(SubtitleOption option);

        void onVideoQualityClicked(VideoQuality option);

        void onCloseClicked();
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void OnOptionItemClickListenerRegister(OnOptionItemClickListener onOptionItemClickListener) {
        mOnOptionItemClickListener = onOptionItemClickListener;
    }

    //endregion
}
