// Stand-in for FamiliarRecyclerView (cn.iwgang.familiarrecyclerview, which no registry here serves): a small working one.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with footer views: the adapter given to setAdapter is wrapped in one that shows
 * the footers as extra items after the adapter's own (full width in a grid) and passes the
 * adapter's notifications through. A view already among the footers is not added twice.
 */
public class FamiliarRecyclerView extends RecyclerView {
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final List<View> footers = new ArrayList<>();
    private FooterAdapter wrapper;

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) wrapper.release();
        wrapper = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(wrapper);
        spanFooters();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanFooters();
    }

    public void addFooterView(View footer) {
        if (footer == null || footers.contains(footer)) return;
        footers.add(footer);
        spanFooters();
        if (wrapper != null) wrapper.notifyItemInserted(wrapper.inner.getItemCount() + footers.size() - 1);
    }

    public void removeFooterView(View footer) {
        int index = footers.indexOf(footer);
        if (index < 0) return;
        footers.remove(index);
        if (wrapper != null) wrapper.notifyItemRemoved(wrapper.inner.getItemCount() + index);
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    /** In a grid each footer takes a whole row. */
    private void spanFooters() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
        if (spans instanceof FooterSpans) return;
        grid.setSpanSizeLookup(new FooterSpans() {
            @Override
            public int getSpanSize(int position) {
                return wrapper != null && position >= wrapper.inner.getItemCount()
                        ? grid.getSpanCount() : spans.getSpanSize(position);
            }
        });
    }

    private abstract static class FooterSpans extends GridLayoutManager.SpanSizeLookup {
    }

    private static class FooterHolder extends ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class FooterAdapter extends Adapter<ViewHolder> {
        final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                if (count == 1) notifyItemMoved(from, to);
                else notifyDataSetChanged();
            }
        };

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : FOOTER_TYPE;
        }

        @Override
        public long getItemId(int position) {
            int n = inner.getItemCount();
            return position < n ? inner.getItemId(position)
                    : Long.MIN_VALUE + System.identityHashCode(footers.get(position - n));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != FOOTER_TYPE) return inner.onCreateViewHolder(parent, viewType);
            boolean vertical = getLayoutManager() == null || getLayoutManager().canScrollVertically();
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            return new FooterHolder(box);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<Object>());
        }

        /** A footer holder is a box that the footer view moves into. */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FooterHolder)) {
                inner.onBindViewHolder(holder, position, payloads);
                return;
            }
            ViewGroup box = (ViewGroup) holder.itemView;
            View footer = footers.get(position - inner.getItemCount());
            if (footer.getParent() == box) return;
            box.removeAllViews();
            if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
            box.addView(footer);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) inner.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) inner.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FooterHolder)) inner.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
