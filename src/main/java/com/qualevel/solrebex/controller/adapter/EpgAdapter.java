/*
 * Shows a channel's EPG list in a RecyclerView. The first entry is drawn as a header view and
 * every other entry as a programme row with a notification toggle. Tapping the toggle sends a
 * logged-out user to a login screen. For a logged-in user, it shows the shared loading view and
 * sends a delete or upsert booking request through the SpiceManager, depending on whether the user
 * already has that booking. Each request listener hides the loading view and offers a retry dialog
 * on failure. On success it updates the user's bookings, the row's toggle and the program widget.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.request.DeleteBookingRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertBookingRequest;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.live.LiveHeaderView;
import com.qualevel.solrebex.view.live.LiveItemView;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class EpgAdapter extends RecyclerView.Adapter {

    private static String TAG = "LiveAdapter";

    Context mContext;
    /**
     * A single header holder, created on the first type-0 request and returned on every later one;
     * getLiveHeaderView reads its view.
     */
    LiveHeaderViewHolder mLiveHeaderViewHolder;
    SpiceManager mSpiceManager;
    public User mUser;
    boolean mIsLive;
    /**
     * Used as given. Index 0 is the header entry and the rest are rows, with no offset between
     * list index and adapter position.
     */
    List<EPG> mEpgs;
    /**
     * Shown while a booking request is running and hidden again by every outcome, including the
     * notification-settings branch.
     */
    View mLoadingView;
    String mChannelSlug;

    public EpgAdapter(Context context, SpiceManager spiceManager, User user, boolean isLive, List<EPG> epgs, View loadingView, String channelSlug) {
        mContext = context;
        mSpiceManager = spiceManager;
        mUser = user;
        mIsLive = isLive;
        mEpgs = epgs;
        mLoadingView = loadingView;
        mChannelSlug = channelSlug;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (viewType) {
            case 0: {
                // The header holder is built only once. Later type-0 requests return the same
                // holder rather than a new one, so only one header view exists.
                if (mLiveHeaderViewHolder == null) {
                    LiveHeaderView liveHeaderView = new LiveHeaderView(mContext);
                    liveHeaderView.setLayoutParams(layoutParams);
                    mLiveHeaderViewHolder = new LiveHeaderViewHolder(liveHeaderView);
                }
                holder = mLiveHeaderViewHolder;
                break;
            }
            default: {
                LiveItemView liveItemView = new LiveItemView(mContext);
                liveItemView.setLayoutParams(layoutParams);
                holder = new LiveItemViewHolder(liveItemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The EPG is stored as the view's tag so that addNotification and the booking listeners
        // can later read which entry the holder shows.
        EPG epg = mEpgs.get(position);
        if (holder instanceof LiveHeaderViewHolder) {
            // Titles equal to the literal "Null" mean there is nothing to show, so the header is
            // hidden and shrunk to zero size. Otherwise its size and visibility are restored,
            // because the one shared holder may have been hidden on an earlier bind.
            if ( epg.getProgram_title().equals("Null") && epg.getEpisode_title().equals("Null") ){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
                ( (LiveHeaderViewHolder)holder ).liveHeaderView.setVisibility(View.GONE);
                ( (LiveHeaderViewHolder)holder ).liveHeaderView.setLayoutParams(layoutParams);
            }else{
                ( (LiveHeaderViewHolder)holder ).liveHeaderView.bindModel(mIsLive, mContext, epg, mChannelSlug);
                ( (LiveHeaderViewHolder)holder ).liveHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ( (LiveHeaderViewHolder)holder ).liveHeaderView.setVisibility(View.VISIBLE);
            }

            ( (LiveHeaderViewHolder)holder ).liveHeaderView.setTag(epg);

        } else if (holder instanceof LiveItemViewHolder) {

            ( (LiveItemViewHolder)holder ).liveItemView.setTag(epg);
            ( (LiveItemViewHolder)holder ).liveItemView.bindModel(position == 1, epg, position == mEpgs.size() - 1 ? true: false);
            ( (LiveItemViewHolder)holder ).liveItemView.mLl_liveitemview_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The EPG is read from the view's tag at click time, so it is the entry bound
                    // most recently rather than one captured here.
                    addNotification(holder);
                }
            });

        }

    }


    @Override
    public int getItemViewType(int position) {

        int itemViewType = 0;

        // Only row 0 gets type 0, the header; every other row gets 1, which onCreateViewHolder
        // handles in its default branch.
        switch (position) {
            case 0: {
                itemViewType = 0;
                break;
            }
            default: {
                itemViewType = 1;
                break;
            }
        }

        return itemViewType;
    }

    @Override
    public int getItemCount() {
        // Includes the header entry, so an empty list shows neither a header nor rows.
        return mEpgs.size();
    }

    private class LiveHeaderViewHolder extends RecyclerView.ViewHolder {

        LiveHeaderView liveHeaderView;

        public LiveHeaderViewHolder(LiveHeaderView liveHeaderView) {
            super(liveHeaderView);
            this.liveHeaderView = liveHeaderView;
        }

    }

    private class LiveItemViewHolder extends RecyclerView.ViewHolder {

        LiveItemView liveItemView;

        public LiveItemViewHolder(LiveItemView liveItemView) {
            super(liveItemView);
            this.liveItemView = liveItemView;
        }

    }

    private void addNotification(RecyclerView.ViewHolder holder) {

        // Logged-out users are sent to the phone or tablet login screen, chosen by
        // Constants.isTablet, and no request is made. The loading view is not shown.
        if ( !mUser.isLogined() ){
            Intent intent = null;
            if (!Constants.isTablet) {
                intent = new Intent(mContext, LoginActivity.class);
            } else {
                intent = new Intent(mContext, TabLoginActivity.class);
            }
            intent.putExtra("path", "Null");
            mContext.startActivity(intent);
            return;
        }

        // Shown before the request is chosen. Each listener outcome, and the notification-settings
        // branch, hides it again.
        mLoadingView.setVisibility(View.VISIBLE);
        EPG epg = (EPG) ( (LiveItemViewHolder) holder ).liveItemView.getTag();
        // An existing booking is deleted, otherwise one is added, so each tap flips the state held
        // in mUser.
        if ( mUser.bookingIsExist(epg.getSlug()) ) {
            sendDeleteBookingRequest(holder, epg.getSlug());
        } else {
            sendUpsertBookingRequest(holder, epg.getSlug());
        }

    }

    private void sendDeleteBookingRequest(RecyclerView.ViewHolder holder, String slug){
        DeleteBookingRequest deleteBookingRequest = new DeleteBookingRequest(slug, mUser.userId);
        // The listener keeps the holder and slug so that a retry can resend the same request.
        mSpiceManager.execute(deleteBookingRequest, "deleteBookingRequest", -1L, new DeleteBookingRequestListener(holder, slug));
    }

    private class DeleteBookingRequestListener implements RequestListener<DeleteBookingResp>{

        RecyclerView.ViewHolder holder;
        String slug;

        public DeleteBookingRequestListener(RecyclerView.ViewHolder holder, String slug){
            this.holder = holder;
            this.slug = slug;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            mLoadingView.setVisibility(View.GONE);

            // When offline, the user gets the network message. Otherwise
            // Util.spaceExceptionHandling handles the error first, and the generic error dialog
            // appears only when it returns false.
            if (!Util.isOnline(mContext)) {
                retry(mContext.getResources().getString(R.string.popup__no_network));
            } else if ( !Util.spaceExceptionHandling(spiceException, mContext, mUser) ) {
                retry(mContext.getResources().getString(R.string.general_cms_error));
            }

        }

        private void retry(String message) {
            Util.showRetryAlertDialog(mContext, message)
                    .setPositiveButton(mContext.getString(R.string.popup__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry shows the loading view again before resending, as
                                    // addNotification does.
                                    mLoadingView.setVisibility(View.VISIBLE);
                                    sendDeleteBookingRequest(holder, slug);
                                }
                            }).show();
        }

        @Override
        public void onRequestSuccess(DeleteBookingResp deleteBookingResp) {
            mLoadingView.setVisibility(View.GONE);
            // Nothing changes unless the response reports success and the user already has a
            // bookings list.
            if ( deleteBookingResp != null && deleteBookingResp.result != null && deleteBookingResp.result.isSuccess() ) {
                if ( mUser.bookings != null ) {
                    EPG epg = (EPG) ( (LiveItemViewHolder) holder ).liveItemView.getTag();
                    mUser.removeBookings(slug);
                    // The holder may have been rebound to another entry while the request ran, so
                    // the icon is cleared only when its tag still matches the removed slug.
                    if ( slug.equals(epg.getSlug()) ) {
                        ( (LiveItemViewHolder) holder ).liveItemView.mIv_liveitemview_notification.setSelected(false);
                    }
                    // Runs after the booking list changes, so the widget update sees the removal.
                    ProgramWidgetProvider.updateWidget(mContext);
                }
            }
        }

    }

    private void sendUpsertBookingRequest(RecyclerView.ViewHolder holder, String epgSlug){

        // Without notification permission no booking is sent. The settings dialog is shown and the
        // loading view is hidden here, because no listener will run.
        if ( Util.isNotificationEnabled(mContext) ) {
            UpsertBookingRequest upsertBookingRequest = new UpsertBookingRequest(epgSlug, mUser.userId);
            UpsertBookingRequestListener listener = new UpsertBookingRequestListener(holder);
            // The slug is set after construction. Both retry and onRequestSuccess read it.
            listener.slug = epgSlug;
            mSpiceManager.execute(upsertBookingRequest, "upsertBookingRequest", -1L, listener);
        } else {
            Util.displayDirectNotificationSettingDialog(mContext);
            mLoadingView.setVisibility(View.GONE);
        }

    }

    private class UpsertBookingRequestListener implements RequestListener<UpsertBookingResp>{

        RecyclerView.ViewHolder holder;

        String slug;

        public UpsertBookingRequestListener(RecyclerView.ViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            mLoadingView.setVisibility(View.GONE);

            // Same failure handling as the delete listener: the network message when offline,
            // otherwise the generic error only if Util.spaceExceptionHandling returns false.
            if (!Util.isOnline(mContext)) {
                retry(mContext.getResources().getString(R.string.popup__no_network));
            } else if ( !Util.spaceExceptionHandling(spiceException, mContext, mUser) ) {
                retry(mContext.getResources().getString(R.string.general_cms_error));
            }

        }

        private void retry(String message) {
            Util.showRetryAlertDialog(mContext, message)
                    .setPositiveButton(mContext.getString(R.string.popup__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mLoadingView.setVisibility(View.VISIBLE);
                                    // Resending goes through sendUpsertBookingRequest, so the
                                    // notification-permission check runs again first.
                                    sendUpsertBookingRequest(holder, slug);
                                }
                            }).show();
        }

        @Override
        public void onRequestSuccess(UpsertBookingResp upsertBookingResp) {
            mLoadingView.setVisibility(View.GONE);
            // The user's bookings change only when the response reports success and the bookings
            // list exists.
            if ( upsertBookingResp != null && upsertBookingResp.result != null && upsertBookingResp.result.isSuccess() ) {
                if ( mUser.bookings != null ) {
                    EPG epg = (EPG) ( (LiveItemViewHolder) holder ).liveItemView.getTag();
                    mUser.addBookings(slug);
                    // Same tag check as in the delete listener: the icon is set only when the
                    // holder still shows this slug.
                    if ( slug.equals(epg.getSlug()) ) {
                        ( (LiveItemViewHolder) holder ).liveItemView.mIv_liveitemview_notification.setSelected(true);
                    }
                    // Runs after the booking is added, so the widget update sees it.
                    ProgramWidgetProvider.updateWidget(mContext);
                }
            }
        }

    }

    public LiveHeaderView getLiveHeaderView(){
        // mLiveHeaderViewHolder is null until the header row has been created, so call this only
        // after the first header has been laid out.
        return mLiveHeaderViewHolder.liveHeaderView;
    }

}
