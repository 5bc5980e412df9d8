/*
 * Shows articles on tablets grouped into date sections, using the sectioned adapter library: each
 * section has one header row followed by its articles, with no footers. The caller supplies both
 * the flat article list and the list of sections. The sections decide what is shown, while the
 * flat list feeds the row count and is passed to the details screen on click. Each header is
 * titled from the first article in its section as today, yesterday or a formatted date, except the
 * first section, whose header is hidden. Formatting a date switches the process default locale and
 * resource configuration before building the formatter.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page_tablet.read_tv.TabArticleDetailsActivity;
import com.qualevel.solrebex.model.solrebex.article.Articles;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.readtv.ArticleItemView;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TabArticleAdapter extends SectionedRecyclerViewAdapter<TabArticleAdapter.DateItemViewHolder,TabArticleAdapter.ArticleItemViewHolder, TabArticleAdapter.DateItemViewHolder> {

    private static String TAG = TabArticleAdapter.class.getSimpleName();

    Context mContext;
    ArrayList<Articles> mArticlesList;

    /**
     * Each inner list is one date section and must be non-empty, because the header title reads
     * its first element.
     */
    ArrayList<ArrayList<Articles>> dateSectionArrayList;

    public TabArticleAdapter(Context mContext, ArrayList<Articles> mArticlesList, ArrayList<ArrayList<Articles>> dateSectionArrayList) {
        this.mContext = mContext;
        this.mArticlesList = mArticlesList;
        this.dateSectionArrayList = dateSectionArrayList;
    }

    @Override
    protected int getSectionCount() {
        return dateSectionArrayList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return dateSectionArrayList.get(section).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    public int getItemCount() {
        // The count is one header per section plus every article; for example, 3 sections holding
        // 2, 4 and 1 articles with a flat list of 7 give 10 rows. This matches the library's own
        // layout only if the flat list holds exactly the articles across all sections.
        return mArticlesList.size() + getSectionCount();
    }

    /**
     * Today and yesterday are tested on the section's first article, in that order, and anything
     * older falls through to getDate on its publish date.
     */
    protected String getSectionHeaderTitle (int section) {

        return (dateSectionArrayList.get(section).get(0).isToday()) ? mContext.getString(R.string.article__today) :
                ((dateSectionArrayList.get(section).get(0).isYesterday() ? mContext.getString(R.string.article__yesterday) : getDate(dateSectionArrayList.get(section).get(0).getPublishedDate())));
    }

    @Override
    protected DateItemViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.section_text,parent,false);
        return new DateItemViewHolder(view);
    }

    @Override
    protected DateItemViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // hasFooterInSection always returns false, so no footer holder is ever requested.
        return null;
    }

    @Override
    protected ArticleItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        //generate your item view object and return
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ArticleItemView articleItemView = new ArticleItemView(mContext);
        articleItemView.setLayoutParams(layoutParams);
        return new ArticleItemViewHolder(articleItemView);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(DateItemViewHolder viewHolder, int section) {
        // The first section's header row stays in the list but its text is hidden, so its articles
        // appear without a date title.
        if(section ==0) {
            viewHolder.tv_date.setVisibility(View.GONE);
        }else {
            String title = getSectionHeaderTitle(section);
            viewHolder.tv_date.setText(title);
            viewHolder.tv_date.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(DateItemViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(ArticleItemViewHolder holder, final int section, final int position) {
        if (holder instanceof ArticleItemViewHolder) {
            // Here position is the index within the section, not within the whole list.
            final Articles article = dateSectionArrayList.get(section).get(position);
            holder.articleItemView.bindArticleModel(article);
            holder.articleItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the phone-side adapters, the tapped article is identified by slug and
                    // title rather than by an index into the list.
                    Intent intentToTabArticleDetails = new Intent(mContext, TabArticleDetailsActivity.class);
                    intentToTabArticleDetails.putExtra("articles", mArticlesList);
                    intentToTabArticleDetails.putExtra("target_article_slug", article.getSlug());
                    intentToTabArticleDetails.putExtra("article_title", article.getTitle());
                    mContext.startActivity(intentToTabArticleDetails);
                }
            });

        }
    }

    //inner class for definining your Section header View Holder
    public class DateItemViewHolder extends RecyclerView.ViewHolder{
        TextView tv_date;
        public DateItemViewHolder(View view) {
            super(view);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    //inner class for defining your item view
    public class ArticleItemViewHolder extends RecyclerView.ViewHolder {
        ArticleItemView articleItemView;
        public ArticleItemViewHolder(ArticleItemView articleItemView) {
            super(articleItemView);
            this.articleItemView = articleItemView;
        }
    }

    private String getDate(long timeStamp){

        // When the current language equals the sp__zhhk resource string, Traditional Chinese is
        // made the JVM default and applied to both the system and the app resources; otherwise
        // English is applied the same way. These changes outlast this call and affect later string
        // and date lookups.
        if(Util.getCurrentLanguage(mContext).equals(mContext.getResources().getString(R.string.sp__zhhk))){
            Locale locale2 = Locale.TRADITIONAL_CHINESE;
            Locale.setDefault(locale2);
            Configuration config2 = new Configuration(Resources.getSystem().getConfiguration());
            config2.locale = locale2;
            Resources.getSystem().updateConfiguration(config2, Resources.getSystem().getDisplayMetrics());
            mContext.getResources().updateConfiguration(config2, mContext.getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= 17) {
                config2.setLocale(locale2);
            }
        }else{
            Locale locale = Locale.ENGLISH;
            Locale.setDefault(locale);
            Configuration config = new Configuration(Resources.getSystem().getConfiguration());
            config.locale = Locale.ENGLISH;
            Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(Locale.ENGLISH);
            }
        }

        try{
            SimpleDateFormat sdf ;
            // The R.bool.isChinese resource picks the pattern. The English one gives a two-digit
            // day, a slash, a two-digit month and then the full English weekday name. The Chinese
            // one has no explicit locale, so it uses the default set just above. The timestamp is
            // read as milliseconds since the epoch.
            if(!mContext.getResources().getBoolean(R.bool.isChinese)){
                // English version
                sdf = new SimpleDateFormat("dd/MM EEEE", Locale.ENGLISH);
            }else{
                // 中文版
                sdf = new SimpleDateFormat("M月d日 EEEE");
            }
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            // Any formatting failure is printed and yields an empty title instead of throwing.
            ex.printStackTrace();
            return "";
        }
    }
}
