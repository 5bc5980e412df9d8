/*
 * Builds a Youbora analytics plugin for a JWPlayer instance and keeps it in one field for later
 * updates and teardown. Settings come from a React Native ReadableMap whose values are all read as
 * strings and mapped onto Youbora Options. The constructor must run first, because it creates the
 * plugin, attaches the activity and the content and ad adapters, and fires init. updateYbOptions
 * swaps in newly built options, and stop reports the stop and then detaches both adapters.
 */
package com.solrebex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.jwplayer.pub.api.JWPlayer;
import com.npaw.youbora.lib6.jwplayer.JWPlayerAdapter;
import com.npaw.youbora.lib6.jwplayer.JWPlayerAdsAdapter;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;

class YbHelper {

  /**
   * The one plugin instance; set by the constructor and used by updateYbOptions and stop.
   */
  com.npaw.youbora.lib6.plugin.Plugin ybPlugin;

  /**
   * Options are built before the plugin because the Plugin constructor takes them, and the
   * adapters are attached before fireInit is called.
   */
  YbHelper(Context context, Activity activity, JWPlayer jwPlayerView, ReadableMap options) {
    Options ybOptions = createYbOptions(options);

    // fire Init
    ybPlugin = new com.npaw.youbora.lib6.plugin.Plugin(ybOptions, context);
    ybPlugin.setActivity(activity);
    ybPlugin.setAdapter(new JWPlayerAdapter(jwPlayerView));
    ybPlugin.setAdsAdapter(new JWPlayerAdsAdapter(jwPlayerView));

    ybPlugin.fireInit();
  }

  void updateYbOptions(ReadableMap options) {
    if (ybPlugin != null) {
      // Builds a fresh Options from the whole map, so a key missing from the new map falls back to
      // a new Options default rather than keeping the earlier value.
      ybPlugin.setOptions(createYbOptions(options));
    }
  }

  /**
   * Every read sits in one try, so the first failing read stops the filling at that point and the
   * partly filled Options is still returned; a missing "isLive" therefore yields an almost blank
   * Options.
   */
  Options createYbOptions(ReadableMap options) {
    Options ybOptions = new Options();
    try {
      // Only the exact string "true" means live; "TRUE" or "1" are treated as not live.
      boolean isLive = options.getString("isLive").equals("true");

      ybOptions.setContentIsLive(isLive);
      ybOptions.setAccountCode(options.getString("accountCode"));
      // Offline mode, app name and release version are fixed here and never taken from the map.
      ybOptions.setOffline(false);
      if (options.hasKey("userId")) {
        ybOptions.setUsername(options.getString("userId"));
      }
      ybOptions.setAppName("SolreBex");
      ybOptions.setAppReleaseVersion("2.15.3");
      if (options.hasKey("videoTitle")) {
        ybOptions.setContentTitle(options.getString("videoTitle"));
      }
      if (options.hasKey("episodeTitle")) {
        ybOptions.setContentEpisodeTitle(options.getString("episodeTitle"));
      }
      if (options.hasKey("episodeNumber")) {
        // Custom dimensions 1 to 3 (episode number, programme id, total episodes) are set for both
        // live and non-live content.
        ybOptions.setContentCustomDimension1(options.getString("episodeNumber"));
      }
      if (options.hasKey("episodeDuration")) {
        // The duration arrives as a string and is parsed, so "1320.5" gives 1320.5; a non-numeric
        // value throws, and every key after this one is skipped.
        ybOptions.setContentDuration(Double.valueOf(options.getString("episodeDuration")));
      }
      // programme
      if (options.hasKey("programmeTitle")) {
        // The same programme title fills both the program and the TV show fields.
        ybOptions.setProgram(options.getString("programmeTitle"));
        ybOptions.setContentTvShow(options.getString("programmeTitle"));
      }
      if (options.hasKey("programmeId")) {
        ybOptions.setContentCustomDimension2(options.getString("programmeId"));
      }
      if (options.hasKey("programmeTotalEpisodeNumber")) {
        ybOptions.setContentCustomDimension3(options.getString("programmeTotalEpisodeNumber"));
      }

      if (options.hasKey("contentLanguage")) {
        ybOptions.setContentLanguage(options.getString("contentLanguage"));
      }
      if (options.hasKey("contentSubtitles")) {
        ybOptions.setContentSubtitles(options.getString("contentSubtitles"));
      }

      // Live content takes only the channel, so episode id, season and dimensions 4 to 12 stay
      // unset for live even when their keys are present.
      if (isLive) {
        if (options.hasKey("channel")) {
          ybOptions.setContentChannel(options.getString("channel"));
        }
      } else {
        if (options.hasKey("episodeId")) {
          ybOptions.setContentId(options.getString("episodeId"));
        }
        if (options.hasKey("season")) {
          ybOptions.setContentSeason(options.getString("season"));
        }
        if (options.hasKey("episodeTags")) {
          ybOptions.setContentCustomDimension4(options.getString("episodeTags"));
        }
        if (options.hasKey("episodeActors")) {
          ybOptions.setContentCustomDimension5(options.getString("episodeActors"));
        }
        if (options.hasKey("programmeType")) {
          ybOptions.setContentCustomDimension6(options.getString("programmeType"));
        }
        if (options.hasKey("programmeTags")) {
          ybOptions.setContentCustomDimension7(options.getString("programmeTags"));
        }
        if (options.hasKey("programmeNature")) {
          ybOptions.setContentCustomDimension8(options.getString("programmeNature"));
        }
        if (options.hasKey("programmeProducer")) {
          ybOptions.setContentCustomDimension9(options.getString("programmeProducer"));
        }
        if (options.hasKey("programmeGenre")) {
          ybOptions.setContentCustomDimension10(options.getString("programmeGenre"));
        }
        if (options.hasKey("programmeDirector")) {
          ybOptions.setContentCustomDimension11(options.getString("programmeDirector"));
        }
        if (options.hasKey("programmeActors")) {
          ybOptions.setContentCustomDimension12(options.getString("programmeActors"));
        }
      }
    } catch (Exception e) {}

    Log.d("Marlow", "createYbOptions"+ybOptions.getContentTitle());
    return ybOptions;
  }

  /**
   * Fires the stop while the adapters are still attached, then detaches the content adapter and
   * the ads adapter.
   */
  void stop() {
    // Stop adapter
    if (ybPlugin != null) {
      ybPlugin.fireStop();
      ybPlugin.removeAdapter();
      ybPlugin.removeAdsAdapter();
    }
  }
}
