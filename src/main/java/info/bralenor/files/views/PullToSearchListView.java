package info.bralenor.files.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-search ListView that wraps a ListView.
 */
public class PullToSearchListView extends LinearLayout {
  // These are the different states of the header view.
  public static final int STATE_IDLE = 0;
  /**
   * These values are passed to PullStateListener.onStateChanged.
   */
  public static final int STATE_PULLING = 1;
  public static final int STATE_READY = 2;
  public static final int STATE_SEARCHING = 3;

  // Current state.
  private int state;
  /**
   * Y of the previous event; dispatchTouchEvent compares it with the current Y to find the
   * direction of movement.
   */
  private float lastY;
  /**
   * Y of the last ACTION_DOWN; every pull distance is measured from it.
   */
  private int downY;

  // The holder of header view.
  private LinearLayout headerContainer;

  // Max height of header view.
  private int maxHeaderHeight = 60;

  private boolean allowScroll = true;
  private int currentHeaderHeight = maxHeaderHeight;

  // Header view. We host a default view if none supplied.
  private View headerView;

  private ListView listView;
  private PullStateListener listener;

  public PullToSearchListView(Context context) {
    super(context);
    init(context);
  }

  public PullToSearchListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PullToSearchListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    state = STATE_IDLE;
    // Converts 60 dp to pixels; for example, density 2.0 gives 120 px. The unscaled 60 in
    // currentHeaderHeight is replaced by setHeaderHeight(1) below.
    maxHeaderHeight *= context.getResources().getDisplayMetrics().density;

    setVerticalFadingEdgeEnabled(false);
    setVerticalScrollBarEnabled(false);
    setOrientation(LinearLayout.VERTICAL);

    headerContainer = new LinearLayout(context);
    addView(headerContainer);

    // A height of 1 marks the collapsed header; setHeaderHeight gives it 1x1 params.
    setHeaderHeight(1);

    TextView defaultHeaderView = new TextView(context);
    defaultHeaderView.setText("Default refresh header.");
    setHeaderView(defaultHeaderView);

    // Default list; setListView swaps it for the caller's list.
    setListView(new ListView(context));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean isLift = true;

    // Remember the previous Y to detect the move direction.
    float prevY = lastY;
    lastY = ev.getY();

    // While searching, no pull handling takes place until reset() or another setState leaves
    // STATE_SEARCHING.
    if (state == STATE_SEARCHING) {
      // 搜索动作执行过程中，不处理事件.
      return super.dispatchTouchEvent(ev);
    }

    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      downY = (int) ev.getY();
      allowScroll = true;
      isLift = super.dispatchTouchEvent(ev);
      break;
    case MotionEvent.ACTION_MOVE:
      // The list is scrolled away from its top, either by position or by pixel offset. A pull can
      // start only when it is exactly at the top.
      if (listView.getFirstVisiblePosition() != 0 || (listView.getChildCount() > 0 && listView.getChildAt(0).getTop() != 0)) {
        // 当前列表不能上下滚动的情况下，才可以下拉刷新.
        // 你滚动了列表，所有点击事件都需要传递给listview
        if (allowScroll) {
          isLift = super.dispatchTouchEvent(ev);
        } else {
          isLift = super.dispatchTouchEvent(ev);
        }
        break;
        
      } else {
        // Pass the event on unless the finger moved down or a pull is in progress.
        if (!((lastY - prevY) > 5) && state != STATE_PULLING && state != STATE_READY) {
          allowScroll = true;
          isLift = super.dispatchTouchEvent(ev);
          break;
        }

        // Moves during a pull are not dispatched to the list, so it does not scroll; isLift stays
        // true.
        allowScroll = false;
        handleMove(ev);
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Releasing in READY starts the search; any other state collapses the header.
      if (state == STATE_READY) {
        startSearch();
      } else {
        setState(STATE_IDLE);
      }
      
      // 刷新状态不能滚动.
      if (allowScroll) {
        // 列表可以滚动才任由事件传递，否则不能响应.
        isLift = super.dispatchTouchEvent(ev);
      }
      break;
    default:
      isLift = super.dispatchTouchEvent(ev);
      break;
      
    }

    return isLift;
  }

  private void handleMove(MotionEvent ev) {
    int historySize = ev.getHistorySize();

    // When batched samples exist, only the historical ones are applied and the current sample is
    // skipped.
    if (historySize > 0) {
      for (int i = 0; i < historySize; i++) {
        // Negative when the finger is above the down point; onPullDistance then ends the pull.
        onPullDistance((int) ev.getHistoricalY(i) - downY);
      }
    } else {
      onPullDistance((int) ev.getY() - downY);
    }
  }

  private void onPullDistance(int dist) {
    if (dist > 0) {
      // The branch is picked from this sample's distance, so the state follows the finger.
      if (maxHeaderHeight / 4 <= dist && dist < maxHeaderHeight) {
        // Header pulled at least a quarter of its max height.
        setHeaderHeight(dist);
        setState(STATE_PULLING);
      } else if (dist >= maxHeaderHeight) {
        if (dist > maxHeaderHeight) {
          // Past the max header height, damp the rest of the pulling distance.
          dist = maxHeaderHeight + (int) ((dist - maxHeaderHeight) * maxHeaderHeight * 1.0f / dist);
        }

        setHeaderHeight(dist);
        setState(STATE_READY);
      } else {
        // Less than one fourth; a pull brought back from ready is no longer ready.
        setHeaderHeight(dist);
        if (state == STATE_READY) {
          setState(STATE_PULLING);
        }
      }
    } else {
      // The finger is back above where it went down: the pull is given up.
      setState(STATE_IDLE);
    }
  }

  private void setHeaderHeight(int height) {
    // Skips a layout request when the height is unchanged.
    if (currentHeaderHeight == height)
      return;

    if (height == 1) {
      headerContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
    } else {
      headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
    }

    currentHeaderHeight = height;
  }

  /**
   * Only IDLE and SEARCHING set the height; PULLING and READY follow the finger. The listener is
   * notified even when the state is unchanged.
   */
  private void setState(int newState) {
    switch (newState) {
    case STATE_IDLE:
      setHeaderHeight(1);
      break;
    case STATE_SEARCHING:
      // fill the header.
      setHeaderHeight(maxHeaderHeight);
      break;
    }

    this.state = newState;
    notifyListener();
  }

  public void setListView(ListView listview) {
    if (this.listView != null) {
      removeView(this.listView);
    }

    this.listView = listview;
    // addView throws for a child that already has a parent, so the list is detached first.
    if (this.listView.getParent() != null) {
      ((ViewGroup) this.listView.getParent()).removeView(this.listView);
    }

    this.listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    addView(this.listView);
  }

  public ListView getListView() {
    return listView;
  }

  public void setHeaderView(View view) {
    if (headerView != null) {
      headerContainer.removeView(headerView);
    }

    // The old header is already removed, so a null argument leaves the container empty and then
    // throws.
    if (view == null) {
      throw new RuntimeException("Please supply a non-null header container.");
    }

    headerContainer.addView(view, 0);
    headerView = view;
  }

  /**
   * Pulling stays disabled until reset() is called.
   */
  public void startSearch() {
    setState(STATE_SEARCHING);
  }

  public void reset() {
    setState(STATE_IDLE);
  }

  private void notifyListener() {
    if (listener != null) {
      listener.onStateChanged(this, state);
    }
  }

  public void setListener(PullStateListener l) {
    this.listener = l;
  }
}
