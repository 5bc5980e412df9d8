/*
 * Wraps another RecyclerView adapter and inserts header rows among its items, with a banner ad
 * loaded into each header when it is bound. setSections decides where the headers go. It sorts the
 * sections by their base-adapter position and keys each one in mSections by the row it takes in
 * the combined list. positionToSectionedPosition and sectionedPositionToPosition then convert
 * between base positions and combined rows for binding, view types, ids and change notices. An
 * observer on the base adapter passes its changes on in combined rows. loadAD builds the ad view,
 * which is added to a header only after the ad has loaded.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.ad.AbsAd;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.util.Util;

import java.util.Arrays;
import java.util.Comparator;

public class AdSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = AdSectionedRecyclerViewAdapter.class.getSimpleName();

    /**
     * Header view types start here, because getItemViewType gives each header SECTION_TYPE plus
     * its row. Base types, shifted up by one, must stay below this value or onCreateViewHolder
     * will build them as headers.
     */
    private static final int SECTION_TYPE = 100;

    /**
     * Set from the base adapter's count on each change it reports. While false, getItemCount
     * returns 0, so headers are not shown without items. It starts true, so headers count before
     * the first change.
     */
    private boolean mValid = true;
    private int mSectionResourceId;
    private LayoutInflater mLayoutInflater;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * Keyed by each header's row in the combined list, in ascending order, so the conversion loops
     * can stop at the first section past a position.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();
    private final Context mContext;
    private AdSpec adSpec;

    /**
     * Index of the next banner to load. It only grows and is never reset, so each banner in adSpec
     * goes to at most one header bind.
     */
    int getAdPosition = 0;

    public AdSectionedRecyclerViewAdapter(Context context, int sectionResourceId, RecyclerView.Adapter baseAdapter, AdSpec adSpec) {

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSectionResourceId = sectionResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;

        this.adSpec = adSpec;

        // Each callback maps the base start position into combined rows. Counts pass through
        // unchanged, since headers are not part of the changed range.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
        // Section headers use types from SECTION_TYPE up; base adapter types are shifted by 1

        RecyclerView.ViewHolder holder;
        // Any type at or above SECTION_TYPE is a header. The others undo the +1 that
        // getItemViewType adds before the base adapter sees them.
        if (typeView >= SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, viewGroup, false);
            holder = new SectionViewHolder(view);
        } else {
            holder = mBaseAdapter.onCreateViewHolder(viewGroup, typeView - 1);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, final int position) {

        if (isSectionHeaderPosition(position)) {
            // An empty ad container means this header has no ad yet. A rebound header that already
            // holds an ad keeps it and loads nothing new.
            if (( (SectionViewHolder)sectionViewHolder).ll_ad.getChildCount() == 0) {
                if ( adSpec != null && adSpec.android != null && adSpec.android.banners != null) {
                    //Load AD
                    if ( mSections.get(position).mPostion <  adSpec.android.banners.size()) {
                        int adSize = adSpec.android.banners.size();
                        // The banner is chosen by the shared counter, not by the section's
                        // mPostion. For example, with two banners the first two header binds get
                        // banners 0 and 1, and later headers get none, whatever their order on
                        // screen.
                        if ( getAdPosition < adSize )
                        {
                            loadAD(adSpec.getAd_id(), adSpec.android.banners.get(getAdPosition), sectionViewHolder);
                            getAdPosition ++ ;
                        }
                    }
                }

            }
        } else {
            // Item rows are bound by the base adapter at their base position.
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every header row gets its own type; for example, row 4 gives 104. A header holder is
        // therefore never reused at a different row, and its loaded ad stays with that row.
        return isSectionHeaderPosition(position)
                ? position + SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Sorting by firstPosition is needed because a header's row depends on how many headers
        // come before it.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // For example, sections at base positions 0 and 3 land on rows 0 and 4, because the
            // first header pushes everything after it down by one.
            section.sectionedPosition = section.firstPosition + offset;
            // After the sort, keys arrive in ascending order, which is the case SparseArray.append
            // handles by adding at the end.
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Adds one for each section that starts at or before the base position. With sections at 0 and
     * 3, base position 3 becomes row 5, just after the header on row 4.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Header rows have no base position and return NO_POSITION. Other rows lose one for each
     * header on or above them, so with headers on rows 0 and 4, row 5 maps back to 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, so no two headers share
        // an id. Base ids are passed through.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Item count plus one row per section, or 0 while the base adapter is marked empty.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * The ad view is added to this container. Its child count records whether an ad is already
         * shown.
         */
        public LinearLayout ll_ad;

        public SectionViewHolder(View view) {
            super(view);
            ll_ad = (LinearLayout) view.findViewById(R.id.ll_ad);
        }
    }

    //Section View
    public static class Section {
        /**
         * Base-adapter position that the header is placed before.
         */
        int firstPosition;
        /**
         * Row in the combined list, computed by setSections.
         */
        int sectionedPosition;
        /**
         * Compared with the banner count in onBindViewHolder. The one-argument constructor leaves
         * it at 0.
         */
        int mPostion;

        public Section(int firstPosition, int mPosition) {
            this.firstPosition = firstPosition;
            this.mPostion = mPosition;
        }

        public Section(int firstPosition) {
            this.firstPosition = firstPosition;
        }

    }

    /**
     * Returns as soon as the listener is set. The view enters the holder's container only in
     * onAdLoaded, and only if that container is still empty then.
     */
    public PublisherAdView loadAD(String adid, final AbsAd ad, final RecyclerView.ViewHolder holder) {

        final PublisherAdView adview = AdManager.getAdView(adid, ad, mContext);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load sets the ad size to zero, so the view has nothing to show.
                adview.setAdSizes(new AdSize(0, 0));
            }

            @Override
            public void onAdLoaded() {

                // An ad whose pixel height equals its pixel width is not added; it gets a zero
                // size instead.
                if (adview.getAdSize().getHeightInPixels(mContext) != adview.getAdSize().getWidthInPixels(mContext)) {
                    //Layout

                    if (((SectionViewHolder) holder).ll_ad.getChildCount() < 1) {
                        try {

                            ((SectionViewHolder) holder).ll_ad.addView(adview);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, Util.getDP(mContext.getResources(), 4), 0, Util.getDP(mContext.getResources(), 4));

                            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int screenwidth = size.x;
                            // Scales the ad to the full screen width. For example, a 1080-pixel
                            // screen and a 960-pixel-wide ad give 1.125, so a 150-pixel-high ad
                            // gets a 168-pixel-high slot.
                            float ratio = (float) screenwidth / adview.getAdSize().getWidthInPixels(mContext);

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenwidth, (int) (adview.getAdSize().getHeightInPixels(mContext) * ratio));
                            // The layout box and the view's scale both use the same ratio, so the
                            // enlarged ad fills its widened slot.
                            adview.setLayoutParams(lp);
                            adview.setScaleX(ratio);
                            adview.setScaleY(ratio);

                        } catch (Exception ex) {
                            // Layout errors are only printed, and the ad view stays in the
                            // container if it was already added.
                            ex.printStackTrace();
                        }
                    }

                } else {
                    adview.setAdSizes(new AdSize(0, 0));
                }


            }
        });


        return adview;
    }
}
