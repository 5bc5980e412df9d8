/*
 * Fills one row of a programme schedule list from an EPG entry. initial inflates the layout,
 * injects the child views, looks up the shadow view by hand and creates a User for booking
 * lookups. bindModel then sets the titles, a formatted start time, the booking state of the
 * notification image and the badge icons, while its isFirst and isLast flags toggle the top shadow
 * and bottom underline so adjacent rows join into one list. The notification container and image
 * are public so callers can reach them from outside the view.
 */
package com.qualevel.solrebex.view.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.user.User;

import java.util.Calendar;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class LiveItemView extends LinearLayout {

    private static String TAG = "LiveItemView";

    @InjectView(R.id.iv_liveitemview_icon_bilingual)
    ImageView mIv_liveitemview_icon_bilingual;
    @InjectView(R.id.iv_liveitemview_icon_cc)
    ImageView mIv_liveitemview_icon_cc;
    @InjectView(R.id.iv_liveitemview_icon_live)
    ImageView mIv_liveitemview_icon_live;
    @InjectView(R.id.iv_liveitemview_icon_vod)
    ImageView mIv_liveitemview_icon_vod;
    @InjectView(R.id.v_iv_liveitemview_underline)
    View mV_iv_liveitemview_underline;
    @InjectView(R.id.tv_liveitemview_sponsor)
    TextView mTv_liveitemview_sponsor;
    @InjectView(R.id.tv_liveitemview_title)
    TextView mTv_liveitemview_title;
    @InjectView(R.id.tv_liveitemview_title2)
    TextView mTv_liveitemview_title2;

    @InjectView(R.id.ll_liveitemview_notification)
    public LinearLayout mLl_liveitemview_notification;



    @InjectView(R.id.iv_liveitemview_notification)
    public ImageView mIv_liveitemview_notification;

    @InjectView(R.id.tv_liveitemview_notification)
    TextView mTv_liveitemview_notification;


    @InjectView(R.id.iv_liveitemview_icon_subtitle)
    ImageView mIv_epgheaderview_icon_subtitle;




    /**
     * Not injected; initial finds it with findViewById after the layout has been inflated.
     */
    View mV_iv_liveitemview_shadow;
    /**
     * Created once per view in initial; bindModel asks it whether the bound programme's slug is
     * already booked.
     */
    User mUser;

    public LiveItemView(Context context) {
        super(context);
        initial(context);
    }

    public LiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public LiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public LiveItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * The User is built first, then the layout is inflated before both RoboGuice injection and
     * findViewById, since both lookups need the child views in place.
     */
    protected void initial(Context context) {
        mUser = new User(context);
        inflate(context, R.layout.view_liveitem, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        mV_iv_liveitemview_shadow = findViewById(R.id.v_iv_liveitemview_shadow);
    }

    /**
     * A null epg leaves the row unchanged, showing whatever the previous bind set.
     */
    public void bindModel(final boolean isFirst, EPG epg, boolean isLast) {
        if (epg != null) {
            mV_iv_liveitemview_shadow.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            // The string "Null" hides the sponsor; any other value, including an empty one, is
            // shown.
            if (epg.getSponsor().equals("Null")) {
                mTv_liveitemview_sponsor.setVisibility(View.GONE);
            } else {
                mTv_liveitemview_sponsor.setText(epg.getSponsor());
                mTv_liveitemview_sponsor.setVisibility(View.VISIBLE);
            }

            mTv_liveitemview_title.setText((epg.getProgram_title()));
            mTv_liveitemview_title2.setText(epg.getEpisode_title().equals("Null") ? null : epg.getEpisode_title());
            // The episode line shows only when the title is neither "Null" nor empty.
            mTv_liveitemview_title2.setVisibility(!(epg.getEpisode_title().equals("Null")) && !TextUtils.isEmpty(epg.getEpisode_title()) ? VISIBLE : GONE);


            // getStart is read as epoch milliseconds and shown in the device's default time zone
            // as zero-padded 24-hour time; a start at 9:05 becomes "09:05".
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(epg.getStart());
            mTv_liveitemview_notification.setText(String.format("%1$02d:%2$02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));


            // The selected state mirrors whether a booking with this programme's slug exists.
            mIv_liveitemview_notification.setSelected(mUser.bookingIsExist(epg.getSlug()));

            mIv_liveitemview_icon_vod.setVisibility(epg.isVod() ? VISIBLE : GONE);
            mIv_liveitemview_icon_live.setVisibility(epg.isLive() ? VISIBLE : GONE);
            mIv_liveitemview_icon_bilingual.setVisibility(epg.isBilingual() ? VISIBLE : GONE);

            // Any non-empty classification shows the badge at first, but only "PG" and "M" get a
            // grey image; other values hide it again.
            mIv_liveitemview_icon_cc.setVisibility(TextUtils.isEmpty(epg.getCc()) ? GONE : VISIBLE);
            if ("PG".equals(epg.getCc())) {
                mIv_liveitemview_icon_cc.setImageResource(R.drawable.ic_class_pg_grey);
            } else if ("M".equals(epg.getCc())){
                mIv_liveitemview_icon_cc.setImageResource(R.drawable.ic_class_m_grey);
            } else {
                mIv_liveitemview_icon_cc.setVisibility(GONE);
            }

            mIv_epgheaderview_icon_subtitle.setVisibility(shouldShowSubtitleIcon(epg.getSubtitle_language())?VISIBLE:GONE);
            mIv_epgheaderview_icon_subtitle.setImageResource(R.drawable.ic_subtitle_grey);


            // The underline is hidden on the last row so no divider follows the final entry.
            mV_iv_liveitemview_underline.setVisibility(isLast ? GONE : VISIBLE);
        }
    }

    /**
     * Same rule as the header view: the trimmed value must equal "T" ignoring case; null or blank
     * gives false.
     */
    private boolean shouldShowSubtitleIcon(String subtitleLang){
        if(subtitleLang==null || TextUtils.isEmpty(subtitleLang.trim())){
            return false;
        }else{
            return subtitleLang.trim().equalsIgnoreCase("T");
        }
    }




}
