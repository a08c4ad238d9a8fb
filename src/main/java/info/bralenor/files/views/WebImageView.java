/*
 * A ViewSwitcher with two children. The first is a centred column holding an indeterminate
 * progress bar, a caption and a status line; the second is a full-size ImageView. load records the
 * source, shows its file name in the caption and hands the view to an ImageDownloadTask with the
 * wanted bitmap size. showError hides the spinner and sets the status text, while clear recycles
 * the shown bitmap and removes both children. The public methods are synchronized on the view, and
 * the caption and image are reached through weak references.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import info.bralenor.files.utils.ImageDownloadTask;
import info.bralenor.files.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebImageView extends ViewSwitcher {
  private static final String TAG = "WebImageView";

  /**
   * Raw weak reference to the ImageView child, so callers must cast get() to ImageView.
   */
  public WeakReference imageRef = null;
  public WeakReference captionRef = null;
  private ProgressBar progressBar = null;
  private TextView statusText = null;
  private Context context = null;
  private LinearLayout container = null;
  private String currentSource = null;
  /**
   * Caller-supplied list that is stored and returned as is; no method here reads it.
   */
  private ArrayList items = null;

  public WebImageView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public WebImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  private void init() {
    this.progressBar = new ProgressBar(this.context);
    this.progressBar.setIndeterminate(true);
    this.container = new LinearLayout(this.context);
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.container.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.container.setLayoutParams(layoutParams);

    // create caption and status TextViews
    TextView caption = new TextView(this.context);
    caption.setText("");
    this.statusText = new TextView(this.context);
    this.statusText.setText("");

    // put progress bar on center of container
    android.widget.FrameLayout.LayoutParams layoutParams1 = new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams1.gravity = Gravity.CENTER;
    this.container.addView(this.progressBar, layoutParams1);

    // put caption on center of container
    android.widget.FrameLayout.LayoutParams layoutParams2 = new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams2.gravity = Gravity.CENTER;
    this.container.addView(caption, layoutParams2);

    // put statusText on center of container
    this.container.addView(this.statusText, layoutParams2);

    this.captionRef = new WeakReference(caption);

    // add container to switcher
    this.addView(this.container);

    // create imageview, put in switcher
    ImageView iv = new ImageView(this.context);
    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    this.imageRef = new WeakReference(iv);
    // The container was added first, so the switcher shows the progress column until it is
    // switched to this ImageView, child 1.
    this.addView(iv);
  }

  public synchronized void showError() {
    // hide the progress bar and show the error status
    if (this.progressBar != null) {
      // The progress bar is null after clear().
      this.progressBar.setVisibility(View.GONE);
    }
    // statusText is kept even after clear, so this still works then.
    this.statusText.setText("Error viewing file!");
  }

  public synchronized void setItems(ArrayList items) {
    this.items = items;
  }

  public synchronized ArrayList getItems() {
    return this.items;
  }

  public synchronized void clear() {
    // recycle the shown bitmap and drop the child views
    ImageView iv = (ImageView)this.imageRef.get();
    if (null != iv) {
      BitmapDrawable draw = (BitmapDrawable)iv.getDrawable();
      if ((draw != null) && (draw.getBitmap() != null)) {
        // Recycling frees the pixel memory at once. The image is then detached so a recycled
        // bitmap is never drawn.
        draw.getBitmap().recycle();
      }
      iv.setImageBitmap(null);
      // Removes the container and the ImageView but keeps the weak references and statusText.
      this.removeAllViews();
      this.progressBar = null;
    }
  }

  public synchronized String getCurrentSource() {
    return this.currentSource;
  }

  /**
   * Sources beginning with "http" go through the URL file-name parser and all others through the
   * path parser; either way the caption shows the file name.
   */
  public synchronized void load(String url, int loadBitmapWidth, int loadBitmapHeight) {
    this.currentSource = url;
    ((TextView)this.captionRef.get()).setText(url.startsWith("http") ? StringUtil.getFileNameFromUrl(url) : StringUtil.getFileNameFromPath(url));
    this.statusText.setText("");
    // The task gets this view and the requested bitmap width and height, then runs with the source
    // as its only argument.
    ImageDownloadTask targetTask = new ImageDownloadTask(this, loadBitmapWidth, loadBitmapHeight);
    targetTask.execute(new String[] { url });
  }
}
