/*
 * Shows the signed-in user's account screen (name, photo and a list that switches between history
 * and favourites) and lets the user replace the profile photo. When the view is created it sends a
 * login request and shows the spinner. A non-null reply reloads the User from storage and calls
 * init, which builds the lists and tabs. Tapping the thumbnail offers camera or gallery, and the
 * image returns through onActivityResult, where it is resized, rotated, written to a cache file
 * and uploaded. Both request listeners share the spinner and offer a retry dialog that reissues
 * the same request with a fresh listener.
 */
package com.qualevel.solrebex.controller.page.account_setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.util.Attributes;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.AccountFavoritesAdapter;
import com.qualevel.solrebex.controller.adapter.AccountHistoryAdapter;
import com.qualevel.solrebex.controller.network.viu.request.LoginRequest;
import com.qualevel.solrebex.controller.network.viu.request.UpsertUserPhotoRequest;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertUserPhotoResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.program.UnderlineTapView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.mime.TypedFile;

import roboguice.inject.InjectView;

public class AccountFragment extends AbsSpiceFragment implements View.OnClickListener {
    private static String TAG = AccountFragment.class.getSimpleName();

    @InjectView(R.id.iv_userview_thumbnail) ImageView iv_user_thumbnail;
    @InjectView(R.id.rl_user_thumbnail) RelativeLayout rl_user_thumbnail;
    @InjectView(R.id.tv_userview_name) TextView tv_user_name;
    @InjectView(R.id.rv) RecyclerView rv;
    @InjectView(R.id.sliding_tabs) UnderlineTapView tabLayout;
    @InjectView(R.id.progressBar) RelativeLayout progressBar;

    /* upload photo */
    User user;
    /**
     * Kept as a field so the upload retry can resend the same file without the user picking the
     * image again; it is set before the first upload is sent.
     */
    TypedFile typedFile;
    /**
     * The two request codes must differ because onActivityResult uses them to choose between
     * gallery and camera handling.
     */
    static final int REQUEST_IMAGE_PICK = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1352;
    /**
     * Rotation in degrees. Only 90, 180 and 270 trigger a rotation in onActivityResult; any other
     * value leaves the bitmap unchanged.
     */
    int photoOrientation;

    /* factory method */
    public static AccountFragment newInstance() {
        AccountFragment accountFragment = new AccountFragment();
        return accountFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getContext());
        // Built here so onViewCreated can read the name, photo URL and userId before any request
        // returns.
        user = new User(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_user_thumbnail.setOnClickListener(this);

        /* user info */
        tv_user_name.setText(user.first);

        // The literal "Null" marks a user with no photo, in which case the layout's own image
        // stays. Otherwise Glide shows profilepic while loading and again if the load fails.
        if (!user.getPhotoUrl().equals("Null")) {
            Glide.with(this)
                    .load(user.getPhotoUrl())
                    .error(R.drawable.profilepic)
                    .dontAnimate()
                    .placeholder(R.drawable.profilepic)
                    .into(iv_user_thumbnail);
        }

        LoginRequest loginRequest = new LoginRequest(getContext(), user.userId);
        getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
        // The spinner stays visible until one of LoginRequestListener's callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only after a successful login reply. The history list is built first so the content
     * matches tab 0 before any tab is tapped.
     */
    public void init() {
        /* history adapter */
        genHistoryRV();

        /* subscribe adapter */
        tabLayout.bindModel(user);

        /* tab listener for switching the adapter */
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection rebuilds the list from scratch. Positions other than 0 and 1 are
                // ignored, and reselecting the current tab does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        genHistoryRV();
                        break;
                    case 1:
                        genChaseRV();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Each call creates a new layout manager and adapter, so returning to this tab starts the list
     * from the top again.
     */
    private void genHistoryRV() {
        rv.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(getActivity());
        rv.setAdapter(adapter);
    }

    private void genChaseRV() {
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The favourites adapter gets the spice manager, user and tab view so its rows can act on
        // their own. Single mode lets only one swiped row stay open at a time.
        AccountFavoritesAdapter mAdapter = new AccountFavoritesAdapter(getActivity(), getSolreBexSpiceManager(), user, tabLayout);
        mAdapter.setMode(Attributes.Mode.Single);
        rv.setAdapter(mAdapter);
    }

    private class LoginRequestListener implements RequestListener<LoginResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            // Connectivity is checked first, so an offline device always gets the no-network
            // message. Otherwise Util.spaceExceptionHandling may handle the error itself, and the
            // generic error dialog appears only when it returns false.
            if (!Util.isOnline(getContext())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, getActivity(), user)) {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * The positive button shows the spinner again and sends a new LoginRequest with a new
         * listener, so every later failure can offer another retry.
         */
        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(),message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressBar.setVisibility(View.VISIBLE);
                            LoginRequest loginRequest = new LoginRequest(getContext(), user.userId);
                            getSolreBexSpiceManager().execute(loginRequest, "loginRequest", -1L, new LoginRequestListener());
                    }
                }).show();
        }

        @Override
        public void onRequestSuccess(LoginResp loginResp) {
            progressBar.setVisibility(View.GONE);
            if (loginResp != null) {
               // A null response hides the spinner without calling init, so no list or tab binding
               // happens. The request saved the reply's profile; the tabs and favourites read it.
               user = new User(getContext());
               init();
            }
        }
    }

    /* select profile photo dialog */
    public void showSelectProfilePhotoDialog() {
        // Item order must match the switch below: index 0 opens the camera and index 1 opens the
        // gallery.
        String[] items = new String[2];
        items[0] = getString(R.string.account__image_camera);
        items[1] = getString(R.string.account__image_photo_library);
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ab.setTitle("" + getString(R.string.account__select_photo_dialog_header))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                callCamera();
                                break;
                            case 1:
                                callGallery();
                                break;
                        }
                    }
                });
        ab.show();
    }

    private void callCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is started only if some app can handle the capture intent; if none can,
        // choosing the camera silently does nothing.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void callGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }

    /**
     * Resizes with 500 as the size argument, compresses to JPEG at quality 40 and writes the bytes
     * to a fixed cache file name, so each upload overwrites the last file. An IOException reaches
     * the caller, which shows the failure dialog.
     */
    private File saveBitmap(Bitmap bitmap) throws IOException {
        Bitmap resizedBitmap = Util.getResizedBitmap(bitmap, 500);
        File f = new File(getContext().getCacheDir(), "profile.png");
        f.createNewFile();

        //Convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(bitmapdata);
            fos.flush();
        } finally {
            // Closing in finally releases the stream even when write or flush throws.
            fos.close();
        }

        return f;
    }

    /* remove the logged info and go to login page */
    public void logout () {
        // Clears the stored login, then opens LoginActivity with the extra "path" set to "Null".
        user.logout(getContext());
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("path","Null");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_thumbnail :
                showSelectProfilePhotoDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Cancelled or failed picks are ignored entirely. A successful result is expected to carry
        // a non-null data intent.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap imageBitmap = null;
            switch (requestCode) {
                case REQUEST_IMAGE_PICK :
                    Uri imageUri = data.getData();
                    // Gallery picks read photoOrientation from the image; camera results reset
                    // it to 0.
                    photoOrientation = Util.getOrientation(getContext(), imageUri);
                    try {
                        // If decoding throws, the bitmap stays null, so no upload happens and no
                        // message is shown.
                        imageBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    photoOrientation = 0;
                    Bundle extras = data.getExtras();
                    // The camera result carries its image as a Bitmap in the "data" extra rather
                    // than as a file.
                    imageBitmap = (Bitmap) extras.get("data");
                    break;
            }

            if (imageBitmap != null) {
                imageBitmap = Util.getResizedBitmap(imageBitmap, 500);

                // Example: a gallery photo whose orientation reads 90 is rotated 90 degrees, so a
                // 500x300 bitmap becomes 300x500 before it is saved.
                if (photoOrientation == 90) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                } else if (photoOrientation == 180) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                } else if (photoOrientation == 270) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                }

                File imageFile = null;

                // If saving fails, the method alerts and returns before the thumbnail changes or
                // any request is sent.
                try {
                    imageFile = saveBitmap(imageBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.showAlertDialog(getContext(), getContext().getString(R.string.account__upload_phtoto_fail));
                    return;
                }

                // The thumbnail is updated right away, before the server accepts the upload, so it
                // stays changed even if the upload later fails.
                iv_user_thumbnail.setImageBitmap(imageBitmap);

                // Stored in the field before sending, because UpsertUserPhotoRequestListener.retry
                // reads typedFile to resend the same file.
                typedFile = new TypedFile("image/*", imageFile);
                progressBar.setVisibility(View.VISIBLE);
                UpsertUserPhotoRequest uploadPhotoRequest = new UpsertUserPhotoRequest
                        (typedFile, user.userId);
                getSolreBexSpiceManager().execute(uploadPhotoRequest, "uploadPhotoRequest", -1L, new UpsertUserPhotoRequestListener());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the tracking event on every resume, not only the first display.
        Util.sendAppEventTracker(getActivity(), "Account", "isLogin", "YES");
    }


    private class UpsertUserPhotoRequestListener implements RequestListener<UpsertUserPhotoResp> {

        /**
         * Uses the same order of checks as the login listener: the offline message first, then
         * Util.spaceExceptionHandling, then the generic retry.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            if (!Util.isOnline(getContext())) {
                retry( getActivity().getResources().getString(R.string.popup__no_network));
            } else if (!Util.spaceExceptionHandling(spiceException, getActivity(), user)) {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Resends the typedFile saved by onActivityResult, with a fresh listener for each attempt.
         */
        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(),message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressBar.setVisibility(View.VISIBLE);
                            UpsertUserPhotoRequest uploadPhotoRequest = new UpsertUserPhotoRequest
                                    (typedFile, user.userId);
                            getSolreBexSpiceManager().execute(uploadPhotoRequest, "uploadPhotoRequest", -1L, new UpsertUserPhotoRequestListener());
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(UpsertUserPhotoResp uploadResp) {
            progressBar.setVisibility(View.GONE);
            // A null reply hides the spinner and shows the failure dialog without changing the
            // stored photo URL.
            if (uploadResp != null) {
                // Committing stores the new URL, so User objects built later (such as the one
                // created on the next login success) read it.
                user.setPhotoUrl(uploadResp.photo.url);
                user.commit();
                Util.showAlertDialog(getContext(), getContext().getString(R.string.account__upload_phtoto_success));

                // Only on non-tablets is the host's menu refreshed; the cast assumes the host
                // activity is a MainActivity.
                if (!Constants.isTablet) {
                    ((MainActivity)getActivity()).refreshMenu();
                }
            } else {
                Util.showAlertDialog(getContext(), getContext().getString(R.string.account__upload_phtoto_fail));
            }
        }
    }
}
