// Stand-in for a Cast device and the Play services behind the Cast framework, neither of which
// Robolectric has: Robolectric shadows of the framework's CastContext, SessionManager,
// CastSession, RemoteMediaClient and CastButtonFactory, backed by one pretend receiver that a
// test can connect. The receiver keeps the item loaded on it, plays, pauses, seeks and stops,
// and reports its state to the registered callbacks. Registered in robolectric.properties.
package standin;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

public final class StandInCast {
    /** The pretend receiver. */
    public static boolean connected;
    public static MediaQueueItem loaded;
    public static long position;
    public static int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private static final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private static final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    private static CastContext context;
    private static SessionManager sessionManager;
    private static CastSession session;
    private static RemoteMediaClient client;

    private StandInCast() {
    }

    public static void reset() {
        connected = false;
        loaded = null;
        position = 0;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        listeners.clear();
        callbacks.clear();
        context = null;
        sessionManager = null;
        session = null;
        client = null;
    }

    /** A receiver connects: the session starts and the app's listeners hear of it. */
    public static void connect() {
        connected = true;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // Only onSessionStarted is called, without the onSessionStarting the real framework
            // sends first, and no end of a session is ever reported.
            listener.onSessionStarted(session(), "stand-in-session");
        }
    }

    private static CastSession session() {
        if (session == null) {
            session = Shadow.newInstance(CastSession.class, new Class<?>[]{Context.class, String.class, String.class, CastOptions.class,
                    com.google.android.gms.internal.cast.zzq.class, com.google.android.gms.cast.framework.media.internal.zzk.class},
                    new Object[]{null, null, null, null, null, null});
        }
        return session;
    }

    private static void changed(int state) {
        playerState = state;
        for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
    }

    @Implements(CastContext.class)
    public static class ContextShadow {
        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<?> providers) {
        }

        @Implementation
        protected static CastContext getSharedInstance(Context ignored) {
            if (context == null) {
                context = Shadow.newInstance(CastContext.class, new Class<?>[]{Context.class, CastOptions.class, List.class}, new Object[]{null, null, null});
            }
            return context;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            if (sessionManager == null) {
                sessionManager = Shadow.newInstance(SessionManager.class, new Class<?>[]{com.google.android.gms.cast.framework.zzt.class, Context.class}, new Object[]{null, null});
            }
            return sessionManager;
        }

        @Implementation
        protected int getCastState() {
            return connected ? 4 : 1;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            return MediaRouteSelector.EMPTY;
        }
    }

    @Implements(SessionManager.class)
    public static class SessionManagerShadow {
        @Implementation
        protected void __constructor__(com.google.android.gms.cast.framework.zzt unused, Context context) {
        }

        @Implementation
        protected CastSession getCurrentCastSession() {
            return connected ? session() : null;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            listeners.remove(listener);
        }
    }

    @Implements(Session.class)
    public static class BaseSessionShadow {
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
        }
    }

    @Implements(CastSession.class)
    public static class SessionShadow extends BaseSessionShadow {
        @Implementation
        protected void __constructor__(Context context, String a, String b, CastOptions options,
                                       com.google.android.gms.internal.cast.zzq c, com.google.android.gms.cast.framework.media.internal.zzk d) {
        }

        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            if (client == null) {
                client = Shadow.newInstance(RemoteMediaClient.class, new Class<?>[]{com.google.android.gms.cast.internal.zzah.class}, new Object[]{null});
            }
            return client;
        }
    }

    @Implements(RemoteMediaClient.class)
    public static class ClientShadow {
        @Implementation
        protected void __constructor__(com.google.android.gms.cast.internal.zzah unused) {
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> queueLoad(MediaQueueItem[] items, int start, int repeat, long at, JSONObject data) {
            loaded = items[start];
            position = at;
            changed(MediaStatus.PLAYER_STATE_PLAYING);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> play() {
            changed(MediaStatus.PLAYER_STATE_PLAYING);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> pause() {
            changed(MediaStatus.PLAYER_STATE_PAUSED);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> seek(long at) {
            position = at;
            changed(playerState);
            return null;
        }

        @Implementation
        protected PendingResult<RemoteMediaClient.MediaChannelResult> stop() {
            changed(MediaStatus.PLAYER_STATE_IDLE);
            return null;
        }

        @Implementation
        protected long getApproximateStreamPosition() {
            return position;
        }

        @Implementation
        protected long getStreamDuration() {
            return 1000;
        }

        @Implementation
        protected int getPlayerState() {
            return playerState;
        }

        @Implementation
        protected int getIdleReason() {
            return MediaStatus.IDLE_REASON_NONE;
        }

        @Implementation
        protected void registerCallback(RemoteMediaClient.Callback callback) {
            callbacks.add(callback);
        }

        @Implementation
        protected void unregisterCallback(RemoteMediaClient.Callback callback) {
            callbacks.remove(callback);
        }
    }

    @Implements(CastButtonFactory.class)
    public static class ButtonShadow {
        @Implementation
        protected static MenuItem setUpMediaRouteButton(Context context, Menu menu, int id) {
            MenuItem item = menu.findItem(id);
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(MediaRouteSelector.EMPTY);
            return item;
        }
    }
}
