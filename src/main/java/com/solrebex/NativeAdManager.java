/*
 * React Native module that loads custom-format native ads for JavaScript and keeps each loaded ad
 * so later calls can act on it. loadAd() runs on the main thread and sends a request carrying
 * custom targeting. On success it stores the ad under a fresh UUID and returns the fields the
 * schema selects, plus that uid; on failure it returns an error string. recordImpression(),
 * performClick() and housekeep() take that uid and do nothing until the ad has loaded or after
 * housekeep() has removed it. The ad map is locked on each access, because loads complete on the
 * main thread while the other methods are called from the bridge.
 */
package com.solrebex;

import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.solrebex.util.Util;

import java.util.HashMap;
import java.util.UUID;

public class NativeAdManager extends ReactContextBaseJavaModule {

    /**
     * Serves both as the log tag and as the module name that JavaScript sees.
     */
    final static String TAG = "NativeAdManager";

    private final ReactContext reactContext;

    /**
     * Loaded ads keyed by the uid given to JavaScript; entries stay until housekeep() removes
     * them.
     */
    HashMap<String, NativeCustomFormatAd> nativeAdHashMap = new HashMap<>();

    public NativeAdManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        Util.log(TAG, "init");

    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void loadAd(final String adUnitId, final String templateId, final ReadableMap schema, final ReadableMap target, final boolean couldReturn1x1, final Callback received1x1callback, final Callback callback) {
        Util.log(TAG, "LoadAd");
        final NativeAdManager self = this;
        // The ReactMethod returns at once; building and loading the ad run later on the main
        // looper.
        new Handler(reactContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // One uid per request, captured by the success listener; JavaScript needs it for
                // every later call on this ad.
                final String uid = UUID.randomUUID().toString();
                AdLoader.Builder builder = new AdLoader.Builder(self.reactContext, adUnitId)
                        .forCustomFormatAd(templateId, new NativeCustomFormatAd.OnCustomFormatAdLoadedListener() {
                          @Override
                          public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
                              // The ad is stored before parsing, so it stays in the map even when
                              // parsing returns null.
                              synchronized (NativeAdManager.this.nativeAdHashMap) {
                                  NativeAdManager.this.nativeAdHashMap.put(uid, ad);
                              }

                              Util.log(TAG, "load Ad Success");
                              WritableMap adMap = parseAd(ad, schema);
                              // A null map means parseAd caught an Error; in that case only a log
                              // line is written and callback is not invoked.
                              if (adMap != null) {
                                  adMap.putString("uid", uid);
                                  Util.log(TAG, "sd callback success");
                                  try {
                                      // Success uses the (error, result) order: a null error, then
                                      // the field map with its uid.
                                      callback.invoke(null, adMap);
                                  } catch (Exception e) {
                                      Util.log(TAG, "sd callback exception");
                                  }
                              } else {
                                  Util.log(TAG, "sd callback fail1");
                              }
                        }}, null).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Util.log(TAG, "sd callback fail2");
                                try {
                                    // Failure passes a single string that joins the error code and
                                    // message.
                                    callback.invoke("onAdFailedToLoad. Code: " + loadAdError.getCode() + ". " + loadAdError.getMessage());
                                } catch (Exception e) {
                                    Util.log(TAG, "sd callback exception");
                                }
                                Util.log(TAG, "load Ad Fail");
                            }
                        });
                // With couldReturn1x1, a 1x1 Ad Manager view can also be served; its listener
                // reports only through received1x1callback.
                if (couldReturn1x1) {
                    builder = builder.forAdManagerAdView(new OnAdManagerAdViewLoadedListener() {
                        @Override
                        public void onAdManagerAdViewLoaded(AdManagerAdView adManagerAdView) {
                            Log.i(TAG, "onPublisherAdViewLoaded: " + adManagerAdView.getAdSize().toString());
                            received1x1callback.invoke("Did Received 1x1 PublisherAdView");
                        }
                    }, new AdSize(1, 1));
                }
                AdLoader adLoader = builder.build();

                AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
                try {
                    // A target that is not a ReadableNativeMap throws ClassCastException, which is
                    // caught below, and the request goes out with no targeting; a null target
                    // skips the loop.
                    ReadableNativeMap nativeTarget = (ReadableNativeMap) target;
                    if (nativeTarget != null) {
                        ReadableMapKeySetIterator iterator = target.keySetIterator();
                        while (iterator.hasNextKey()) {
                            String key = iterator.nextKey();
                            ReadableType readableType = target.getType(key);
                            String value = null;
                            switch (readableType) {
                                case Number:
                                    // Numbers always arrive as doubles, so 5 becomes "5.0"; null,
                                    // map and array values leave value null and are skipped.
                                    value = target.getDouble(key) + "";
                                    break;
                                case String:
                                    value = target.getString(key);
                                    break;
                                case Boolean:
                                    value = target.getBoolean(key) + "";
                                    break;
                            }
                            if (value != null) {
                                adRequestBuilder.addCustomTargeting(key, value);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Keys added before the failure stay on the request.
                    Util.log(TAG, e.toString());
                }

                adLoader.loadAd(adRequestBuilder.build());
            }
        });
    }

    @ReactMethod
    public void recordImpression(final String adId) {
        Util.log(TAG, "recordImpression");
        // Unknown or already removed uids are ignored.
        if (adId != null) {
            NativeCustomFormatAd mNativeAd = getStoredAd(adId);
            if (mNativeAd != null) {
                // Like loading, the call on the ad is posted to the main thread.
                new Handler(reactContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mNativeAd.recordImpression();
                    }
                });
            }
        }
    }

    @ReactMethod
    public void performClick(final String adId, final String key) {
        Util.log(TAG, "performClick: " + adId + " key:" + key);
        if (adId != null && key != null) {
            NativeCustomFormatAd mNativeAd = getStoredAd(adId);
            if (mNativeAd != null) {
                new Handler(reactContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // key is passed to the ad as the name of the clicked asset.
                        mNativeAd.performClick(key);

                    }
                });
            }
        }
    }

    @ReactMethod
    public void housekeep(final String adId) {
        Util.log(TAG, "housekeep");
        if (adId != null) {
            NativeCustomFormatAd ad = getStoredAd(adId);
            if (ad != null) {
                // The ad is destroyed before its entry is removed; from then on this uid finds
                // nothing.
                ad.destroy();
                synchronized (this.nativeAdHashMap) {
                    this.nativeAdHashMap.remove(adId);
                }
            }
        }

    }

    /**
     * Reads under the same lock as the writes in the load listener and in housekeep().
     */
    private NativeCustomFormatAd getStoredAd(String adId) {
        synchronized (this.nativeAdHashMap) {
            return this.nativeAdHashMap.get(adId);
        }
    }

    /**
     * The schema maps asset names to "Image" or "Text"; e.g. {headline: "Text", cover: "Image"}
     * gives the headline text and the cover image URI as strings. Entries with non-string values
     * or other kinds, and assets the ad lacks, are left out.
     */
    private WritableMap parseAd(final NativeCustomFormatAd ad, final ReadableMap schema) {
        final WritableMap map = Arguments.createMap();

        try {
                    for (String key : schema.toHashMap().keySet()) {
                        if (schema.getType(key) != ReadableType.String) {
                            continue;
                        }
                        if (schema.getString(key).equals("Image")) {
                            NativeAd.Image image = ad.getImage(key);
                            if (image != null) {
                                map.putString(key, image.getUri().toString());
                            }
                        } else if (schema.getString(key).equals("Text")) {
                            CharSequence text = ad.getText(key);
                            if (text != null) {
                                map.putString(key, text.toString());
                            }
                        }
                    }
                    return map;
        } catch (java.lang.Error e) {
            return null;
        }
    }
}
