// Stand-in for the Unity Ads SDK, which no registry serves: it keeps the placements that the app
// loads and the listeners it adds. No ad is ever ready unless a caller (a test) marks one ready
// with setReady; showing a ready ad reports its start to the listeners, and its finish once the main
// thread goes on.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    private static final List<IUnityAdsExtendedListener> listeners = new CopyOnWriteArrayList<>();
    private static final Set<String> ready = new HashSet<>();
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = gameId != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    /**
     * Empty, so loading never asks for an ad as the real SDK's load does; only setReady makes a
     * placement ready.
     */
    public static void load(String placementId) {
    }

    public static boolean isReady(String placementId) {
        return initialized && ready.contains(placementId);
    }

    /** Test hook: makes an ad ready for the placement, as a fill from the ad network would. */
    public static void setReady(String placementId, boolean isReady) {
        if (isReady) {
            ready.add(placementId);
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsReady(placementId);
        } else {
            ready.remove(placementId);
        }
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        ready.remove(placementId);
        for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsStart(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every shown ad finishes as COMPLETED; the real SDK also reports SKIPPED and ERROR.
            for (IUnityAdsExtendedListener l : listeners) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }

    /** Test hook: forgets listeners and ready placements between runs. */
    public static void reset() {
        listeners.clear();
        ready.clear();
        initialized = false;
    }
}
