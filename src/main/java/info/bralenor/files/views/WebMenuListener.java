/*
 * Receives a resolved link URL, and a chosen menu item with its URL.
 */
package info.bralenor.files.views;

import android.view.MenuItem;

public interface WebMenuListener {
  public void onLinkSelected(String url);
  public void onMenuItemSelected(String url, MenuItem item);
}
