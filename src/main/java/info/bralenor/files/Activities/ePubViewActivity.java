/*
 * Shows an ePub book in a WebView one spine entry at a time. A local path is parsed with
 * EpubParser in onStart; a URL beginning with http is first downloaded through DavClient to a temp
 * file, whose path onCommandResult hands to the parser. The parser calls process with the manifest
 * and extract directory, which restores the saved reading position or opens the first spine entry.
 * Each page load injects theme and MathML stylesheets, the body font size and a CSS helper script,
 * then saves position, theme and size under a key derived from url.
 */
package info.bralenor.files.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FileNode;
import info.bralenor.files.models.ePubTOCSection;
import info.bralenor.files.utils.EpubLoadListener;
import info.bralenor.files.utils.EpubParser;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.CustomWebView;
import info.bralenor.files.views.WebMenuListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
* Displays an ePub document using WebView. Can download a remote URL in the background or a local
* file.
*/

public class ePubViewActivity extends AppCompatActivity implements CommandCallback, EpubLoadListener, WebMenuListener {
	/**
	 * Request code for ePubTOCViewActivity; onActivityResult acts on the chosen section only when
	 * this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_TOC = 1;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = ePubViewActivity.class.getSimpleName();
	CustomWebView webView = null;
	FileNode book = null;
	private EpubParser loader = null;
	/**
	 * Position in book.getChildren(), the spine list of manifest ids; loadCurrentPage maps it
	 * through book.getAttributes() to a file under extractDir.
	 */
	private int currentIndex = 0;
	private String extractDir = null;
	/**
	 * Body font size in percent, read from and saved to "ebookTextSize"; the toolbar changes it in
	 * steps of 20 and its own steps never go below 40 or above 200.
	 */
	private int textSize = 100;
	/**
	 * The "url" extra, a local path or an http URL; its hash keys the saved reading location, and
	 * the http prefix decides between download and direct parsing.
	 */
	String url;
	private Button smallerButton;
	private Button largerButton;
	/**
	 * Absolute path of the page on screen, possibly with a #fragment; stays null until a page
	 * loads or process resolves a saved location.
	 */
	String currentPath = null;
	Handler handler = new Handler();
	ProgressDialog progressDialog = null;
	private DavClient commandRunner = DavClient.getInstance();
	private RequestData downloadRequest = new RequestData();
	private Boolean nightStyle = false;
	private LinearLayout rootLayout = null;
	/**
	 * Location read from preferences in the form savePreferences stores; an empty string means
	 * nothing was saved, and process then ignores it.
	 */
	private String savedLocation = null;
	private String downloadedFile = null; // the temp download, deleted once unpacked

	@Override
	public void onCommandProgress(String command, Object data) {
	}

	@Override
	public void onCommandFinished(String command, Object data) {
	}

	@Override
	public void onCommandError(String command, int code, Object data) {
		// Skipped while finishing, since the dialog would need a live window. data must be a
		// String; process passes a fixed message with a null command.
		if (!isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();

			dialog.setTitle(getString(R.string.title_error));
			dialog.setMessage((String)data);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new EPubDismissListener(this));

			dialog.show();
		}
	}

	@Override
	public void onCommandResult(String command, Object data) {
		// The downloaded file's path arrives as the data of the download command.
		if (command.equals("kDAVDownloadResourceCommand"))
			{
					String filename = (String)data;
					if (filename != null) {
						progressDialog.show();
						// Only an existing file is parsed.
						if (new File(filename).exists()) {
							downloadedFile = filename;
							loader = new EpubParser();
							loader.setListener(this);
							loader.loadEpubAsync(this, filename, true);
						}
					}
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls come first.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		setContentView(R.layout.epub_view);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		webView = (CustomWebView) findViewById(R.id.WebView);
		smallerButton = (Button) findViewById(R.id.tool_smaller);
		largerButton = (Button) findViewById(R.id.tool_larger);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it while the book is parsed or a page loads.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.msg_please_wait));
    	      
		webView.setActivity(this);

		webView.setMenuListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
		}

		// Provisional title from the file name of url; process replaces it with the book's name
		// once parsed.
		setTitle(StringUtil.getFileNameFromPath(url));

		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(false);
		settings.setLoadsImagesAutomatically(true);
		// JavaScript is needed for addNewCSSRule, which applyTextSize calls, and for the
		// "jsManager" bridge (API 17 and later). On older releases it stays off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setJavaScriptEnabled(true);
		}

		// File access lets the WebView load extracted pages and their images from disk; turning
		// off universal and file-URL access keeps scripts in those pages from reading other files.
		settings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}

		settings.setBuiltInZoomControls(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setLoadWithOverviewMode(true);
		}

		webView.getSettings().setUseWideViewPort(false);

		try {
			// Looked up by reflection because only some WebView classes have it. getMethod throws
			// NoSuchMethodException rather than returning null, so on other classes the catch runs
			// and the layout algorithm is left as it was.
			Method setIsCacheDrawBitmapMethod = webView.getClass().getMethod("setIsCacheDrawBitmap", new Class[] { boolean.class });
			if (setIsCacheDrawBitmapMethod != null)
			{
				setIsCacheDrawBitmapMethod.invoke(webView, false);
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		}
		catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ee) { }

		// Page scripts reach the bridge under the name "jsManager". Before API 17 a bridge exposes
		// every public method (reflection included) to the book's scripts, so it is added from 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new EPubTitleBridge(this), "jsManager");
		}
		webView.setWebChromeClient(new EPubChromeClient(this));  
		webView.setWebViewClient(new EPubViewClient(this, this));
	}

	@Override
	protected void onDestroy() {
		webView.getSettings().setSupportZoom(false);
		webView.setVisibility(View.GONE);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		WebDAVNavApp.activityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.activityPaused();
	}

	@Override
	protected void onStop() {
		// The extracted files are removed when the viewer finishes (the TOC screen also stops it).
		if (isFinishing()) EpubParser.clearExtractedEpubs();
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read on every onStart, so position, theme and size are refreshed each time the activity
		// returns to the foreground.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		if (url != null) {
			savedLocation = settings.getString(StringUtil.hash(url), "");
		}

		nightStyle = settings.getBoolean("ebookNightStyle", false);
		textSize = settings.getInt("ebookTextSize", 100);
		
		// Once parsing starts, loader is non-null, so a later onStart, such as on return from the
		// TOC screen, does not open the book again. Because this is a prefix test, an https URL
		// also counts as remote.
		if (loader == null && url != null && !url.startsWith("http")) {

			progressDialog.show();

			loader = new EpubParser();
			loader.setListener(this);
            loader.loadEpubAsync(this, url, false);
		} else if (loader == null && url != null && url.startsWith("http")) {
			downloadAndOpen(url);
		}
	}

	/**
	 * If the temp file cannot be created, the error is only printed and no download starts.
	 */
	private void downloadAndOpen(String source) {
        try {
            // The download goes to a temporary file, and the path comes back in
            // onCommandResult.
            File tempFile = File.createTempFile("BralenorFiles",".tmp");
            RequestData requestData = new RequestData();
            requestData.setSource(source);
            requestData.setTarget(tempFile.getAbsolutePath());
            commandRunner.execute("kDAVDownloadResourceCommand", requestData, this, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Asks before leaving the book for url: url fills the msg_confirm_open_url format, OK hands
	 * url to EPubOpenInBrowserListener, and Cancel only closes the dialog.
	 */
	final void confirmOpenUrl(final String url) {
		String message = String.format(getString(R.string.msg_confirm_open_url), url);
		AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();

		dialog.setTitle(getString(R.string.title_confirmation));
		dialog.setMessage(message);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new EPubOpenInBrowserListener(this, url));

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new EPubDismissListener(this));

		dialog.show();
	}

	@Override
	public void onLinkSelected(String url) {
	}
	
	@Override
	public void onMenuItemSelected(String url, MenuItem item) {
	}
	
	public void setBook(FileNode book) {
		this.book = book;
	}

	final void loadPage(String url) {
		if (url.startsWith("file:")) {
			url = url.replace("file:///", "/").replace("file:/", "/");
		}
		progressDialog.show();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Made fully transparent while the new page loads; setAlpha exists only from API 11.
			webView.setAlpha(0f);
		}		
		File file = new File(url);
		File folder = null;
		
		try {
			// The spine lookup uses the path without its fragment, so /x/c.html#s2 is looked up as
			// /x/c.html.
			currentIndex = loader.getSpineIndex(StringUtil.stripFragment(url));
			
			// currentPath keeps any fragment (EPubViewClient scrolls to it). The file read below
			// uses the path with the fragment stripped.
			currentPath = url;
			// The base URL is the page's folder, so relative links to images and stylesheets
			// resolve next to the page.
			folder = new File(StringUtil.getParentPath(url));
			URL baseUrl = folder.toURL();
			String html = BitmapUtils.readTextFile(StringUtil.stripFragment(url));
			String mathml = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", AppModel.getInstance().getWwwDir()+"/mathml.css");
			String theme = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", nightStyle ? AppModel.getInstance().getWwwDir()+"/night_reset.css" : AppModel.getInstance().getWwwDir()+"/day_reset.css");
			String script = "<script>function addNewCSSRule(selector, rule) {sheet = document.styleSheets[0];sheet.insertRule(selector + '{' + rule + ';}', sheet.cssRules.length);}</script>"; 
			// Inserted just before </head>, so a page without that tag gets none of it. With
			// textSize 120 the style reads body { font-size: 120%;}, where %% gives a literal
			// percent sign and Locale.US keeps the digits ASCII.
			html = html.replace("</head>", String.format(Locale.US, "%s%s<style>body { font-size: %d%%;}</style>%s</head>", theme, mathml, textSize, script));
			webView.loadDataWithBaseURL(baseUrl.toString(), html, "application/xhtml+xml", "UTF-8", null);
			savePreferences();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Opens the spine entry at currentIndex from its top, with no fragment. For example, children
	 * [c1, c2, c3] with currentIndex 2 give id c3, whose attribute value is joined onto
	 * extractDir. Does nothing before a book is parsed.
	 */
	private void loadCurrentPage() {
		if (book != null && book.getChildren() != null) {		
			progressDialog.show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setAlpha(0f);
			}
			
			String idr = (String) book.getChildren().get(currentIndex);
			String url = StringUtil.joinPath(extractDir, (String)book.getAttributes().get(idr));
			File file = new File(url);
			File folder = new File(StringUtil.getParentPath(url));
			
			try {
				file.toURL();
				currentPath = url;
				URL baseUrl = folder.toURL();
				String html = BitmapUtils.readTextFile(url);
				String mathml = String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", AppModel.getInstance().getWwwDir()+"/mathml.css");
				String theme = String.format(Locale.US, "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\" />", nightStyle ? AppModel.getInstance().getWwwDir()+"/night_reset.css" : AppModel.getInstance().getWwwDir()+"/day_reset.css");
				String script = "<script type=\"text/javascript\">function addNewCSSRule(selector, rule) {sheet = document.styleSheets[0];sheet.insertRule(selector + '{' + rule + ';}', sheet.cssRules.length);}</script>"; 
				html = html.replace("</head>", String.format(Locale.US, "%s%s<style>body { font-size: %d%%;}</style>%s</head>", theme, mathml, textSize, script));
				webView.loadDataWithBaseURL(baseUrl.toString(), html, "application/xhtml+xml", "UTF-8", null);
				savePreferences();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	public void process(EpubParser parser) {
		book = parser.getManifest();
		extractDir = parser.getExtractDir();
		// The temp download is removed right after parsing, whether or not a manifest came back.
		if (downloadedFile != null) new File(downloadedFile).delete();
		// A null manifest means the book could not be opened, so the wait dialog closes and an
		// error dialog is shown.
		if (book == null) {
			progressDialog.dismiss();
			onCommandError(null, 0, "Error viewing file!");
			return;
		}
		setTitle(book.getName());
		progressDialog.dismiss();
		
		// An already set currentPath takes precedence; otherwise any saved location is turned back
		// into a full path by resolveEpubPath.
		if (currentPath == null && savedLocation != null && savedLocation.length() > 0) {
			currentPath = parser.resolveEpubPath(savedLocation);
		}
		
		if (currentPath != null) {
			String path = StringUtil.stripFragment(currentPath);
			File file = new File(extractDir);
			
			try {
				file.toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			// Setting currentIndex from the fragment-free path lets the back and forward buttons
			// continue from the restored page.
			currentIndex = parser.getSpineIndex(path);
			
			loadPage(currentPath);
		} else {
			// currentIndex starts at 0, so a book with nothing to restore opens at its first spine
			// entry.
			loadCurrentPage();
		}		
	}
	
	/**
	 * Nothing is stored until a page has loaded. The location is currentPath as reduced by
	 * stripExtractDir, the form process later passes to resolveEpubPath, and commit writes
	 * synchronously before returning.
	 */
	private void savePreferences() {
		if (currentPath != null) {
			String location = loader.stripExtractDir(currentPath);
			String key = StringUtil.hash(url);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, location);
			editor.putBoolean("ebookNightStyle", nightStyle);
			editor.putInt("ebookTextSize", textSize);
			editor.commit();			
		}
	}
	
	private void previousPage() {
		if (currentIndex > 0) {
			currentIndex--;
			loadCurrentPage();
		}	
	}
		
	private void nextPage() {
		// The last valid index is size - 1. There is no book while it downloads or when it failed.
		if (book != null && (book.getChildren().size() - 1) > currentIndex) {
			currentIndex++;
			loadCurrentPage();
		}
	}
		
	private void applyTextSize() {
		// Changes the size without reloading: the helper injected at load appends a body rule to
		// the page's first stylesheet, and !important lets it beat the plain injected body rule.
		// At 140 the call is addNewCSSRule('body', 'font-size: 140%!important;').
		String css = String.format(Locale.US, "addNewCSSRule('body', 'font-size: %d%%!important;');", textSize);
		webView.loadUrl("javascript:"+css);
		savePreferences();
	}
	
	public void onToolClick(View v) {
		// Perform action on clicks
		v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

		switch (v.getId()) {
			case R.id.tool_back:
				previousPage();
				break;

			case R.id.tool_forward:
				nextPage();
				break;

			case R.id.tool_smaller: {
				// Shrinks by 20 only while the result stays at least 40: 60 becomes 40, but at 40
				// the button is disabled and the size kept. The script is sent in both cases.
				if ((textSize - 20) >= 40) {
					textSize -= 20;
					if (textSize <= 20) {
						smallerButton.setEnabled(false);
					}

					largerButton.setEnabled(true);
				} else {
					smallerButton.setEnabled(false);
				}

				applyTextSize();
			}
				break;

			case R.id.tool_larger: {
				// Grows by 20 up to 200: 180 becomes 200 and disables this button, and at 200 the
				// size is kept and the button disabled.
				if ((textSize + 20) <= 200) {
					textSize += 20;
					if (textSize >= 200) {
						largerButton.setEnabled(false);
					}

					smallerButton.setEnabled(true);
				} else {
					largerButton.setEnabled(false);
				}

				applyTextSize();
			}
				break;

			case R.id.tool_theme: {
				// The theme stylesheet is chosen only at load time, so the spine entry is reloaded
				// from its top; that load also saves the new nightStyle.
				nightStyle = !nightStyle;
				if (nightStyle) {
					rootLayout.setBackgroundColor(getResources().getColor(R.color.blackColor));
				} else {
					rootLayout.setBackgroundColor(getResources().getColor(R.color.whiteColor));
				}

				loadCurrentPage();
			}
				break;

			default:
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.epub_book_options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnuTOC: {
				if (book == null) return true; // still downloading, or no book
				Intent intent = new Intent (this, ePubTOCViewActivity.class);
				// The TOC screen reads this list from its "items" extra and returns the chosen
				// section under "section".
				intent.putExtra("items", book.getFiles());		
				startActivityForResult(intent, REQUEST_TOC);
				return true;
			}

			case android.R.id.home: {
				// CLEAR_TOP returns to a WebDAVNav already in the task and finishes the activities
				// above it, this viewer among them.
				Intent intent = new Intent(this, WebDAVNav.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so backing out of the TOC screen leaves the page as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TOC: {
					ePubTOCSection section = data.getExtras().getParcelable("section");
					// Example: with extractDir /e and a joined url of /e/OPS/ch4.html#p2, link
					// becomes OPS/ch4.html. That link is matched against manifest paths to find
					// its id, then the id's position in the spine; with no match, index stays 0.
					String url = StringUtil.joinPath(loader.getOpfPath(), section.getAnchor());
					String path = StringUtil.ensureTrailingSlash(extractDir);
					String link = StringUtil.stripFragment(url).replace(path, "");
					String idr = null;
					int index = 0;

					HashMap manifest = book.getAttributes();
					for (Object key : manifest.keySet()) {
						if (((String)manifest.get(key)).equals(link)) {
							idr = (String)key;
							break;
						}
					}

					if (idr != null) {
                        Iterator iterator = book.getChildren().iterator();
                        while (iterator.hasNext()) {
                            String item = (String)iterator.next();
                            if (item.equals(idr)) {
                                break;
                            }
                            index++;
                        }
					}

					currentIndex = index;

					loadPage(url);
				}
				break;
			}
		}
	}
}
