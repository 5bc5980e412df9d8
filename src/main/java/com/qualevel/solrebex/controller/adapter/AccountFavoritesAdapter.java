/*
 * Shows the user's chases in a RecyclerView whose rows swipe open to reveal a remove action and a
 * reminder toggle. The adapter's list is the same object as user.chases, so removing from it also
 * shrinks user.chases before user.commit() saves it. Each action logs an event, shows a progress
 * overlay in the row and runs a signed RoboSpice request through spiceManager. On success the list
 * or the chase's notify_before_start flag is changed and committed; on failure a retry dialog can
 * send the same request again. Tapping a row opens programme details on phones, or on tablets
 * hands the slug back as the activity result.
 */
package com.qualevel.solrebex.controller.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.ProgramItemView;
import com.qualevel.solrebex.view.program.UnderlineTapView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

/**
 * Implements the swipe library's manager interface as well, but swipe state is read and changed
 * through mItemManger, which the bind and delete code call directly.
 */
public class AccountFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Built with this adapter so it can ask getSwipeLayoutResourceId for each row's SwipeLayout
     * and keep track of which rows are swiped open.
     */
    SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);
    Activity mActivity;
    /**
     * The same list object as user.chases, not a copy, so a removal here changes the user's data
     * and the size used for the tab count.
     */
    List<Chase> favouitesList;

    SpiceManager spiceManager;
    User user;
    /**
     * The tab at index 1 gets the new chase count after each successful removal.
     */
    UnderlineTapView tabLayout;

    /**
     * user must already hold its chases; the list reference is taken once here and used for the
     * adapter's whole life.
     */
    public AccountFavoritesAdapter(Activity context, SpiceManager spiceManager, User user, UnderlineTapView tabLayout) {
        mActivity = context;
        this.spiceManager = spiceManager;
        this.user = user;
        favouitesList = user.chases;
        this.tabLayout = tabLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the one layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_favorite_item, parent, false);
        return new FavoriteItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final FavoriteItemViewHolder favoriteItemViewHolder = (FavoriteItemViewHolder) holder;
        final Chase mChase = favouitesList.get(position);

        // A chase whose programme is dirty can be neither tapped nor swiped, so neither the remove
        // nor the reminder action can be reached for it.
        favoriteItemViewHolder.programItemView.setEnabled(!mChase.programme.getIsDirty());
        favoriteItemViewHolder.swipeLayout.setSwipeEnabled(!mChase.programme.getIsDirty());

        favoriteItemViewHolder.programItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phones open details on top of this screen; the episode and clip extras carry the
                // literal text "Null" rather than a null reference.
                if (!Constants.isTablet) {
                    Intent intent = new Intent(mActivity, ProgramDetailsActivity.class);
                    intent.putExtra("programmesSlug", mChase.programme.getSlug());
                    intent.putExtra("episodeSlug", "Null");
                    intent.putExtra("clipSlug", "Null");
                    intent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Bookmark);
                    mActivity.startActivity(intent);
                } else {
                    // On tablets the selection is handed back to the calling activity
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("programmesSlug", mChase.programme.getSlug());
                    returnIntent.putExtra("episodeSlug", "Null");
                    returnIntent.putExtra("clipSlug", "Null");
                    returnIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Bookmark);
                    // The result is set before finish() so it is delivered when this activity
                    // closes.
                    mActivity.setResult(Activity.RESULT_OK, returnIntent);
                    mActivity.finish();
                }
            }
        });


        // Both branches set image, colour and text, because a recycled holder still shows the
        // previous row's reminder look.
        boolean isRemind = favouitesList.get(position).notify_before_start;
        if (!isRemind)
            setReminderOn(favoriteItemViewHolder);
        else
            setReminderOff(favoriteItemViewHolder);

        // LayDown keeps the remove and reminder buttons in place under the surface view as it
        // slides away.
        favoriteItemViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        favoriteItemViewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        favoriteItemViewHolder.ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder and chase captured at this bind, so the request targets the
                // chase shown in this row.
                sendDeleteChaseRequest(favoriteItemViewHolder, mChase);
            }
        });

        favoriteItemViewHolder.ll_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the reminder on needs notifications enabled, or the settings dialog
                // opens and nothing is sent; turning it off is sent straight away.
                if (!mChase.notify_before_start) {
                    if (Util.isNotificationEnabled(mActivity)) {
                        sendUpsertChaseRequest(favoriteItemViewHolder, mChase, true);
                    } else {
                        Util.displayDirectNotificationSettingDialog(mActivity);
                    }
                } else {
                    sendUpsertChaseRequest(favoriteItemViewHolder, mChase, false);
                }
            }
        });


        // Filled in after all listeners are set, from the same chase the listeners use.
        favoriteItemViewHolder.programItemView.bindModel(mChase);
        // Ties this row's SwipeLayout to its current position so the manager's open or closed
        // state follows the position, not the recycled view.
        mItemManger.bindView(favoriteItemViewHolder.itemView, position);
    }

    /**
     * Logs the tap, shows the row's remove spinner, and sends the signed delete; the listener
     * hides the spinner on both success and failure.
     */
    private void sendDeleteChaseRequest(FavoriteItemViewHolder holder, Chase chase) {
        Util.sendAppEventTracker(mActivity, "onClickRemoveFavouriteBtn", chase.programme.getSlug(), "");
        holder.rl_remove_progressBar.setVisibility(View.VISIBLE);

        // The phone API's chase call, signed with the user id (DeleteChaseRequest is the TV form,
        // which sends a bearer token).
        final String slug = chase.programme.getSlug(), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RetrofitSpiceRequest<DeleteChaseResp, SolreBexAPIInterface> deleteChaseRequest = new RetrofitSpiceRequest<DeleteChaseResp, SolreBexAPIInterface>(DeleteChaseResp.class, SolreBexAPIInterface.class) {
            @Override
            public DeleteChaseResp loadDataFromNetwork() throws Exception {
                // RoboSpice runs this off the UI thread; only the listener touches views.
                return getService().deleteChase(slug, timestamp, Util.getNonce(timestamp, slug, user.userId));
            }
        };
        // The response looks the chase up again, since an earlier removal can shift its index. The
        // key names the programme, so a second removal is sent rather than merged with the first.
        spiceManager.execute(deleteChaseRequest, "deleteChaseRequest" + slug, -1L, new DeleteChaseRequestListener(holder, chase));
    }

    /**
     * Keeps the holder and chase so a retry can resend exactly the same pair.
     */
    private class DeleteChaseRequestListener implements RequestListener<DeleteChaseResp> {

        FavoriteItemViewHolder holder;
        Chase chase;

        public DeleteChaseRequestListener(FavoriteItemViewHolder holder, Chase chase) {
            this.holder = holder;
            this.chase = chase;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // The spinner is hidden before any dialog shows, so it does not stay up behind it.
            holder.rl_remove_progressBar.setVisibility(View.GONE);

            // Offline gets the no-network message. Otherwise Util.spaceExceptionHandling handles
            // the error first, and the generic retry dialog shows only when it returns false.
            if (!Util.isOnline(mActivity)) {
                retry(mActivity.getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, mActivity, user)) {
                retry(mActivity.getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * The positive button calls sendDeleteChaseRequest again, which shows the spinner once
         * more and attaches a fresh listener.
         */
        private void retry(String message) {
            Util.showRetryAlertDialog(mActivity, message)
                    .setPositiveButton(
                            mActivity.getResources().getString(R.string.popup__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendDeleteChaseRequest(holder, chase);
                                }
                            }
                    ).show();
        }

        @Override
        public void onRequestSuccess(DeleteChaseResp deleteChaseResp) {
            holder.rl_remove_progressBar.setVisibility(View.GONE);

            // indexOf gives -1 when the chase is no longer in the list, and then only the spinner
            // is hidden.
            int removePosition = favouitesList.indexOf(chase);
            if (deleteChaseResp != null && deleteChaseResp.result != null && deleteChaseResp.result.isSuccess() && removePosition >= 0) {
                // The row's swipe layout is dropped from the manager's shown set before the row
                // goes, so that state does not carry over to the chase that moves into this
                // position.
                mItemManger.removeShownLayouts(holder.swipeLayout);
                favouitesList.remove(removePosition);
                notifyItemRemoved(removePosition);
                // This rebinds every row from the removed index onward, so the positions they are
                // bound with follow the shorter list. For example, removing index 2 of 5
                // turns the old index 3 into 2.
                notifyItemRangeChanged(removePosition, favouitesList.size());
                // Closes any remaining open rows, since the positions of the later rows have just
                // changed.
                mItemManger.closeAllItems();

                // Saves the user, whose chases list is already the shorter one.
                user.commit();

                // user.chases.size() already counts the removal because it is the list just
                // changed.
                tabLayout.updateTabCount(1, user.chases.size());
            }
        }
    }

    /**
     * notify_before_start is the wanted value, true to turn the reminder on. It goes to tracking
     * as "YES" or "NO", into the request, and to the listener, which writes it to the chase on
     * success.
     */
    private void sendUpsertChaseRequest(FavoriteItemViewHolder holder, Chase chase, boolean notify_before_start) {
        Util.sendAppEventTracker(mActivity, "onClickFavouriteBtn", chase.programme.getSlug(), notify_before_start ? "YES" : "NO");

        holder.rl_fav_progressBar.setVisibility(View.VISIBLE);

        // The phone API's chase call, signed with the user id (UpsertChaseRequest is the TV form,
        // which sends a bearer token).
        final String slug = chase.programme.getSlug(), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        RetrofitSpiceRequest<UpsertChaseResp, SolreBexAPIInterface> upsertChaseRequest = new RetrofitSpiceRequest<UpsertChaseResp, SolreBexAPIInterface>(UpsertChaseResp.class, SolreBexAPIInterface.class) {
            @Override
            public UpsertChaseResp loadDataFromNetwork() throws Exception {
                return getService().upsertChase(slug, notify_before_start, timestamp, Util.getNonce(timestamp, slug, user.userId));
            }
        };
        // The listener gets the requested flag rather than reading the chase's current one,
        // because the chase is only changed once the server replies.
        spiceManager.execute(upsertChaseRequest, "upsertChaseRequest", -1L, new UpsertChaseRequestListener(holder, chase, notify_before_start));
    }

    /**
     * Keeps the holder, the chase and the requested flag so a retry repeats the same change.
     */
    private class UpsertChaseRequestListener implements RequestListener<UpsertChaseResp> {

        Chase chase;
        FavoriteItemViewHolder holder;
        boolean isRemind;

        public UpsertChaseRequestListener(FavoriteItemViewHolder holder, Chase chase, boolean isRemind) {
            this.chase = chase;
            this.isRemind = isRemind;
            this.holder = holder;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Same failure path as the delete listener: hide the spinner, then offer a retry
            // unless the shared handler dealt with the error.
            holder.rl_fav_progressBar.setVisibility(View.GONE);
            if (!Util.isOnline(mActivity)) {
                retry(mActivity.getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, mActivity, user)) {
                retry(mActivity.getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {
            Util.showRetryAlertDialog(mActivity, message)
                    .setPositiveButton(
                            mActivity.getResources().getString(R.string.popup__retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry that turns the reminder on checks notifications
                                    // again, as the first tap did; a retry that turns it off is
                                    // resent directly.
                                    if (isRemind) {
                                        if (Util.isNotificationEnabled(mActivity)) {
                                            sendUpsertChaseRequest(holder, chase, isRemind);
                                        } else {
                                            Util.displayDirectNotificationSettingDialog(mActivity);
                                        }
                                    } else {
                                        sendUpsertChaseRequest(holder, chase, isRemind);
                                    }
                                }
                            }
                    ).show();
        }

        @Override
        public void onRequestSuccess(UpsertChaseResp upsertChaseResp) {
            holder.rl_fav_progressBar.setVisibility(View.GONE);
            // The chase is changed in place and saved. notifyDataSetChanged then rebinds every
            // row, so the reminder button picks up its look from the new flag.
            chase.notify_before_start = isRemind;
            user.commit();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Follows favouitesList, so it drops by one after each removal.
        return favouitesList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe manager finds each row's SwipeLayout by this id, the same one the holder looks
        // up.
        return R.id.swipe;
    }

    @Override
    public void openItem(int position) {

    }

    @Override
    public void closeItem(int position) {

    }

    @Override
    public void closeAllExcept(SwipeLayout swipeLayout) {

    }

    @Override
    public void closeAllItems() {

    }

    @Override
    public List<Integer> getOpenItems() {
        return null;
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return null;
    }

    @Override
    public void removeShownLayouts(SwipeLayout swipeLayout) {

    }

    @Override
    public boolean isOpen(int position) {
        return false;
    }

    @Override
    public Attributes.Mode getMode() {
        return null;
    }

    @Override
    public void setMode(Attributes.Mode mode) {

    }

    /**
     * Looks up every child of account_favorite_item once, so binds and click handlers reuse the
     * same views.
     */
    public class FavoriteItemViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        ProgramItemView programItemView;
        ImageView iv_remove, iv_reminder;
        LinearLayout ll_reminder, ll_remove;
        RelativeLayout rl_fav_progressBar, rl_remove_progressBar;
        TextView tv_reminder;

        public FavoriteItemViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            programItemView = (ProgramItemView) itemView.findViewById(R.id.programItemView);
            iv_remove = (ImageView) itemView.findViewById(R.id.iv_remove);
            iv_reminder = (ImageView) itemView.findViewById(R.id.iv_reminder);
            ll_reminder = (LinearLayout) itemView.findViewById(R.id.ll_reminder);
            ll_remove = (LinearLayout) itemView.findViewById(R.id.ll_remove);
            rl_fav_progressBar = (RelativeLayout) itemView.findViewById(R.id.rl_fav_progressBar);
            rl_remove_progressBar = (RelativeLayout) itemView.findViewById(R.id.rl_remove_progressBar);
            tv_reminder = (TextView) itemView.findViewById(R.id.tv_reminder);

            // A listener makes the row view clickable, so taps on the row itself are taken here
            // and do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

    }

    /**
     * The "on" image, yellow background and "on" text. Binding uses this when notify_before_start
     * is false.
     */
    public void setReminderOn(FavoriteItemViewHolder holder) {
        holder.iv_reminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_slide_reminder_on));
        holder.ll_reminder.setBackgroundColor(mActivity.getResources().getColor(R.color.yellow));
        holder.tv_reminder.setText(mActivity.getString(R.string.account__favorites_reminder_on));
    }

    /**
     * The "off" image, light grey background and "off" text. Binding uses this when
     * notify_before_start is true.
     */
    public void setReminderOff(FavoriteItemViewHolder holder) {
        holder.iv_reminder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_slide_reminder_off));
        holder.ll_reminder.setBackgroundColor(mActivity.getResources().getColor(R.color.light_grey));
        holder.tv_reminder.setText(mActivity.getString(R.string.account__favorites_reminder_off));
    }
}
