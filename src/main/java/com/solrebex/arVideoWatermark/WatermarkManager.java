/*
 * React Native module that stamps a watermark on a video or a photo and reframes it to a 9:16
 * portrait output. Each export loads the watermark through Glide. If that fails, it decodes a
 * bundled drawable instead. The watermark is scaled to the output width and drawn at the top-left
 * corner. Videos are re-encoded asynchronously by GPUMp4Composer, and photos are center-cropped
 * and drawn onto a Canvas, then saved as JPEG. Output goes to a new temp file in the app cache
 * dir. The JS promise resolves with that path or is rejected with the error.
 */
package com.solrebex.arVideoWatermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.egl.filter.GlWatermarkFilter;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.solrebex.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WatermarkManager extends ReactContextBaseJavaModule {

  /**
   * Name that JS code uses to reach this module, returned by getName.
   */
  public static final String REACT_CLASS = "WatermarkManager";
  public static final String TAG = WatermarkManager.class.getSimpleName();

  // constants
  private final String PATH_PREFIX = "file://";
  /**
   * Output width divided by height, 0.5625; both exports crop to this portrait shape.
   */
  private final float EXPORT_ASPECT_RATIO = 9/16f;

  public WatermarkManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Reads the source size and computes the output size synchronously, then returns; the rest runs
   * in Glide callbacks, and the composer listener settles the promise.
   */
  @ReactMethod
  public void exportVideo(final String inputVideoUri, final String watermarkImageUrl, final Promise promise) {

    MediaMetadataRetriever mediaMetadataRetriever = null;
    try {

      final String srcPath = inputVideoUri.startsWith(PATH_PREFIX)
        ? inputVideoUri.substring(PATH_PREFIX.length())
        : inputVideoUri;

      // createTempFile already creates the empty file, which the composer then writes over.
      final String destPath = getVideoFilePath();
      Log.d(TAG, "Output video path will be: " + destPath);

      int srcWidth;
      int srcHeight;

      mediaMetadataRetriever = new MediaMetadataRetriever();
      mediaMetadataRetriever.setDataSource(srcPath);
      // Missing width metadata makes parseInt throw, which rejects the promise in the catch below.
      srcWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      srcHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

      float srcAspectRatio = (float) srcWidth / (float) srcHeight;
      // Keeps the side that already fits and shrinks the other: 1920x1080 (1.78) keeps height 1080
      // and width becomes 1080*0.5625 = 607.5, truncated to 607, while 1080x1920 (exactly 0.5625)
      // keeps its full 1080x1920.
      boolean shouldResizeWidth = EXPORT_ASPECT_RATIO > srcAspectRatio;
      int destWidth = shouldResizeWidth ? (int)srcWidth : (int)(srcHeight * EXPORT_ASPECT_RATIO);
      int destHeight = shouldResizeWidth ? (int)(srcWidth * (1/EXPORT_ASPECT_RATIO)) : (int)srcHeight;

      Log.d(TAG, "Source video size: " + srcWidth + " x " + srcHeight + " (" + srcAspectRatio + ")." +
        " Output video size = " + destWidth + " x " + destHeight);

      Log.d(TAG, "Watermark image URL: " + watermarkImageUrl);
      // Glide loads asynchronously, so these callbacks run after exportVideo has returned and the
      // retriever is released; they use only the captured paths and sizes.
      Glide.with(getReactApplicationContext())
        .asBitmap()
        .load(watermarkImageUrl)
        .into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(final Bitmap watermarkBitmap, Transition<? super Bitmap> transition) {
            // Copies the bitmap first because getResizedBitmap recycles its input, and this way
            // the recycle hits the copy, not the bitmap Glide handed over.
            Bitmap resizedWatermarkBitmap = getResizedBitmap(watermarkBitmap.copy(Bitmap.Config.ARGB_8888, false), destWidth);
            composeVideo(srcPath, destPath, destWidth, destHeight, resizedWatermarkBitmap, promise);
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            Log.d(TAG, "Failed to fetch remote watermark image. Falling back to default image.");
            // The bundled drawable is decoded here and belongs to this code, so it goes to
            // getResizedBitmap without a copy.
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.photo_watermark);
            Bitmap resizedWatermarkBitmap = getResizedBitmap(watermarkBitmap, destWidth);
            composeVideo(srcPath, destPath, destWidth, destHeight, resizedWatermarkBitmap, promise);

          }

          @Override
          public void onLoadCleared(Drawable placeholder) {
            //nothing to do here
          }
        });

    } catch (Exception ex) {
      Log.e(TAG, ex.toString());
      promise.reject(ex);
    } finally {
      if (mediaMetadataRetriever != null) {
        try {
          // The IOException catch is required because release() declares it in the SDK this
          // compiles against.
          mediaMetadataRetriever.release();
        } catch (RuntimeException e) {
          Log.e(TAG, "Failed to release mediaMetadataRetriever.", e);
        } catch (IOException e) {
          Log.e(TAG, "Failed to release mediaMetadataRetriever.", e);
        }
      }
    }
  }

  /**
   * PRESERVE_ASPECT_CROP scales the source to cover the full output size and crops the overflow,
   * which gives the 9:16 frame; audio is kept, and the watermark spans the frame width at the top.
   */
  private void composeVideo(String inputVideoPath, String outputVideoPath, int videoWidth, int videoHeight, Bitmap watermarkBitmap, Promise promise) {
    Log.d(TAG, "Watermark size: " + watermarkBitmap.getWidth() + " x " + watermarkBitmap.getHeight());

    GlWatermarkFilter filter = new GlWatermarkFilter(watermarkBitmap, GlWatermarkFilter.Position.LEFT_TOP);
    new GPUMp4Composer(inputVideoPath, outputVideoPath)
      .size(videoWidth, videoHeight)
      .fillMode(FillMode.PRESERVE_ASPECT_CROP)
      .filter(filter)
      .mute(false)
      .flipHorizontal(false)
      .flipVertical(false)
      .listener(new GPUMp4Composer.Listener() {
        @Override
        public void onProgress(double progress) {
          Log.d(TAG, "onProgress = " + progress);
        }

        @Override
        public void onCompleted() {
          Log.d(TAG, "onCompleted()");
          promise.resolve(PATH_PREFIX + outputVideoPath);
        }

        @Override
        public void onFailed(Exception exception) {
          Log.e(TAG, "onFailed()" + exception);
          promise.reject(exception);
        }
      })
      .start();
  }

  /**
   * Same flow as exportVideo, except the output size comes from the decoded photo inside
   * composePhoto.
   */
  @ReactMethod
  public void exportPhoto(final String inputPhotoUri, final String watermarkImageUrl, final Promise promise) {

    try {
      String srcPhotoPath = inputPhotoUri.startsWith(PATH_PREFIX)
        ? inputPhotoUri.substring(PATH_PREFIX.length())
        : inputPhotoUri;

      Log.d(TAG, "Source photo path: " + srcPhotoPath);
      final String destPhotoPath = getPhotoFilePath();
      Log.d(TAG, "Output photo path will be: " + destPhotoPath);

      Glide.with(getReactApplicationContext())
        .asBitmap()
        .load(watermarkImageUrl)
        .into(new CustomTarget<Bitmap>() {

          @Override
          public void onResourceReady(Bitmap watermarkBitmap, Transition<? super Bitmap> transition) {
            // Copied for the same reason as in exportVideo: composePhoto passes the bitmap on to
            // getResizedBitmap, which recycles it.
            composePhoto(srcPhotoPath, destPhotoPath, watermarkBitmap.copy(Bitmap.Config.ARGB_8888, false), promise);
          }

          @Override
          public void onLoadCleared(Drawable placeholder) {
            //nothing to do here
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            Log.d(TAG, "Failed to fetch remote watermark image. Falling back to default image.");
            Bitmap watermarkBitmap = BitmapFactory.decodeResource(getReactApplicationContext().getResources(), R.drawable.photo_watermark);
            composePhoto(srcPhotoPath, destPhotoPath, watermarkBitmap, promise);
          }
        });

    } catch (Exception e) {
      e.printStackTrace();
      // The exception message is used as the rejection code.
      promise.reject(e.getMessage(), e);
    }
  }

  /**
   * Decodes the photo, center-crops it to 9:16, and draws the crop and then the width-matched
   * watermark at the origin of a blank bitmap. It saves that bitmap as JPEG at quality 90 and
   * resolves with the plain path.
   */
  private void composePhoto(String srcPhotoPath, String destPhotoPath, Bitmap watermarkBitmap, Promise promise) {
    OutputStream out = null;
    Bitmap backgroundBitmap = null;
    Bitmap backgroundBlankBitmap = null;
    Bitmap resizedWatermarkBitmap = null;
    try {
      File srcFile = new File(srcPhotoPath);
      // decodeFile returns null for an unreadable file, so the crop call below throws and the
      // catch rejects.
      backgroundBitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
      Bitmap resizedBackgroundBitmap = getCenterCropBitmap(backgroundBitmap, EXPORT_ASPECT_RATIO);

      // createBitmap can return the source itself when the crop covers the whole image, so the
      // original is recycled only when a new bitmap was made.
      if (resizedBackgroundBitmap != backgroundBitmap) {
        backgroundBitmap.recycle();
      }
      int destWidth = resizedBackgroundBitmap.getWidth();
      int destHeight = resizedBackgroundBitmap.getHeight();
      Log.d(TAG, "Input photo width: " + destWidth + ", height: " + destHeight);

      // The watermark width matches the photo width, with height scaled to suit: a 400x100
      // watermark on a 1080-wide photo becomes 1080x270.
      resizedWatermarkBitmap = getResizedBitmap(watermarkBitmap, resizedBackgroundBitmap.getWidth());

      Paint paint = new Paint();
      paint.setDither(true);
      backgroundBlankBitmap = getBlankBitmap(destWidth, destHeight);
      Canvas canvas = new Canvas(backgroundBlankBitmap);
      canvas.drawBitmap(resizedBackgroundBitmap, 0, 0, paint);
      canvas.drawBitmap(resizedWatermarkBitmap, 0, 0, paint);
      //Recycle the originally created bitmap 
      if (resizedBackgroundBitmap != null && !resizedBackgroundBitmap.isRecycled()) {
        resizedBackgroundBitmap.recycle();
      }

      if (resizedWatermarkBitmap != null && !resizedWatermarkBitmap.isRecycled()) {
        resizedWatermarkBitmap.recycle();
      }

      canvas.save();
      canvas.restore();

      out = new BufferedOutputStream(new FileOutputStream(destPhotoPath));
      backgroundBlankBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      out.flush();
      out.close();
      promise.resolve(destPhotoPath);
      Log.d(TAG, "Photo watermark completed. file: " + destPhotoPath);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(e.getMessage(), e);
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      // The output bitmap is recycled on both paths, after it has been compressed or after the
      // failure.
      if (backgroundBlankBitmap != null && !backgroundBlankBitmap.isRecycled()) {
        backgroundBlankBitmap.recycle();
      }
    }
  }

  /**
   * createTempFile adds random characters after the prefix, so two exports in the same second
   * still get distinct, already-created files.
   */
  private String getPhotoFilePath() throws Exception {
    File cacheDir = getReactApplicationContext().getCacheDir();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM_dd-HHmmss");
    String date = dateFormat.format(new Date());
    File image = File.createTempFile(date, ".jpg", cacheDir);
    return image.getAbsolutePath();
  }

  /**
   * Same naming scheme as getPhotoFilePath, with an .mp4 suffix.
   */
  private String getVideoFilePath() throws Exception {
    File cacheDir = getReactApplicationContext().getCacheDir();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM_dd-HHmmss");
    String date = dateFormat.format(new Date());
    File outputFile = File.createTempFile(date, ".mp4", cacheDir);
    return outputFile.getAbsolutePath();
  }

  /**
   * Height scales by the width ratio and is truncated: 500x120 to width 607 gives 120*1.214 =
   * 145.68, so 145. The input is recycled whenever a new bitmap is returned, so callers must not
   * use it afterward; filtering is off.
   */
  private Bitmap getResizedBitmap(Bitmap originalBitmap, int destinationWidth) {
    int originalWidth = originalBitmap.getWidth();
    int originalHeight = originalBitmap.getHeight();
    float ratio = (float) destinationWidth / originalWidth;
    int destinationHeight = (int) (originalHeight * ratio);
    Bitmap output = Bitmap.createScaledBitmap(originalBitmap, destinationWidth, destinationHeight, false);
    if (output != originalBitmap) {
      originalBitmap.recycle();
    }
    return output;
  }

  /**
   * On OutOfMemoryError it retries with RGB_565, which uses 2 bytes per pixel instead of 4 but has
   * no alpha channel.
   */
  private Bitmap getBlankBitmap(int w, int h) {
    Bitmap output = null;
    try {
      output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

    } catch (OutOfMemoryError ex) {
      System.out.print(ex.getMessage());
      // fall back to a lower-memory config
      while (output == null) {
        System.runFinalization();
        output = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
      }
    }
    return output;
  }

  /**
   * Crops equally from both ends of the overlong side. For example, 3000x2000 at 0.5625 keeps
   * width 2000*0.5625 = 1125 at x = (3000-1125)/2 = 937. A 1000x2000 image keeps height
   * 1000/0.5625 = 1777 (truncated) at y = 111.
   */
  private Bitmap getCenterCropBitmap(Bitmap originalBitmap, float targetRatio) {
    // Get current dimensions
    int width = originalBitmap.getWidth();
    int height = originalBitmap.getHeight();
    boolean needVerticleCenterCrop = targetRatio > (float) width / (float) height;

    int centeredX = 0;
    int centeredY = 0;
    if (needVerticleCenterCrop) {
      centeredY = (int) ((height - (width * (1 / targetRatio))) / 2);
    } else {
      centeredX = (int) ((width - (height * targetRatio)) / 2);
    }

    int resultW = needVerticleCenterCrop ? width : (int) (height * targetRatio);
    int resultH = needVerticleCenterCrop ? (int) (width / targetRatio) : height;
    return Bitmap.createBitmap(originalBitmap, centeredX, centeredY, resultW, resultH);
  }
}
