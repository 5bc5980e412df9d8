/*
 * Shows an article's title and excerpt in a tile whose layout differs between phones and tablets;
 * the constructors inflate and inject, and bindModel sets only the two text fields.
 */
package com.qualevel.solrebex.view.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.article.Article;
import com.qualevel.solrebex.util.Constants;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class ProgrammeArticleItemView extends LinearLayout {
    private static String TAG = ProgrammeArticleItemView.class.getSimpleName();

    @InjectView(R.id.iv_programmearticleitemview_thumbnail)
    ImageView mIv_programmearticleitemview_thumbnail;

    @InjectView(R.id.tv_programmearticleitemview_title)
    TextView mTv_programmearticleitemview_title;

    @InjectView(R.id.tv_programmearticleitemview_description)
    TextView mTv_programmearticleitemview_description;

    public ProgrammeArticleItemView(Context context) {
        super(context);
        initial(context);
    }

    public ProgrammeArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public ProgrammeArticleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public ProgrammeArticleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initial(context);
    }

    protected void initial(Context context) {
        if (!Constants.isTablet) {
            inflate(context, R.layout.view_programearticleitem, this);
        } else
            inflate(context, R.layout.view_tab_programearticleitem, this);

        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Only the title and excerpt are filled, so article must be non-null; the thumbnail view is
     * left as the layout defines it.
     */
    public void bindModel(Article article) {
        mTv_programmearticleitemview_title.setText(article.getTitle());
        mTv_programmearticleitemview_description.setText(article.getExcerpt());
    }
}
