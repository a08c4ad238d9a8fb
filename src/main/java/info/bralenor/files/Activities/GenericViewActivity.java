/*
 * Shows one file, chosen by the launching intent, either in a WebView or as a standalone image
 * view. onCreate reads the url and the syntax, image and markdown flags from the extras and
 * configures the WebView. Local paths then go straight to loadContent, while http(s) URLs are
 * handed to the DavClient singleton as a download, and onCommandResult feeds the downloaded copy
 * back into loadContent. loadContent chooses a renderer by file extension and loads the resulting
 * HTML with a base URL, so relative scripts, styles and links resolve. Downloaded and converted
 * files are collected in tempFiles and deleted in onStop, and the searchDisabled flag set by each
 * render path decides whether onPrepareOptionsMenu offers search.
 */
package info.bralenor.files.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.CsvReader;
import info.bralenor.files.utils.ImageUtil;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.CustomWebView;
import info.bralenor.files.views.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
public class GenericViewActivity extends AppCompatActivity implements CommandCallback {
	public final static String TAG = "GenericViewActivity";
	
	private Context context;
	// Fallback size until onCreate reads the real display size; the values are only passed on to
	// WebImageView.load in showImage.
	private int displayWidth = 512;
	private int displayHeight = 512;
	private DavClient commandDispatcher = DavClient.getInstance();
	private RequestData pendingRequest = new RequestData();
	// Raw path or URL from the "url" extra, kept in its original case; loadContent uses it, not
	// the temp file name, to derive the base URL for HTML pages.
	private String url = "";
	// Last path segment of url; after the title is set it is lowercased so the extension checks in
	// onCreate match regardless of case.
	private String fileName = "";
	
	CustomWebView webView = null;	
	
	private boolean syntaxHighlight = false;
	private boolean showAsImage = false;
	private boolean markdown = false;
	
	// Absolute paths of downloaded files and EMF-to-SVG conversions; onStop deletes the ones that
	// still exist.
	ArrayList tempFiles = new ArrayList();	
	Handler handler = new Handler();
	ProgressDialog progressDialog = null;
	
	RelativeLayout toolbar = null;
	
	TextView pageCountLabel = null;
	
	int pageCount = 0;
	int pageIndex = 0;
	
	private boolean searchDisabled = false; // false by default, true for showImage
						
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.generic);
	    
	    context = this;
	    
	    // Without extras, every flag keeps its default of false.
	    Bundle b = getIntent().getExtras();
	    
	    if (b != null) {
			url = b.getString("url");
			
	    	fileName = StringUtil.getFileNameFromPath(url);
		    // The title is set before lowercasing, so it keeps the file's original case.
		    setTitle(StringUtil.urlDecode(fileName));
			fileName = fileName.toLowerCase();
			
			if (b.containsKey("syntax")) {
				syntaxHighlight = b.getBoolean("syntax");
			}
			
			if (b.containsKey("image")) {
				showAsImage = b.getBoolean("image");
			}
			
			if (b.containsKey("markdown")) {
				markdown = b.getBoolean("markdown");
			}			
		}
	    
	    
		this.webView = (CustomWebView) findViewById(R.id.WebView);
		webView.setActivity(this);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		
        	webView.getSettings().setLoadsImagesAutomatically(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
		
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A scale of 1 percent is below any zoom the WebView allows, so the page opens fully
        // zoomed out; together with overview mode and the wide viewport, the content fits the
        // screen width.
        webView.setInitialScale(1);
		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.getSettings().setAllowContentAccess(true);
        }
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// a viewed page's scripts may not read other files; showPdf lets pdf.js read its file
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setLoadWithOverviewMode(true);
		}

		webView.getSettings().setUseWideViewPort(true);

		try {
			// not every WebView has this method, so it is looked up by reflection
			Method setIsCacheDrawBitmap = webView.getClass().getMethod(
					"setIsCacheDrawBitmap", boolean.class);
			if (setIsCacheDrawBitmap != null) {
				setIsCacheDrawBitmap.invoke(webView, false);
				// NORMAL layout is only applied when the reflective call succeeds; any of the
				// three caught exceptions leaves the settings unchanged.
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
		} catch (NoSuchMethodException nsme) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException ite) {
		}		
		
		
		// Page scripts reach the PageCounter object under the name wdn, and GenericWebViewClient
		// receives the navigation callbacks; both get this activity so they can call back into it.
		webView.addJavascriptInterface(new PageCounter(this, this), "wdn");
		webView.setWebViewClient(new GenericWebViewClient(this, this));
		
	    toolbar = (RelativeLayout) findViewById(R.id.toolbar);		
		// The page toolbar, with its back and forward buttons, starts hidden.
		toolbar.setVisibility(View.GONE);

		ImageButton tool_back = (ImageButton) findViewById(R.id.tool_back);
		tool_back.setOnClickListener(new GenericPrevPageListener(this));
		
		ImageButton tool_forward = (ImageButton) findViewById(R.id.tool_forward);
		tool_forward.setOnClickListener(new GenericNextPageListener(this));

		pageCountLabel = (TextView) findViewById(R.id.pageCountLabel);
		
	        // The display size in pixels becomes the target size for WebImageView in showImage.
	        Display display = getWindowManager().getDefaultDisplay(); 
	        displayWidth = display.getWidth();
	        displayHeight = display.getHeight();	        
	    
	    // SVG, EMF and TIFF images take the WebView path like other documents: local paths load
	    // directly, and paths starting with "http" (including https) are downloaded first. Every
	    // other image goes to showImage unchanged, remote or not. For example, a remote "scan.TIF"
	    // is downloaded to a temp file ending in ".TIF", and loadContent later renders that file
	    // through TiffPagesRenderer.
	    if (url != null && showAsImage) {
	    	if (fileName.endsWith(".svg") || fileName.endsWith(".emf")) {
	    		if (!url.startsWith("http")) {
	    			loadContent(url);
	    		} else {
	    			downloadFile(url);
	    		}
	    	} else if (fileName.endsWith(".tiff") || fileName.endsWith(".tif")) {
	    		if (!url.startsWith("http")) {
		    		loadContent(url);
		    	} else {
		    		downloadFile(url);
		    	}
	    	} else {
	    		showImage(url);
	    	}
	    } else if (url != null && !url.startsWith("http")) {	    	
	        loadContent(url);
	    } else if (url != null) {	    
	    	downloadFile(url);
	    }
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		// Reports the foreground state to the application class; onPause reports the pause before
		// calling super.
		WebDAVNavApp.activityResumed(this);
	}	
	
	@Override
	protected void onPause() 
	{
		WebDAVNavApp.activityPaused();
		super.onPause();
	}	
	
	@Override
	public void onDetachedFromWindow()
	{
		// Hides the WebView and the activity window before the view hierarchy detaches.
		if (this.webView != null) {
			this.webView.setVisibility(View.GONE);
		}
		
		this.setVisible(false);
		
		super.onDetachedFromWindow();
	}
	
    @Override
    protected void onDestroy() {
        if (this.webView != null) {
        	this.webView.setVisibility(View.GONE);
        }    	
    	super.onDestroy();
    }	
	
	@Override
	protected void onStop() {
		// Paths stay in the list after deletion, so a later stop loops over them again; the exists
		// check skips files that are already gone.
		if (tempFiles != null) {
			Iterator i = tempFiles.iterator();
			while (i.hasNext()) {
				String path = (String) i.next();
				File tf = new File(path);
				if (tf.exists()) {
					tf.delete();
				}
			}
		}
		
		super.onStop();
	}
	
	@Override
	public void finish() {
		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
		// Removing every view from the decor view detaches the WebView from the window before the
		// activity finishes.
		viewGroup.removeAllViews();
		super.finish();
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation, and clearing it first prevents duplicate
		// items. Before KitKat it stays empty, and printing relies on the KitKat-level
		// PrintManager and createPrintDocumentAdapter.
		menu.clear();
		    	    
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	 MenuInflater inflater = getMenuInflater();
		     inflater.inflate(R.menu.generic_view_options, menu);
		     
		     // Read at menu time, so the search item reflects the most recent render path;
		     // showImage sets the flag, while loadContent and showPdf clear it.
		     if (searchDisabled) {
		    	 menu.removeItem(R.id.mnuSearch);
		     }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }	
	
	// Sends the WebView's current content to the system print service with default attributes,
	// under a job name made of the app name plus " Document".
	private void printPage(WebView webView) {
        	PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        	
	        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
	        String jobName = getString(R.string.app_name) + " Document";
	        PrintAttributes attributes = new PrintAttributes.Builder().build();
	        printManager.print(jobName, printAdapter, attributes);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item != null) {
    		final int itemId = item.getItemId();

    		switch (itemId) {
    		case android.R.id.home:
    			// Up navigation returns to WebDAVNav, clearing the activities above it from the
    			// back stack.
    			Intent intent = new Intent(this, WebDAVNav.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    			break;
    		case R.id.mnuPrint:
    			printPage(webView);
    			break;
    		case R.id.mnuSearch:    			
    	        showSearchDialog();    			
    			break;
    		default:
    			break;
    		}
    	}

    	// Returns true even for items it doesn't handle, so those never reach the superclass.
    	return true;
    }	
	
	private void showSearchDialog() {
        // The positive button gives the typed text field to GenericHighlightListener, and Cancel
        // goes to GenericClearHighlightsListener instead of only dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(R.string.title_search);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.button_search, new GenericHighlightListener(this, input));
        	        
        builder.setNegativeButton(R.string.button_cancel, new GenericClearHighlightsListener(this));

        builder.show();
	}
	
	// Both post through the Handler created together with the activity, so the dialog work runs on
	// that thread even when these are called from another thread.
	final void showProgress() {
		this.handler.post(new GenericShowProgressRunnable(this));
	}
	
	final void hideProgress() {
		this.handler.post(new GenericHideProgressRunnable(this));
	}		
		
	private void showImage(String url) {
		// Image mode shows no WebView content, so the search item is removed. The WebView is only
		// hidden, and the image view is appended to the root layout, filling it.
		searchDisabled = true;
		LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout); 
		
		WebImageView image = new WebImageView(context);

        // Hide the WebView while the image is loading
        this.webView.setVisibility(View.GONE);		
		
		image.load(url, displayWidth, displayHeight);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(image, params);		
	}	
	
	private void downloadFile(String url) {
		try {
			// The temp file takes the extension of the source, so loadContent's extension dispatch
			// also works on the downloaded copy; a source ending ".csv" yields a name like
			// "BralenorFiles" plus digits plus ".csv". If it can't be created, the stack trace is
			// printed and nothing loads.
			File tempFile = File.createTempFile("BralenorFiles", "." + StringUtil.getFileExtension(url));
			RequestData requestData = new RequestData();
	        requestData.setSource(url);
	        requestData.setTarget(tempFile.getAbsolutePath());
			// The download runs asynchronously and reports back through onCommandResult or
			// onCommandError. The temp path is only added to tempFiles once the result arrives.
			commandDispatcher.execute("kDAVDownloadResourceCommand", requestData, this, this);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private void showPdf(String filename) {
		searchDisabled = false;
		
		StringBuilder html = new StringBuilder();
		
		// escape the name for use inside a single-quoted JavaScript string
		String jsFilename = filename.replace("\\", "\\\\").replace("'", "\\'");
		
		html.append("<html><script src=\"compatibility.js\"></script><script src=\"pdf.js\"></script><script src=\"search.js\"></script><body style='background-color:white;margin:0;padding:0;'>\n");

		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// aren't doubled again; O'Brien.pdf becomes O\'Brien.pdf inside the quoted string.
		// pdfview.js then renders the file named by pdf_filename into the canvas.
		html.append("<script>PDFJS.workerSrc = 'pdf.worker.js';pdf_filename='"+jsFilename+"'; </script>\n");
		    
		html.append("<canvas id=\"pdf-canvas\"/>");
		
		html.append("<script src='pdfview.js'></script>");
		html.append("</body>");
		html.append("</html>");
		
		if (html.length() > 0) {
			// pdf.js reads the PDF through its file URL
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowFileAccessFromFileURLs(true);
			}
        	// The asset base URL makes the bare script names resolve to files in the app's assets.
        	webView.loadDataWithBaseURL("file:///android_asset/" , html.toString(), "text/html", "utf-8", "");
		}
	}
	
	// The markdown flag is checked before any extension, so a file sent with it is always rendered
	// as markdown. PDF and TIFF render themselves and leave html empty. Any extension not listed
	// falls through to the plain-text code view.
	private void loadContent(String filename) {
		StringBuilder html = new StringBuilder();
		String url_parent = "file:///android_asset/";
		
		String fn = filename.toLowerCase();
		
		searchDisabled = false;
		
		if (markdown) {
			String content = BitmapUtils.readTextFile(filename);			
			String template = BitmapUtils.readRawResource(this, R.raw.markdown);
			// commonmark renders the file to HTML, which replaces the {$content} placeholder in
			// the raw markdown template.
			html.append(template.replace("{$content}", HtmlRenderer.builder().build().render(Parser.builder().build().parse(content))));
		} else if (fn.endsWith(".pdf")) {
			showPdf(filename);
		} else if (fn.endsWith(".html") || fn.endsWith(".htm") || fn.endsWith(".xhtml")) {
			// load content into buffer
			html.append(BitmapUtils.readTextFile(filename));
			
			// For HTML pages the base URL is the parent of the original url, not of the downloaded
			// temp file, so relative links and images resolve against the source location. A local
			// parent becomes a file: URL, and if that conversion fails the asset base stays in
			// place.
			if (url.startsWith("http")) {			
				url_parent = StringUtil.getParentPath(url);
			} else {
				try {
					File parentFile = new File(StringUtil.getParentPath(url));
					url_parent = parentFile.toURL().toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		} else if (fn.endsWith(".csv")) {
			html.append("<html><script src=\"search.js\"></script><body>");
			
			html.append("<style>table, th, td {border: 1px solid #aaa;}table {width:100%;border-collapse:collapse;font-size:larger;}td{padding:2px}tr:nth-child(even) { background-color: #eee;}</style>");
						
			html.append("<table>");
			
			CsvReader reader = null;
			
			try {
				reader = new CsvReader(new FileReader(filename));
				String [] nextLine;
				// One table row per CSV record, with each cell HTML-encoded so a cell "a<b" shows
				// as text ("a&lt;b"). Rows with different cell counts produce rows of different
				// lengths. The closing tags are only appended after the last record, so on an IO
				// error the partial table is still loaded without them.
				while ((nextLine = reader.readNext()) != null) {
					for (int i = 0; i < nextLine.length; i++) {
						if (nextLine[i] != null) {
							nextLine[i] = TextUtils.htmlEncode(nextLine[i]);
						}
					}
					html.append("<tr><td>");
					html.append(StringUtil.join(nextLine, "</td><td>"));
					html.append("</td></tr>");
			    }
				html.append("</table></body></html>");
			} 
			catch(FileNotFoundException ex) {
				ex.printStackTrace();
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					} catch(IOException ignore) {
					}	
				}
			}
		}

		else if (fn.endsWith(".svg")) {
			html.append(String.format("<html><body><img src=\"%s\" width=\"100%%\" /></body></html>", filename));			
		}
		else if (fn.endsWith(".emf")) {
			try {
				File tempFile = File.createTempFile("BralenorFiles", ".svg");
				String tempFileName = tempFile.getAbsolutePath();
			
				// Registered before the conversion, so the temp file is deleted in onStop even
				// when the conversion throws; in that case html stays empty and nothing loads.
				tempFiles.add(tempFileName);
			
				ImageUtil.convertEmfToSvg(filename, StringUtil.getParentPath(tempFileName), tempFileName);				
			
				html.append(String.format("<html><body><img src=\"%s\" width=\"100%%\" /></body></html>", tempFileName));
			} catch (IOException e) {
				e.printStackTrace();
			}						
		}
		else if (fn.endsWith(".tif") || fn.endsWith(".tiff")) { 
			// the TIFF pages are rendered on a background thread
			Thread pagesRenderer = new Thread(new TiffPagesRenderer(this, filename, "file:///android_asset/"));
			pagesRenderer.start();
			
			// The renderer gets its own asset base URL, and returning here skips the final load,
			// which the renderer handles instead.
			return;
		} else {
			// load content into buffer
			String content = BitmapUtils.readTextFile(filename);

			// add syntax highlighting
			html.append("<html><link rel=\"stylesheet\" href=\"highlight_default.css\"><script src=\"highlight.js\"></script><script src=\"search.js\"></script>");		
			html.append("<body style=\"margin:0;padding:0;\"><pre><code>");
			// Encoding shows markup as text inside the pre block. With syntaxHighlight set, the
			// script appended after the code starts highlight.js on page load and renders tabs as
			// four spaces.
			html.append(TextUtils.htmlEncode(content));
			
			if (!syntaxHighlight) {
				html.append("</code></pre></body></html>");
			} else {
				html.append("</code></pre>");
				
				html.append("<script>hljs.tabReplace = '    ';hljs.initHighlightingOnLoad();</script>"); 
				
				html.append("</body></html>");
			}
		}
			
		if (html.length() > 0) {
        	// Empty html, as left by the PDF branch or a failed CSV or EMF read, skips the load so
        	// the current page stays.
        	webView.loadDataWithBaseURL(url_parent, html.toString(), "text/html", "utf-8", "");
		}
	}	
	

	@Override
	public void onCommandResult(String command, Object result) {
		// Only the download command is handled, and its result is the local path of the downloaded
		// copy; a null result loads nothing.
		if (command.equals("kDAVDownloadResourceCommand")) {
			String filename = (String) result;
			
			if (filename != null) {
				tempFiles.add(filename);
				loadContent(filename);
			}
		}
	}

	@Override
	public void onCommandProgress(String command, Object progressInfo) {
	}	
	
	@Override
	public void onCommandError(String command, int errorCode, Object message) {
		// No dialog is built once the activity is finishing, since its window is going away. The
		// message is cast to String, and the OK button gets GenericNoOpListener.
		if (!isFinishing()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
			alertDialog.setTitle(getString(R.string.title_error));
			alertDialog.setMessage((String) message);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new GenericNoOpListener(this));
			alertDialog.show();
		}
	}

	@Override
	public void onCommandCancel(String command, Object result) {
	}

}
