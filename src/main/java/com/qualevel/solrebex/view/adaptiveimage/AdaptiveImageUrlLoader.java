package com.qualevel.solrebex.view.adaptiveimage;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Example of modifying image url
public class AdaptiveImageUrlLoader extends BaseGlideUrlLoader<String> {
  private static final String TAG = "AdaptiveImageUrlLoader";
  private static final int USE_ORIGINAL_IMAGE = -1;
  private static final int ORIGINAL_IMAGE_WIDTH_THRESHOLD = 1664; // above this width, use original image

  // Adapted resolutions, sorted descending
  private static final int[] IMAGE_WIDTH_CLASS = {1280, 1024, 800, 640, 512, 320, 176};

  AdaptiveImageUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
    super(concreteLoader);
  }

  @Override
  protected String getUrl(String model, int width, int height, Options options) {
    Log.d(TAG, "getUrl() called with: url = [" + model + "], width = [" + width + "], height = [" + height + "]");
    // Original url
    Uri ogUri = Uri.parse(model);

    List<String> pathSegment = ogUri.getPathSegments();
    // special case: profile-picture should always be original
    String firstSegment = null;
    if (pathSegment.size() > 0) {
      firstSegment = pathSegment.get(0);
    }
    // Only images on static.viu.tv are resized, and paths starting with "profile" always keep the
    // original.
    if ("static.viu.tv".equals(ogUri.getHost()) && !"profile".equals(firstSegment)) {

      int wantedW = pickBestFitWidthClass(width);

      if (wantedW != USE_ORIGINAL_IMAGE) {

        // For example, "resized-640" becomes the new first path segment, in front of the original
        // segments.
        String newFirstSegment = "resized-" + wantedW;
        String encodedPath = ogUri.getEncodedPath();
        if (encodedPath.startsWith("/")) {
          encodedPath = encodedPath.substring(1);
        }
        String actualPath = null;
        if (pathSegment != null && pathSegment.size() > 0) {
          String filename = pathSegment.get(pathSegment.size() - 1);
          // Splits on the last dot, and only the extension is lowercased: ".../a/Photo.JPG" at
          // width 600 becomes "/resized-640/a/Photo.jpg".
          Pattern pattern = Pattern.compile("^(.*)\\.(\\p{Print}+)$");
          Matcher matcher = pattern.matcher(filename);
          if (matcher.find()){
            actualPath = matcher.group(1) + "." + matcher.group(2).toLowerCase();
          }
        }

        // if has actual path, replace last pathSegments (last is actual path but original case)
        // otherwise, just replace the encodedPath (result: useOriginalCase.gif)
        Uri.Builder newUri = ogUri.buildUpon()
                .path(null)
                .appendPath(newFirstSegment);
        if (actualPath != null) {
          for (int i = 0; i < pathSegment.size() - 1; i++) {
            newUri.appendPath(pathSegment.get(i));
          }
          newUri.appendPath(actualPath);
        } else {
          // If the filename has no extension, the whole original encoded path follows the prefix
          // unchanged.
          newUri.appendEncodedPath(encodedPath);
        }
        Uri newImageUri = newUri.build();
        Log.d(TAG, "getUrl: Adaptive result url = " + newImageUri.toString());
        return newImageUri.toString();
      }
    }
    // Other hosts, profile images and widths that need the original all return the parsed URL as
    // is.
    return ogUri.toString();
  }

  /**
   * Given screen width pick best fit image
   * Notice: is may return USE_ORIGINAL_IMAGE to tell adapter to use original high res image
   */
  private int pickBestFitWidthClass (int target) {
    // 1. check special case: let the former course early return USE_ORIGINAL_IMAGE to original
    if (target >= ORIGINAL_IMAGE_WIDTH_THRESHOLD) {
      Log.d(TAG, "pickBestFitWidthClass: target=" + target + ", use original img 1");
      return USE_ORIGINAL_IMAGE;
    }

    // else pick!
    // Pickup algorithm
    int[] diff = new int[IMAGE_WIDTH_CLASS.length];

    // map width class to difference
    for (int i = 0; i < IMAGE_WIDTH_CLASS.length; i++) {
      // For target 600 the distances are 680, 424, 200, 40, 88, 280 and 424, so 640 wins.
      diff[i] = Math.abs(IMAGE_WIDTH_CLASS[i] - target);
    }

    // get minimum difference
    int minDiff = Integer.MAX_VALUE;
    int idx = USE_ORIGINAL_IMAGE;    // USE_ORIGINAL_IMAGE  is default value so it will use original image
    for (int i = 0; i < diff.length; i++) {
      // Strict "<" keeps the first of equal distances, so ties pick the larger class: 1152 gets
      // 1280, not 1024.
      if (diff[i] < minDiff) {
        minDiff = diff[i];
        idx = i;
      }
    }

    // fallback, really unlikely to happen
    if (idx == USE_ORIGINAL_IMAGE) {
      Log.d(TAG, "pickBestFitWidthClass: target=" + target + ", use original img 2");
      return USE_ORIGINAL_IMAGE;
    }

    Log.d(TAG, "pickBestFitWidthClass: target=" + target + ", use " + IMAGE_WIDTH_CLASS[idx]);
    return IMAGE_WIDTH_CLASS[idx];
  }

  /**
   * Accepts every string, so any string model reaches getUrl.
   */
  @Override
  public boolean handles(@NonNull String model) {
    // let concreteLoader (by superclass BaseGlideUrlLoader) handles whether model is valid
    return true;
  }
}
