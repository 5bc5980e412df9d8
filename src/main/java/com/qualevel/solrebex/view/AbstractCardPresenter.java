/*
 * Adapts Leanback's Presenter callbacks to typed card views. A subclass builds a card of type T in
 * onCreateView. The final create, bind and unbind methods wrap that card in a ViewHolder, or take
 * holder.view and cast it back to T before passing it to the typed overloads.
 */
package com.qualevel.solrebex.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {

    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        T cardView = onCreateView();
        ViewHolder viewHolder = new ViewHolder(cardView);
        return viewHolder;
    }

    protected abstract T onCreateView();

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast relies on the holder having been created by onCreateViewHolder above.
        onBindViewHolder(item, (T) viewHolder.view);
    }

    public abstract void onBindViewHolder(Object item, T cardView);

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    public void onUnbindViewHolder(T cardView) {
    }
}
