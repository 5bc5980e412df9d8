/*
 * A TabLayout that builds its tabs from either a programme or a user and forwards tab selections
 * to one registered listener as the tab's title. Each tab gets an UnderlineTabItemView that shows
 * a title and a count. bindModel(Programme) makes episodes, clips and articles tabs tagged with
 * ProgramTap objects, while bindModel(User) makes history and favorites tabs tagged with plain
 * strings, and onTabSelected unpacks either kind of tag. Each bind adds tabs without removing any
 * already present. updateTabCount rewrites one tab's count after binding and keeps its title.
 */
package com.qualevel.solrebex.view.program;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.custom.ProgramTap;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.User;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class UnderlineTapView extends TabLayout
        implements TabLayout.OnTabSelectedListener {
    private static String TAG = "ProgramTapView";
    /**
     * Receives titles from onTabSelected; it stays null until registerOnTabClickedListener is
     * called, and selections made before then are dropped.
     */
    OnTabClickedListener mOnTabClickedListener;

    public UnderlineTapView(Context context) {
        super(context);
        initial(context);
    }

    public UnderlineTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public UnderlineTapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    /**
     * Every constructor calls this; it injects members through RoboGuice and colours the selection
     * underline with the blue colour resource.
     */
    protected void initial(Context context) {
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);

        setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.blue));
    }

    /**
     * Counts are the sizes of the programme's episode, clip and article lists, so each list must
     * be non-null; for example, 12 episodes gives an episodes tab showing 12.
     */
    public void bindModel(Programme programme) {
        List<ProgramTap> mProgramTapList = new ArrayList<>();

        ProgramTap episodesProgramTap = new ProgramTap();
        episodesProgramTap.name = getContext().getString(R.string.general__episodes);
        episodesProgramTap.count = programme.getEpisodes().size();
        mProgramTapList.add(episodesProgramTap);

        ProgramTap clipsProgramTap = new ProgramTap();
        clipsProgramTap.name = getContext().getString(R.string.general__clips);
        clipsProgramTap.count = programme.getClips().size();
        mProgramTapList.add(clipsProgramTap);

        ProgramTap articlesProgramTap = new ProgramTap();
        articlesProgramTap.name = getContext().getString(R.string.general__articles);
        articlesProgramTap.count = programme.getArticles().size();
        mProgramTapList.add(articlesProgramTap);

        // All three cases bind the same way, so the tab order follows the order of the list built
        // above.
        for (int i = 0; i < mProgramTapList.size(); i++) {
            UnderlineTabItemView underlineTabItemView = new UnderlineTabItemView(getContext());
            switch (i) {
                case 0: {
                    underlineTabItemView.bindModel(mProgramTapList.get(i));
                }
                break;
                case 1: {
                    underlineTabItemView.bindModel(mProgramTapList.get(i));
                }
                break;
                case 2: {
                    underlineTabItemView.bindModel(mProgramTapList.get(i));
                }
                break;
            }
            // The item view is tagged with its position as a string, while the Tab itself carries
            // the ProgramTap that onTabSelected reads back.
            underlineTabItemView.setTag("" + i);

            Tab tab = newTab().
                    setCustomView(underlineTabItemView).setTag(mProgramTapList.get(i));
            addTab(tab);

        }
        // setOnTabSelectedListener replaces any earlier listener, and both bind methods register
        // this view here.
        setOnTabSelectedListener(this);
    }

    /**
     * The history count comes from user.histories and the favorites count from user.chases, so
     * both lists must be non-null; the tabs are tagged with the title string itself.
     */
    public void bindModel(User user) {
        setBackgroundColor(getContext().getResources().getColor(R.color.light_grey));

        ArrayList<String> tabTitle = new ArrayList<>();
        tabTitle.add(getContext().getString(R.string.account__history));
        tabTitle.add(getContext().getString(R.string.account__favorites));

        for (int i = 0; i < tabTitle.size(); i++) {
            UnderlineTabItemView underlineTabItemView = new UnderlineTabItemView(getContext());

            switch (i) {
                case 0: {
                    underlineTabItemView.bindModel(tabTitle.get(i), user.histories.size());
                }
                break;
                case 1: {
                    underlineTabItemView.bindModel(tabTitle.get(i), user.chases.size());
                }
                break;
            }

            underlineTabItemView.setTag("" + i);

            Tab tab = newTab().
                    setCustomView(underlineTabItemView).setTag(tabTitle.get(i));
            addTab(tab);

        }
        setOnTabSelectedListener(this);
    }

    /**
     * Keeps the title already shown in the tab's item view and replaces only the count, so
     * updateTabCount(1, 5) after a user bind shows favorites with 5; index must name an existing
     * tab, because getTabAt returns null when it is out of range.
     */
    public void updateTabCount(int index, int count) {
        UnderlineTabItemView underlineTabItemView = (UnderlineTabItemView) getTabAt(index).getCustomView();
        underlineTabItemView.bindModel(underlineTabItemView.mTv_underlinetabview_title.getText().toString(), count);
    }

    /**
     * A ProgramTap tag yields its name, and any other tag is cast to String, so a tab tagged with
     * another type would fail the cast; nothing is sent when no listener is registered.
     */
    @Override
    public void onTabSelected(Tab tab) {
        if (mOnTabClickedListener!=null){
            if(tab.getTag() instanceof ProgramTap){
                ProgramTap programTap = (ProgramTap) tab.getTag();
                mOnTabClickedListener.onTapClicked(programTap.name );
            }else {
                String name = (String) tab.getTag();
                mOnTabClickedListener.onTapClicked(name);
            }
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {
    }

    /**
     * Only one listener is held, so a later registration replaces the earlier one.
     */
    public void registerOnTabClickedListener(OnTabClickedListener onTabClickedListener) {
        this.mOnTabClickedListener = onTabClickedListener;
    }

    /**
     * Callers receive the selected tab's displayed title string, not its index.
     */
    public interface OnTabClickedListener {
        public void onTapClicked(String name);
    }
}
