/*
 * Lists EPG entries and lets the user toggle a reminder booking for each one through its
 * notification button. A click calls addNotification. That method either sends the user to login,
 * or shows mLoadingView and sends a delete or upsert booking request through the SpiceManager,
 * depending on whether mUser already holds the booking. Each request gets its own listener that
 * remembers the holder and slug. On success the listener updates mUser's bookings, the button's
 * selected state and the widget; on an offline failure it offers a retry.
 */
package com.qualevel.solrebex.controller.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.request.DeleteBookingRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertBookingRequest;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.live.LiveItemView;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter {

	private static String TAG = "LiveAdapter";
	Context mContext;
	/**
	 * Shared booking state: each click reads it to choose delete or upsert, and the listeners
	 * update it after a successful request.
	 */
	public User mUser;
	boolean mIsLive;
	List<EPG> mEpgs;
	SpiceManager mSpiceManager;
	/**
	 * Shown while a booking request is in flight; hidden when the request succeeds, fails or
	 * cannot be sent.
	 */
	View mLoadingView;

	public LiveAdapter(Context context, SpiceManager manager,User user, boolean isLive, List<EPG> epgs, View loadingView) {
		mContext = context;
		mSpiceManager = manager;
		mUser = user;
		mIsLive = isLive;
		// Drops the first entry of the caller's list, changing that list itself; an empty list
		// throws IndexOutOfBoundsException here.
		epgs.remove(0);
		mEpgs = epgs;
		mLoadingView = loadingView;
	}

	private class LiveItemViewHolder extends RecyclerView.ViewHolder {
		LiveItemView liveItemView;
		public LiveItemViewHolder(LiveItemView itemView) {
			super(itemView);
			liveItemView = itemView;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		RecyclerView.ViewHolder holder = null;
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LiveItemView liveItemView = new LiveItemView(mContext);
		liveItemView.setLayoutParams(params);
		holder = new LiveItemViewHolder(liveItemView);

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
		final EPG epg = mEpgs.get(position);
		// The EPG is stored as the view's tag, so later clicks read whichever EPG the recycled
		// view shows now. The last-row flag is true only at size - 1, for example position 4 of 5.
		if (viewHolder instanceof LiveItemViewHolder) {
			((LiveItemViewHolder) viewHolder).liveItemView.setTag(epg);
			((LiveItemViewHolder) viewHolder).liveItemView.bindModel(false, epg, position == mEpgs.size()-1);
			((LiveItemViewHolder) viewHolder).liveItemView.mLl_liveitemview_notification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNotification(viewHolder);

				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mEpgs.size();
	}

	private void addNotification(RecyclerView.ViewHolder viewHolder){
		// A logged-out user is sent to login with path "Null", and no request is sent.
		if (!mUser.isLogined()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("path", "Null");
			mContext.startActivity(intent);
		} else{
			mLoadingView.setVisibility(View.VISIBLE);
			EPG epg = (EPG) ((LiveItemViewHolder) viewHolder).liveItemView.getTag();
			// Toggles the booking: an existing one for this slug is deleted, otherwise one is
			// created.
			if(mUser.bookingIsExist(epg.getSlug())){
				sendDeleteBookingRequest(viewHolder,epg.getSlug());
			}
			else {
				sendUpsertBookingRequest(viewHolder, epg.getSlug());
			}
		}
	}

	private void sendDeleteBookingRequest(RecyclerView.ViewHolder viewHolder, String epgSlug) {
		DeleteBookingRequest deleteBookingRequest = new DeleteBookingRequest(epgSlug, mUser.userId);
		DeleteBookingRequestListener listener = new DeleteBookingRequestListener(viewHolder);
		// The slug is kept on the listener so retry and success act on the requested EPG, not on
		// whatever the holder shows later.
		listener.epgSlug = epgSlug;
		mSpiceManager.execute(deleteBookingRequest, "deleteBookingRequest", -1L, listener);
	}

	/**
	 * Handles one delete request; holder and epgSlug are set before execute and reused by retry.
	 */
	private class DeleteBookingRequestListener implements RequestListener<DeleteBookingResp>{
		RecyclerView.ViewHolder holder;
		String epgSlug;
		public DeleteBookingRequestListener(RecyclerView.ViewHolder viewHolder){
			holder = viewHolder;
		}
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			mLoadingView.setVisibility(View.GONE);
			// Only an offline failure offers a retry; other failures are passed to
			// Util.spaceExceptionHandling.
			if(!Util.isOnline(mContext)){
				retry(mContext.getResources().getString(R.string.popup__no_network));
			}
			else {
				if(Util.spaceExceptionHandling(spiceException, mContext, mUser)){

				}
				else {

				}
			}
		}
		private void retry(String errorMsg){
			Util.showRetryAlertDialog(mContext, errorMsg)
					.setPositiveButton(mContext.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLoadingView.setVisibility(View.VISIBLE);
							// The retry resends with the same holder and slug and shows the
							// loading view again.
							sendDeleteBookingRequest(holder, epgSlug);
						}
					}).show();
		}
		@Override
		public void onRequestSuccess(DeleteBookingResp deleteBookingResp) {
			mLoadingView.setVisibility(View.GONE);
			if(deleteBookingResp != null && deleteBookingResp.result != null && deleteBookingResp.result.isSuccess()){
				// If the user has no bookings list, nothing local changes, even on success.
				if (mUser.bookings != null) {
					EPG epg = (EPG) ((LiveItemViewHolder) holder).liveItemView.getTag();
					mUser.removeBookings(epgSlug);
					// The holder may have been rebound to another EPG while the request ran. The
					// icon changes only if it still shows the requested slug, while mUser and the
					// widget are updated either way.
					if (TextUtils.equals(epgSlug, epg.getSlug())) {
						((LiveItemViewHolder) holder).liveItemView.mIv_liveitemview_notification.setSelected(false);
					}
					ProgramWidgetProvider.updateWidget(mContext);
				}
			}
		}
	}

	private void sendUpsertBookingRequest(RecyclerView.ViewHolder viewHolder, String epgSlug){
		// With notifications off, no request is sent, so the loading view is hidden here because
		// no callback will run.
		if(Util.isNotificationEnabled(mContext)){
			UpsertBookingRequest upsertBookingRequest = new UpsertBookingRequest(epgSlug, mUser.userId);
			UpsertBookingRequestListener listener = new UpsertBookingRequestListener(viewHolder);
			listener.epgSlug = epgSlug;
			mSpiceManager.execute(upsertBookingRequest, "upsertBookingRequest", -1L, listener);
		}
		else {
			Util.displayDirectNotificationSettingDialog(mContext);
			mLoadingView.setVisibility(View.GONE);
		}
	}

	private class UpsertBookingRequestListener implements RequestListener<UpsertBookingResp> {
		RecyclerView.ViewHolder holder;
		String epgSlug;
		public UpsertBookingRequestListener(RecyclerView.ViewHolder viewHolder){
			holder = viewHolder;
		}
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			mLoadingView.setVisibility(View.GONE);
			if(!Util.isOnline(mContext)){
				retry(mContext.getResources().getString(R.string.popup__no_network));
			}
			else {
				if(Util.spaceExceptionHandling(spiceException, mContext, mUser)){

				}
				else {

				}
			}
		}

		private void retry(String errorMsg){
			Util.showRetryAlertDialog(mContext, errorMsg)
					.setPositiveButton(mContext.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mLoadingView.setVisibility(View.VISIBLE);
							sendUpsertBookingRequest(holder, epgSlug);
						}
					}).show();
		}

		@Override
		public void onRequestSuccess(UpsertBookingResp upsertBookingResp) {
			mLoadingView.setVisibility(View.GONE);
			if(upsertBookingResp != null && upsertBookingResp.result != null && upsertBookingResp.result.isSuccess()){
				if (mUser.bookings != null) {
					EPG epg = (EPG) ((LiveItemViewHolder) holder).liveItemView.getTag();
					// Same as the delete path: record the booking, then mark the icon selected
					// only if the holder still shows this EPG.
					mUser.addBookings(epgSlug);
					if (TextUtils.equals(epgSlug, epg.getSlug())) {
						((LiveItemViewHolder) holder).liveItemView.mIv_liveitemview_notification.setSelected(true);
					}
					ProgramWidgetProvider.updateWidget(mContext);
				}
			}
		}
	}
}
