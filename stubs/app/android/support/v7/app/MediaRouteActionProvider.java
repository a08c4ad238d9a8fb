// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served): the Cast button of the
// action bar. Pressed, it selects the first route that matches its selector or, with one selected,
// unselects it (the real button asks in a dialog).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

public class MediaRouteActionProvider extends ActionProvider implements View.OnClickListener {
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    /**
     * A null selector is kept here; the real provider throws IllegalArgumentException for it.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public View onCreateActionView() {
        // A plain Button, where the real provider returns a MediaRouteButton.
        Button button = new Button(getContext());
        button.setText("Cast");
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        MediaRouter router = MediaRouter.getInstance(getContext());
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.isSelected()) {
                router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                return;
            }
        }
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (route.matchesSelector(selector)) {
                router.selectRoute(route);
                return;
            }
        }
    }
}
