// Stand-in for truizlop's SectionedRecyclerView (com.truizlop.sectionedrecyclerview, which no registry here serves): a small working one.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Lays out each section as its header, its items and, where hasFooterInSection says so, a footer.
 * Positions are mapped from the section methods; getItemCount may be overridden.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Private here but protected in the library, whose getItemViewType goes through overridable
     * per-section view-type methods; this stub always returns these fixed values.
     */
    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    /**
     * Recomputed on every call, as locate is; the library caches position arrays and rebuilds them
     * on data changes.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    /** {type, section, position in section} of an adapter position. */
    private int[] locate(int position) {
        int p = position;
        for (int s = 0; s < getSectionCount(); s++) {
            if (p == 0) return new int[]{TYPE_SECTION_HEADER, s, -1};
            p--;
            int n = getItemCountForSection(s);
            if (p < n) return new int[]{TYPE_ITEM, s, p};
            p -= n;
            if (hasFooterInSection(s)) {
                if (p == 0) return new int[]{TYPE_SECTION_FOOTER, s, -1};
                p--;
            }
        }
        throw new IndexOutOfBoundsException("No section row at position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[0] == TYPE_SECTION_HEADER) onBindSectionHeaderViewHolder((H) holder, at[1]);
        else if (at[0] == TYPE_SECTION_FOOTER) onBindSectionFooterViewHolder((F) holder, at[1]);
        else onBindItemViewHolder((VH) holder, at[1], at[2]);
    }
}
