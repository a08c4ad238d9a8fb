package info.bralenor.files.views;

/**
 * @see PullToSearchListView#setListener(PullStateListener)
 */
public interface PullStateListener {
  /**
   * Callback when state changed.
   * 
   * @param currentState
   *          : Current state, values in
   *          [PullToSearchListView.STATE_IDLE, PullToSearchListView.STATE_PULLING,
   *          PullToSearchListView.STATE_READY, PullToSearchListView.STATE_SEARCHING]
   */
  public void onStateChanged(PullToSearchListView view, int currentState);
}
