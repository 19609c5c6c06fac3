package com.google.guava.utility;

import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdListener;
import com.google.guava.model.config.AdSetting;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.Unity;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.Random;

public class AdManager {

    private int adType = 0;
    private androidx.appcompat.app.AppCompatActivity activity;
    private com.google.android.gms.ads.AdRequest adRequest;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private ArrayList<com.google.android.gms.ads.AdView> admobBanners = new ArrayList<>();
    private InterstitialAd facebookInterstitial;
    private ArrayList<AdView> facebookBanners = new ArrayList<>();
    private AdsConfig adsConfig;
    private AdSetting adSetting;
    /** The caller's next step while a Unity interstitial is showing; run when it ends. */
    private AdCallback unityCallback;

    public AdManager(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
        PreferenceStore store = new PreferenceStore(activity);
        adsConfig = store.getAdsConfig();
        adSetting = adsConfig.adSetting;
        if (adsConfig.showAd) {
            if (adSetting.randomAd == 1) {
                setAdType(randomInRange(0, 1));
            } else {
                adType = adSetting.usedAd;
            }
            initAds();
        } else {
            // no ads: type 3, so the players start without waiting for one
            adType = 3;
        }
        if (adType == 2) {
            UnityAds.addListener(new IUnityAdsExtendedListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                    runUnityCallback();
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    runUnityCallback();
                }

                @Override
                public void onUnityAdsClick(String placementId) {
                }

                @Override
                public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
                }
            });
        }
    }

    private void runUnityCallback() {
        AdCallback callback = unityCallback;
        unityCallback = null;
        if (callback != null) {
            callback.onClosed();
        }
    }

    private void setAdType(int type) {
        adType = type;
    }

    private void addFacebookBanner(RelativeLayout container, AdSize size) {
        AdView fbAd = new AdView(activity, adsConfig.facebook.bannerId, size);
        container.addView(fbAd);
        fbAd.loadAd();
        facebookBanners.add(fbAd);
    }

    private void loadAdmobInterstitial() {
        if (admobInterstitial != null) {
            if (!admobInterstitial.isLoaded()) {
                admobInterstitial.loadAd(adRequest);
            }
        } else {
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
            admobInterstitial.setAdUnitId(adsConfig.admob.interstitialId);
            admobInterstitial.loadAd(adRequest);
        }
    }

    private void loadFacebookInterstitial() {
        if (facebookInterstitial != null) {
            if (!facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.loadAd();
            }
        } else {
            createFacebookInterstitial();
            facebookInterstitial.loadAd();
        }
    }

    private void initAdmob() {
        com.google.android.gms.ads.MobileAds.initialize(activity);
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    private void initAds() {
        switch (adType) {
            case 0:
                initAdmob();
                break;
            case 1:
                createFacebookInterstitial();
                break;
        }
    }

    private void createFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(activity, adsConfig.facebook.interstitialId);
    }

    public boolean usesUnityAds() {
        return adType == 2;
    }

    void resumeBanners() {
        if (admobBanners.size() > 0) {
            for (int i = 0; i < admobBanners.size(); i++) {
                com.google.android.gms.ads.AdView adView = admobBanners.get(i);
                if (adView != null) {
                    adView.resume();
                }
            }
        }
    }

    void pauseBanners() {
        if (admobBanners.size() > 0) {
            for (int i = 0; i < admobBanners.size(); i++) {
                com.google.android.gms.ads.AdView adView = admobBanners.get(i);
                if (adView != null) {
                    adView.pause();
                }
            }
        }
    }

    public boolean isRandomSelected() {
        return randomInRange(adSetting.randomStart, adSetting.randomFinish) == adSetting.randomSelected;
    }

    public void loadInterstitial() {
        if (Boolean.TRUE.equals(adsConfig.showAd)) {
            switch (adType) {
                case 0:
                    loadAdmobInterstitial();
                    break;
                case 1:
                    loadFacebookInterstitial();
                    break;
            }
        }
    }

    public com.google.android.gms.ads.reward.RewardedVideoAd getRewardedAd() {
        if (Boolean.TRUE.equals(adsConfig.showAd) && adRequest != null) {
            return com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(activity);
        }
        return null;
    }

    public RewardedVideoAd getFacebookRewardedVideo() {
        if (Boolean.TRUE.equals(adsConfig.showAd)) {
            return new RewardedVideoAd(activity, adsConfig.facebook.videoId);
        } else {
            return null;
        }
    }

    public Unity getUnityConfig() {
        return adsConfig.unity;
    }

    public void showBanner(RelativeLayout container) {
        try {
            if (Boolean.TRUE.equals(adsConfig.showAd)) {
                if (null != container && container.getChildCount() == 0) {
                    switch (adType) {
                        case 0:
                            addAdmobBanner(container, com.google.android.gms.ads.AdSize.BANNER);
                            break;
                        case 1:
                            addFacebookBanner(container, AdSize.BANNER_HEIGHT_50);
                            break;
                        case 2:
                        case 3:
                            container.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    public void showMediumBanner(RelativeLayout container) {
        try {
            if (Boolean.TRUE.equals(adsConfig.showAd)) {
                if (null != container && container.getChildCount() == 0) {
                    switch (adType) {
                        case 0:
                            addAdmobBanner(container, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                            break;
                        case 1:
                            addFacebookBanner(container, AdSize.RECTANGLE_HEIGHT_250);
                            break;
                        case 2:
                        case 3:
                            container.setVisibility(View.GONE);
                            break;
                    }
                }
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    void destroyAds() {
        if (admobBanners.size() > 0) {
            for (int i = 0; i < admobBanners.size(); i++) {
                com.google.android.gms.ads.AdView adView = admobBanners.get(i);
                if (adView != null) {
                    adView.destroy();
                }
            }
            admobBanners.clear();
        }
        for (int i = 0; i < facebookBanners.size(); i++) {
            AdView adView = facebookBanners.get(i);
            if (adView != null) {
                adView.destroy();
            }
        }
        facebookBanners.clear();
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    private void addAdmobBanner(RelativeLayout container, com.google.android.gms.ads.AdSize size) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdUnitId(adsConfig.admob.bannerId);
        adView.setAdSize(size);
        adView.loadAd(adRequest);
        container.addView(adView);
        admobBanners.add(adView);
    }

    private boolean showFacebookInterstitial(AdCallback callback) {
        if (facebookInterstitial != null) {
            if (facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                return facebookInterstitial.show();
            } else {
                loadFacebookInterstitial();
            }
        } else {
            loadFacebookInterstitial();
        }
        return false;
    }

    public void showInterstitial(boolean ready, AdCallback callback) {
        if (Boolean.TRUE.equals(adsConfig.showAd)) {
            // ad type 2 keeps the caller's value
            if (adType != 2) {
                if (randomInRange(adSetting.randomStart, adSetting.randomFinish) == adSetting.randomSelected) {
                    switch (adType) {
                        case 0:
                            ready = showAdmobInterstitial(callback);
                            break;
                        case 1:
                            ready = showFacebookInterstitial(callback);
                            break;
                        default:
                            ready = false;
                            break;
                    }
                } else {
                    ready = false;
                }
            }
        } else {
            ready = false;
        }
        if (!ready && callback != null) {
            callback.onClosed();
        } else if (ready && adType == 2) {
            // the caller has shown a Unity ad: its next step waits for the ad to end
            unityCallback = callback;
        }
    }

    public boolean tryShowInterstitial(boolean ready) {
        if (Boolean.TRUE.equals(adsConfig.showAd)) {
            if (randomInRange(adSetting.randomStart, adSetting.randomFinish) == adSetting.randomSelected) {
                switch (adType) {
                    case 0:
                        ready = showAdmobInterstitial(null);
                        break;
                    case 1:
                        ready = showFacebookInterstitial(null);
                        break;
                    case 2:
                        // keep the caller's value
                        break;
                    default:
                        ready = false;
                        break;
                }
            } else {
                ready = false;
            }
        } else {
            ready = false;
        }
        return ready;
    }

    private boolean showAdmobInterstitial(AdCallback callback) {
        if (admobInterstitial != null) {
            if (admobInterstitial.isLoaded()) {
                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
                admobInterstitial.show();
                admobInterstitial.loadAd(adRequest);
                return true;
            } else {
                loadAdmobInterstitial();
            }
        } else {
            loadAdmobInterstitial();
        }
        return false;
    }

    public void loadRewardedVideo(com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(adsConfig.admob.videoId, adRequest);
        }
    }

    public int getAdType() {
        return adType;
    }

    private int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public interface AdCallback {
        void onClosed();
    }
}
