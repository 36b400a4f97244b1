/*
 * Holds the banner settings for three placements, list, player and home, each as a display mode,
 * an image URL and an action URL, plus one flag for interstitial ads, and exposes them only
 * through getters.
 */
package com.evvano.lullabies.core;

/**
 * The banner config that Gson reads from the "banner_config_json" remote config value. A display
 * mode is "default", "custom" or "off".
 */
public class BannerConfigDTO {
    /**
     * Gson builds the object through the implicit no-arg constructor, so a mode missing from the
     * JSON keeps this "default" value.
     */
    private String listBannerDisplayMode = "default";
    /**
     * The URL fields have no initializer and stay null when the JSON omits them.
     */
    private String listBannerImageUrl;
    private String listBannerActionUrl;
    private String playerBannerDisplayMode = "default";
    private String playerBannerImageUrl;
    private String playerBannerActionUrl;
    private String homeBannerDisplayMode = "default";
    private String homeBannerImageUrl;
    private String homeBannerActionUrl;
    /**
     * Interstitial ads stay on unless the JSON sets this to false.
     */
    private boolean interstitialAdEnabled = true;

    public String getListBannerDisplayMode() {
        return listBannerDisplayMode;
    }

    public String getListBannerImageUrl() {
        return listBannerImageUrl;
    }

    public String getListBannerActionUrl() {
        return listBannerActionUrl;
    }

    public String getPlayerBannerDisplayMode() {
        return playerBannerDisplayMode;
    }

    public String getPlayerBannerImageUrl() {
        return playerBannerImageUrl;
    }

    public String getPlayerBannerActionUrl() {
        return playerBannerActionUrl;
    }

    public String getHomeBannerDisplayMode() {
        return homeBannerDisplayMode;
    }

    public String getHomeBannerImageUrl() {
        return homeBannerImageUrl;
    }

    public String getHomeBannerActionUrl() {
        return homeBannerActionUrl;
    }

    public boolean isInterstitialAdEnabled() {
        return interstitialAdEnabled;
    }
}
