// Stand-in for AdMob's rewarded video service, which cannot answer here (no Play services, no
// network): a Robolectric shadow of MobileAds whose rewarded video ad never has a fill. Loading
// reports "no fill" to the ad's listener on the main thread a second later, as the service does
// after asking its server; nothing is ever shown. Registered in robolectric.properties.
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(MobileAds.class)
public class StandInAdMob {

    @Implementation
    protected static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAdListener[] listener = new RewardedVideoAdListener[1];
        return (RewardedVideoAd) Proxy.newProxyInstance(RewardedVideoAd.class.getClassLoader(), new Class<?>[]{RewardedVideoAd.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "setRewardedVideoAdListener":
                            listener[0] = (RewardedVideoAdListener) args[0];
                            return null;
                        case "getRewardedVideoAdListener":
                            return listener[0];
                        case "loadAd":
                            // Every load fails with ERROR_CODE_NO_FILL a second later, whatever ad
                            // unit or request is passed; the real service can fill and then
                            // reports onRewardedVideoAdLoaded.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (listener[0] != null) listener[0].onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                            }, 1000);
                            return null;
                        case "isLoaded":
                            return false;
                        case "toString":
                            return "StandInRewardedVideoAd";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        // Other methods, show among them, do nothing and return null.
                        default:
                            return null;
                    }
                });
    }
}
