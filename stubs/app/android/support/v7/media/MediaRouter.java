// Stand-in for mediarouter-v7's MediaRouter (not served): one router per application. It keeps the
// callbacks added to it and offers one route, the Cast device stand-in running the Default Media
// Receiver (its CastDevice in the route's extras); selecting and unselecting that route tells them.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter instance;

    private final Context application;
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private final RouteInfo castRoute;
    private RouteInfo selected;

    private MediaRouter(Context application) {
        this.application = application;
        Bundle extras = new Bundle();
        new CastDevice().putInBundle(extras);
        castRoute = new RouteInfo(CastMediaControlIntent.categoryForCast("CC1AD845"), extras);
    }

    /**
     * Any thread may call this here; mediarouter requires the main thread and throws
     * IllegalStateException otherwise.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new MediaRouter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The selector and flags are ignored here, unlike mediarouter, which keeps them for each
     * callback.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Only the Cast route is listed; mediarouter also always lists the default route.
     */
    public List<RouteInfo> getRoutes() {
        return Collections.singletonList(castRoute);
    }

    public void selectRoute(RouteInfo route) {
        selected = route;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteSelected(this, route);
        }
    }

    public void unselect(int reason) {
        RouteInfo route = selected;
        selected = null;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteUnselected(this, route);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public class RouteInfo {
        private final String category;
        private final Bundle extras;

        RouteInfo(String category, Bundle extras) {
            this.category = category;
            this.extras = extras;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector.getControlCategories().contains(category);
        }

        public boolean isSelected() {
            return selected == this;
        }
    }
}
