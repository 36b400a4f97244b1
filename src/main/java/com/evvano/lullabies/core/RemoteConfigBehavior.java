/*
 * Loads banner and ad settings from Firebase Remote Config and applies them to views that callers
 * pass in. init sends fetch settings and XML defaults at the same time. When both have succeeded,
 * in either order, one fetch-and-activate runs. It parses the "banner_config_json" string with
 * Gson into a shared static DTO and then flips a readiness LiveData. Until that parse, the setup
 * methods change nothing and the ad checks return true. All state is static, and init must run
 * first because it creates the Gson instance.
 */
package com.evvano.lullabies.core;

import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class RemoteConfigBehavior {

  private static final String CONFIG_OPTION_OFF = "off";
  private static final String CONFIG_OPTION_DEFAULT = "default";
  private static final String CONFIG_OPTION_CUSTOM = "custom";

  private static final long DEBUG_RC_FETCH_INTERVAL_SECONDS = 3;
  /**
   * 60 * 60 gives 3600 seconds, so a fetch within an hour of the last one is served from the
   * cache.
   */
  private static final long RELEASE_RC_FETCH_INTERVAL_SECONDS = 60 * 60;  // 1hr

  private static final MutableLiveData<Boolean> remoteConfigReadyRawState = new MutableLiveData<>(false);
  /**
   * Observers see the initial false and then a single true, even if activation succeeds again and
   * sets true a second time.
   */
  private static final LiveData<Boolean> remoteConfigReadyState = Transformations.distinctUntilChanged(remoteConfigReadyRawState);

  /**
   * Null until the first successful activation; each setup method and ad check treats null as
   * keeping the built-in behaviour.
   */
  private static BannerConfigDTO bannerConfigDTO;

  private static Gson gson;

  /**
   * Each flag is set by its own success callback, so whichever callback finishes second starts the
   * fetch; a failed task leaves its flag false and no fetch starts.
   */
  private static boolean settingsSuccess;
  private static boolean defaultsSuccess;

  /**
   * Held only in memory, so a dismissal lasts for the life of the process.
   */
  private static boolean playerCustomBannerDismissed = false;

  @SuppressWarnings("all")
  public static void init() {

    gson = new GsonBuilder().create();

    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(RELEASE_RC_FETCH_INTERVAL_SECONDS).build();

    remoteConfig.setConfigSettingsAsync(configSettings).addOnSuccessListener(task -> {
      settingsSuccess = true;
      fetchAndActivateIfReady(remoteConfig);
    });

    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnSuccessListener(task -> {
      defaultsSuccess = true;
      fetchAndActivateIfReady(remoteConfig);
    });
  }

  private static void fetchAndActivateIfReady(FirebaseRemoteConfig remoteConfig) {
    // If the settings callback arrives first, defaultsSuccess is still false and this returns; the
    // defaults callback then finds both flags true and fetches.
    if (!settingsSuccess || !defaultsSuccess) {
      return;
    }
    remoteConfig.fetchAndActivate().addOnSuccessListener(task -> {
      updateBannerConfig();
      remoteConfigReadyRawState.setValue(true);
    });
  }

  private static void updateBannerConfig() {
    String configJson = FirebaseRemoteConfig.getInstance().getString("banner_config_json");
    // Gson returns null for an empty string, so an empty value leaves the DTO null and defaults in
    // effect.
    bannerConfigDTO = gson.fromJson(configJson, BannerConfigDTO.class);
  }

  /**
   * In custom mode the default view becomes INVISIBLE, keeping its space, unlike the GONE used by
   * the other setups; any mode besides custom and off leaves both views as they are.
   */
  public static void setupListBanner(View defaultV, View customV, Consumer<String> imageUrl, Consumer<String> actionUrl) {
    if (bannerConfigDTO == null) return;
    if (bannerConfigDTO.getListBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_CUSTOM)) {
      defaultV.setVisibility(View.INVISIBLE);
      customV.setVisibility(View.VISIBLE);
      imageUrl.accept(bannerConfigDTO.getListBannerImageUrl());
      actionUrl.accept(bannerConfigDTO.getListBannerActionUrl());
    } else if (bannerConfigDTO.getListBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_OFF)) {
      defaultV.setVisibility(View.GONE);
      customV.setVisibility(View.GONE);
    }
  }

  /**
   * In custom mode the default view is always hidden, but the custom view shows and the URL
   * consumers are called only while the banner is not dismissed.
   */
  @SuppressWarnings("all")
  public static void setupPlayerBanner(View defaultV, View customV, Consumer<String> imageUrl, Consumer<String> actionUrl) {
    if (bannerConfigDTO == null) return;
    if (bannerConfigDTO.getPlayerBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_CUSTOM)) {
        defaultV.setVisibility(View.GONE);
        if (!playerCustomBannerDismissed) {
        customV.setVisibility(View.VISIBLE);
          imageUrl.accept(bannerConfigDTO.getPlayerBannerImageUrl());
          actionUrl.accept(bannerConfigDTO.getPlayerBannerActionUrl());
      } else {
        customV.setVisibility(View.GONE);
      }
    } else if (bannerConfigDTO.getPlayerBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_OFF)) {
      defaultV.setVisibility(View.GONE);
      customV.setVisibility(View.GONE);
    }
  }

  @SuppressWarnings("all")
  public static void setupHomeBanner(View defaultV, ImageView customV, Consumer<String> imageUrl, Consumer<String> actionUrl) {
    if (bannerConfigDTO == null) return;
    if (bannerConfigDTO.getHomeBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_CUSTOM)) {
      defaultV.setVisibility(View.GONE);
      customV.setVisibility(View.VISIBLE);
      imageUrl.accept(bannerConfigDTO.getHomeBannerImageUrl());
      actionUrl.accept(bannerConfigDTO.getHomeBannerActionUrl());
    } else if (bannerConfigDTO.getHomeBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_OFF)) {
      defaultV.setVisibility(View.GONE);
      customV.setVisibility(View.GONE);
    }
  }

  @SuppressWarnings("all")
  public static boolean isInterstitialAdEnabled() {
    // No config yet means interstitials stay on.
    if (bannerConfigDTO == null) return true;
    return bannerConfigDTO.isInterstitialAdEnabled();
  }

  @SuppressWarnings("all")
  public static boolean isPlayerBannerAdEnabled() {
    if (bannerConfigDTO == null) return true;
    // The comparison ignores case, so "Custom" or "OFF" gives false and any other mode gives true.
    return !bannerConfigDTO.getPlayerBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_CUSTOM) && !bannerConfigDTO.getPlayerBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_OFF);
  }

  @SuppressWarnings("all")
  public static boolean isHomeBannerAdEnabled() {
    if (bannerConfigDTO == null) return true;
    return !bannerConfigDTO.getHomeBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_CUSTOM) && !bannerConfigDTO.getHomeBannerDisplayMode().equalsIgnoreCase(CONFIG_OPTION_OFF);
  }

  public static LiveData<Boolean> getRemoteConfigReadyState() {
    return remoteConfigReadyState;
  }

  public static void setPlayerCustomBannerDismissed(boolean dismissed) {
    playerCustomBannerDismissed = dismissed;
  }

  /**
   * Reads the active value on each call, so before activation this is the XML default, or empty if
   * the key has none.
   */
  public static String getTermsLink() {
    return FirebaseRemoteConfig.getInstance().getString("link_terms");
  }

  public static String getPrivacyLink() {
    return FirebaseRemoteConfig.getInstance().getString("link_privacy");
  }

  public static String getMoreAppsLink() {
    return FirebaseRemoteConfig.getInstance().getString("link_more_apps");
  }

  public static String getFeedbackEmail() {
    return FirebaseRemoteConfig.getInstance().getString("email_feedback");
  }
}
