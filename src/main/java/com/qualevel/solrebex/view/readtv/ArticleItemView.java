/*
 * Renders one article row: it inflates its layout, has RoboGuice fill the annotated view fields,
 * and then shows an article's program name, title, excerpt, thumbnail and, in one variant, a date
 * header. The bind methods differ in which fields they show and how they truncate. The
 * two-argument bindModel compares the article's day with the previous item's day, so only the
 * first item of each day shows a header. Dates are formatted with the default locale, which that
 * same method switches between Traditional Chinese and English just before formatting.
 */
package com.qualevel.solrebex.view.readtv;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.article.Article;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.util.Util;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ArticleItemView extends LinearLayout {
    private static String TAG = "ArticleItemView";

    @InjectView(R.id.tv_publish_date)
    TextView tv_publish_date;

    @InjectView(R.id.tv_articleitemview_name)
    TextView mTv_articleitemview_name;

    @InjectView(R.id.tv_articleitemview_title)
    TextView mTv_articleitemview_title;

    @InjectView(R.id.tv_articleitemview_detail)
    TextView mTv_articleitemview_detail;

    @InjectView(R.id.iv_articleitemview_thumbnail)
    ImageView mIv_articleitemview_thumbnail;
    /**
     * Used by the truncation helpers: a title longer than its limit is cut to limit-1 characters
     * plus "...".
     */
    private static final int STR_MAX_PROG_TITLE_CHAR_COUNT = 25;
    private static final int STR_MAX_ARTICLE_TITLE_CHAR_COUNT = 15;
    public ArticleItemView(Context context) {
        super(context);
        initial(context);
    }

    public ArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ArticleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ArticleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    /**
     * Called by every constructor. The layout has to be inflated before injectViewMembers so that
     * the R.id lookups find the child views.
     */
    protected void initial(Context context) {
        inflate(context, R.layout.view_articleitem2, this);
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * prevPublishDate is the previous item's publish time in milliseconds. null hides the header;
     * 0 marks the first item, which always shows a header; any other value shows one only when the
     * day differs.
     */
    public void bindModel(Articles articles,Long prevPublishDate )
    {
        // The default locale set here matters because getDate and getYesterdayDate format the
        // weekday name with it. The app language is compared with the sp__zhhk string resource.
        if(Util.getCurrentLanguage(getContext()).equals(getContext().getResources().getString(R.string.sp__zhhk)))
        {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            config.locale = Locale.TRADITIONAL_CHINESE;
            Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.TRADITIONAL_CHINESE);
            }
        }
        else
        {
            Locale.setDefault(Locale.ENGLISH);
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            config.locale = Locale.ENGLISH;
            Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(Locale.ENGLISH);
            }
        }
        if (prevPublishDate!=null)
        {
            String str_currentPublishDate=getDate(articles.getPublishedDate());
            String str_prevPublishDate=getDate(prevPublishDate);
            String str_currentTimeStamp=getDate(System.currentTimeMillis());

            // First item: the header reads Today or Yesterday when the publish day equals the
            // current or previous calendar day, and the formatted date otherwise.
            if (prevPublishDate==0L) {
                tv_publish_date.setVisibility(VISIBLE);
                if (str_currentTimeStamp.equals(str_currentPublishDate)) {
                    tv_publish_date.setText(getResources().getString(R.string.article__today));
                }
                else if (getYesterdayDate().equals(str_currentPublishDate)) {
                    tv_publish_date.setText(getResources().getString(R.string.article__yesterday));
                }
                else{
                    tv_publish_date.setText(str_currentPublishDate);
                }
            }
            else {
                // Both times go through the same dd/MM EEEE pattern, so any two times on the same
                // calendar day give equal strings; the header is then hidden, grouping this row
                // under the header shown earlier.
                if (str_currentPublishDate.equals(str_prevPublishDate)) {
                    tv_publish_date.setVisibility(GONE);

                }
                else {
                    tv_publish_date.setVisibility(VISIBLE);

                    tv_publish_date.setText(str_currentPublishDate);

                }
            }
        }
        else
        {
            tv_publish_date.setVisibility(GONE);
        }
        // A missing EPG leaves the name empty but visible, unlike the one-argument bindModel,
        // which hides it.
        mTv_articleitemview_name.setText(articles.getEPG() == null ? "" : articles.getEPG().getProgram_title());
        mTv_articleitemview_title.setText(articles.getTitle());
        mTv_articleitemview_detail.setText(articles.getExcerpt());
        mTv_articleitemview_detail.setVisibility(articles.getExcerpt().equals("Null") ? GONE : VISIBLE);
        bindThumbnail(articles);
    }

    /**
     * Loads the thumbnail to fit; with no thumbnail any pending load is cancelled and the
     * placeholder is shown.
     */
    private void bindThumbnail(Articles articles) {
        if (articles.getThumbnail() != null) {
            Picasso.with(getContext()).load(articles.getThumbnail().getUrl()).fit().centerCrop()
                    .placeholder(R.drawable.placeholder_program)
                    .error(R.drawable.placeholder_program)
                    .into(mIv_articleitemview_thumbnail);
        } else {
            // Cancelling keeps a load started earlier for this recycled ImageView from finishing
            // later and replacing the placeholder.
            Picasso.with(getContext()).cancelRequest(mIv_articleitemview_thumbnail);
            mIv_articleitemview_thumbnail.setImageResource(R.drawable.placeholder_program);
        }
    }

    /**
     * Hides the name when there is no EPG, and loads the image without fit and centerCrop. When
     * the thumbnail is null the image view is left untouched.
     */
    public void bindModel(Articles result) {
        tv_publish_date.setVisibility(GONE);
        if(!(result.getEPG()==null)) {
            mTv_articleitemview_name.setText(result.getEPG().getProgram_title());
            mTv_articleitemview_name.setVisibility(VISIBLE);
        }else
        {
            mTv_articleitemview_name.setVisibility(GONE);
        }
        mTv_articleitemview_title.setText(result.getTitle());
        mTv_articleitemview_detail.setText(result.getExcerpt());
        mTv_articleitemview_detail.setVisibility(result.getExcerpt().equals("") ? GONE : VISIBLE);
        if (result.getThumbnail() != null) {
            Picasso.with(getContext()).load(result.getThumbnail().getUrl())
                    .placeholder(R.drawable.placeholder_program)
                    .error(R.drawable.placeholder_program)
                    .into(mIv_articleitemview_thumbnail);
        }
    }

    public void bindArticleModel(Articles articles)
    {
        tv_publish_date.setVisibility(GONE);
        // The program title is cut at 15 characters and the article title at 25. For example, a
        // 20-character program title becomes its first 14 characters plus "...", 17 characters in
        // all.
        mTv_articleitemview_name.setText(articles.getEPG() == null ? "" : formatActicleTitleString(articles.getEPG().getProgram_title()));
        mTv_articleitemview_title.setText(formatProgTitleString(articles.getTitle()));
        mTv_articleitemview_detail.setText(articles.getExcerpt());
        mTv_articleitemview_detail.setVisibility(articles.getExcerpt().equals("") ? GONE : VISIBLE);
        bindThumbnail(articles);
    }

    /**
     * A single Article carries no program name here, so that field is hidden.
     */
    public void bindArticleModel(Article article) {
        tv_publish_date.setVisibility(GONE);
        mTv_articleitemview_name.setVisibility(GONE);
        mTv_articleitemview_title.setText(formatProgTitleString(article.getTitle()));
        mTv_articleitemview_detail.setText(article.getExcerpt());
        mTv_articleitemview_detail.setVisibility(article.getExcerpt().equals("") ? GONE : VISIBLE);
        if (article.getThumbnail() != null) {
            Picasso.with(getContext()).load(article.getThumbnail().getUrl()).fit().centerCrop()
                    .placeholder(R.drawable.placeholder_program)
                    .error(R.drawable.placeholder_program)
                    .into(mIv_articleitemview_thumbnail);
        }
    }


    private String formatActicleTitleString(String stringToFormat)
    {
        // A string of exactly 15 characters is returned unchanged; at 16 it becomes 14 characters
        // plus "...".
        return stringToFormat.length() > STR_MAX_ARTICLE_TITLE_CHAR_COUNT ? stringToFormat.substring(0, (STR_MAX_ARTICLE_TITLE_CHAR_COUNT-1)) + "..." : stringToFormat;
    }

    private String formatProgTitleString(String stringToFormat)
    {
        return stringToFormat.length() > STR_MAX_PROG_TITLE_CHAR_COUNT ? stringToFormat.substring(0, (STR_MAX_PROG_TITLE_CHAR_COUNT-1)) + "..." : stringToFormat;
    }

    /**
     * Formats a millisecond timestamp in the default time zone and locale; the pattern has no
     * year. On any exception it returns an empty string.
     */
    private String getDate(long timeStamp){

        try{
            DateFormat pDate=new SimpleDateFormat("dd/MM EEEE");
            Date netDate = (new Date(timeStamp));
            return pDate.format(netDate);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Subtracts one calendar day from now and uses the same pattern as getDate, so the result can
     * be compared with that method's output by string equality.
     */
    private String getYesterdayDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM EEEE");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }
}
