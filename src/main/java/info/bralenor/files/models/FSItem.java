package info.bralenor.files.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import info.bralenor.files.utils.BitmapUtils;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.utils.ThumbnailTask;
import info.bralenor.files.utils.TimeUtils;
import info.bralenor.files.views.ThumbnailImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a file "item" that can be displayed in the UI. This item might
 * be a directory or an actual file in the file system (e.g. on SDCard) or
 * remote folder (e.g. WebDAV).
 *
 */
public class FSItem implements Parcelable, Comparable {
	
	// Different types of SORT modes:	
	public final static int SORT_BY_NAME = 0;
	/**
	 * Values must stay contiguous from 0 to 2, because setSortMode treats anything outside
	 * SORT_BY_NAME..SORT_BY_DATE as SORT_BY_NAME.
	 */
	public final static int SORT_BY_SIZE = 1;
	public final static int SORT_BY_DATE = 2; // same as SORT_BY_MODIFIED
	/**
	 * Deliberately shares the value 2 with SORT_BY_DATE, so both select the lastModified
	 * comparison in compareItems.
	 */
	public final static int SORT_BY_MODIFIED = 2;
	
	/**
	 * Whether the item is a directory. The type is NSFileTypeDirectory if
	 * item is a directory.
	 */
	public final static String TYPE_DIRECTORY = "NSFileTypeDirectory";
	
	/**
	 * Default file type used for files that are no directories.
	 */
	public final static String TYPE_REGULAR = "NSFileTypeRegular";	
	
	protected String davUri = null;
	protected String localPath = null;
	protected Double fileSize = 0d;
	protected String fileType = null;
	protected String fileName = null;
	protected String httpStatus = null;
		
	/**
	 * Local path to a thumbnail file that
	 * can be used to display this image as a small icon.
	 */
	protected String thumbnailPath = null;
	
	protected String fingerPrint = null;
	
	protected Date creationDate;
    protected Date lastModified;
    
	// Tells whether or not this item was selected for copy, cut or upload:
	boolean selected;

	// Tells whether the item was marked/selected for certain actions
	// such as deletion:
	boolean marked = false;
			
	// Tells what kind of sorting applies on this FSItem. Default is sort by name.
	private int sortMode = SORT_BY_NAME;
	
	/**
	 * Public constructor.
	 */
	public FSItem() {
		super();
	}
	
	/**
	 * Constructor for item from Parcel.
	 * @param in
	 */
	protected FSItem(Parcel in) {
		// Read order must match writeToParcel exactly: davUri, localPath, fileSize, fileType,
		// fileName, creationDate, lastModified, fingerPrint. httpStatus, thumbnailPath, selected,
		// marked and sortMode are not carried and start at their defaults.
		davUri = in.readString();
		localPath =in.readString();
		fileSize =in.readDouble();
		fileType = in.readString();
		fileName = in.readString();
		// Dates always come back non-null, because writeToParcel writes the current time for a
		// missing date.
		creationDate = new Date(in.readLong());
		lastModified = new Date(in.readLong());
		fingerPrint = in.readString();		
	}
	
	/**
	 * Constructor to initialize item with just a file path.
	 * @param filePath
	 */
	public FSItem(String filePath) {
		super();
		localPath = filePath;
		// The name is derived from the path once; a later setLocalPath does not update it.
		fileName = StringUtil.getFileNameFromPath(localPath);
	}
	
	/**
	 * Creates an FSitem representing a local file.
	 * @param name The filename.
	 * @param type The file type, e.g. TYPE_DIRECTORY or TYPE_REGULAR.
	 * @param dest Base folder or file path.
	 * @param last_modified
	 */
	public FSItem(String name, String type, String dest, Date last_modified) {
		super();
		fileName = name;
		fileType = type;
		localPath = dest;
		lastModified = last_modified;
	}
	
	 /**
     * Creates an FSitem representing a local file.
	 * @param filename The filename.
	 * @param type The file type, e.g. TYPE_DIRECTORY or TYPE_REGULAR.
	 * @param dest Base folder or file path.
	 * @param last_modified
	 * @param size File size in bytes.
     */
	public FSItem(String filename, String type, String dest, Date last_modified, Double size) {
		super();
		fileName = filename;
		fileType = type;
		localPath = dest;
		fileSize = size;
		lastModified = last_modified;		
	}
	
	/**
	 * Creates an FSItem representing a local file.
	 * @param filename The filename.
	 * @param type The file type, e.g. TYPE_DIRECTORY or TYPE_REGULAR.
	 * @param dest Base folder or file path.
	 * @param last_modified
	 * @param size File size in bytes.
	 * @param compute_finger_print Whether or not a "finger print" value should be computed.
	 */
	public FSItem(String filename, String type, String dest, Date last_modified, Double size, boolean compute_finger_print) {
		super();
		fileName = filename;
		fileType = type;
		localPath = dest;
		fileSize = size;
		lastModified = last_modified;
		if (compute_finger_print) {
			// Runs after localPath is assigned, because the finger print is computed from the
			// local path.
			computeFingerPrint();
		}
	}
	
	/**
	 * Initializes the FSItem instance with data stored in a given JSONObject.
	 * 
	 * @param json The JSONObject used to read the FSItem's data.
	 */
	public FSItem(JSONObject json) {
		super();
		
		// One try block covers every field, so a parse failure leaves the fields after it unread.
		// For example, a bad creationDate leaves lastModified and fingerPrint at their defaults.
		try {
			if (json.has("DAVURI")) {
				davUri = json.getString("DAVURI");
			}			
			if (json.has("fullLocalPath")) {
				localPath = json.getString("fullLocalPath");
			}
			if (json.has("fileSize")) {
				fileSize = json.getDouble("fileSize");
			}
			if (json.has("fileType")) {
				fileType = json.getString("fileType");
			}
			if (json.has("filename")) {
				fileName = json.getString("filename");
			}
			// Must match the pattern in toJson. It has second precision in the default time zone,
			// so milliseconds are lost in a round trip.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			
			if (json.has("creationDate")) {
				creationDate = sdf.parse(json.getString("creationDate"));	
			} else {
				creationDate = null;
			}
			if (json.has("lastModified")) {
				lastModified = sdf.parse(json.getString("lastModified"));
			} else {
				lastModified = null;
			}
			if (json.has("fingerPrint")) {
				fingerPrint = json.getString("fingerPrint");
			} else {
				fingerPrint = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/***
	 * Generates a JSONObject for archiving this instance as JSON formatted,
	 * represented as a string. This can be de-serialized using the constructor 
	 * classes, e.g. JSONObject(String jsonString).
	 * 
	 * @return JSONObject instance with JSON data representing this instance.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops keys whose value is null, so null fields are omitted and the JSON
			// constructor's has() checks leave them at their defaults.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			json.put("DAVURI", davUri);
			json.put("fullLocalPath", localPath);
			json.put("fileSize", fileSize);
			json.put("fileType", fileType);
			json.put("filename", fileName);
			if (creationDate != null) {
				json.put("creationDate", sdf.format(creationDate));
			}
			if (lastModified != null) {
				json.put("lastModified", sdf.format(lastModified));
			}
			// Side effect: serializing an item without a finger print computes one and stores it
			// on this instance. Without a local path it becomes an empty string.
			if (fingerPrint == null) {
				computeFingerPrint();
				json.put("fingerPrint", fingerPrint);
			} else {
				json.put("fingerPrint", fingerPrint);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setSortMode(int sort) {
		sortMode = sort;
		// Clamps out-of-range modes, e.g. setSortMode(5) or setSortMode(-1) both give
		// SORT_BY_NAME.
		if ((sortMode > SORT_BY_DATE) || (sortMode < SORT_BY_NAME)) {
			sortMode = SORT_BY_NAME;
		}
	}
	
	public String getDavUri() {
		return davUri;
	}
	
	public void setDavUri(String davUri) {
		this.davUri = davUri;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public Double getFileSize() {
		return fileSize;
	}
	
	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}
	
	/**
	 * Gets the file type, either TYPE_DIRECTORY or TYPE_REGULAR.
	 * 
	 * @return The type, TYPE_REGULAR if none was set.
	 */
	public String getFileType() {
		return (fileType == null ? TYPE_REGULAR : fileType);
	}
	
	public void setFileType(String type) {
		fileType = type;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
		
	/***
	 * Gets the result from last HTTP request performed on this item.
	 * 
	 * @return Default is HTTP/1.1 200 OK if it hasn't been set before.
	 */
	public String getHttpStatus() {
		return (httpStatus == null ? "HTTP/1.1 200 OK" : httpStatus);
	}
	
	/**
	 * Sets the status resulting from last HTTP request performed on this item.
	 * 
	 * @param status
	 */
	public void setHttpStatus(String status) {
		httpStatus = status;
	}		
	
	/**
	 * Returns whether or not this item item is considered accessible.
	 * For example, a 403 Access forbidden means that the item isn't accessible.
	 * 
	 * @return False if the last HTTP status contains 403 or 412, true otherwise.
	 */
	public boolean isAccessible() {
		// Uses the raw field, so an item with no recorded status counts as accessible. Any status
		// string that contains "403" or "412" makes it inaccessible.
		return ((httpStatus == null) || !(httpStatus.contains("403") || httpStatus.contains("412")));
	}
	
	/**
	 * Gets whether or not this FSItem has been authorized.
	 * 
	 * @return False if this item has returned a 401 Unauthorized HTTP status code, true otherwise.
	 */
	public boolean isAuthorized() {
		// getHttpStatus supplies "HTTP/1.1 200 OK" when no status was set, so an untouched item is
		// authorized. The match is a substring test on the whole status line.
		return !getHttpStatus().contains("401");
	}
	
	/**
	 * Gets whether or not this FSItem has been denied access due to lack of permissions.
	 * 
	 * @return True if this item has returned a 401 Unauthorized HTTP status code, false otherwise.
	 */
	public boolean isUnauthorized() {
		return getHttpStatus().contains("401");
	}	
	
	
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
		
	/***
	 * Returns the last modified date as a padded string in format
	 * "MM/dd/yyyy HH:mm" with leading zeros, e.g. "01/20/2011 14:00".
	 * 
	 * @return The date last modified string, or an empty string if there is none.
	 */
	public String formatLastModifiedPadded(String locale) {
		String lastModifiedStr = "";
		if (lastModified != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
			lastModifiedStr = sdf.format(lastModified);
		}
		return lastModifiedStr;
	}
	
	/***
	 * Returns the last modified date as a short string in format
	 * "MM/dd/yyyy HH:mm" with leading zeros, e.g. "01/20/2011 14:00".
	 * 
	 * @return The date last modified string, or an empty string if there is none.
	 */
	public String formatLastModifiedShort() {
		String lastModifiedStr = "";
		if (lastModified != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
			lastModifiedStr = sdf.format(lastModified);
		}
		return lastModifiedStr;
	}	
	
	/**
	 * Gets a date string in HTTP date compatible format.
	 * 
	 * @return HTTP date compatible string representation of last modified date.
	 */
	public String formatLastModifiedHttp() {
		// Empty string rather than null when there is no date, so callers can put the result
		// straight into a header or label.
		return (lastModified != null ?
				DateUtils.formatDate(lastModified) :
					"");
	}
	
	/***
	 * Gets a date string in an ISO compliant date time format using milliseconds.
	 * 
	 * @return Iso compliant formatted string with milliseconds included.
	 */
	public String formatLastModifiedIso() {
		// Returns an empty string when there is no date. The time is in UTC, as the Z marks it.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		return (lastModified != null ?
				iso.format(lastModified) :
					"");
	}
	
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getFingerPrint() {
		return fingerPrint;
	}
	
	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}
		
	/***
	 * Computes a finger print value from this file's local path. The
	 * finger print becomes an empty string if no local path is available.
	 */
	public void computeFingerPrint() {
		// A null path gives an empty string, not null. toJson and isChangedFrom then treat the
		// item as having a finger print.
		if (localPath != null) {
			fingerPrint = BitmapUtils.fingerPrintOf(localPath);
		} else {
			fingerPrint = "";
		}
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setMarked(boolean is_marked) {
		marked = is_marked;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public boolean isZipArchive() {
		// Lowercased first, so "ARCHIVE.ZIP" matches as well.
		return (fileName.toLowerCase().endsWith("zip"));
	}
	
	/***
	 * Tells whether this item represents a KML/KMZ or GPX type file
	 * for geographic data. 
	 * 
	 * @return True if file extension is kml, kmz or gpx, false otherwise.
	 */
	public boolean isGeoFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("kml") || type.equals("kmz") || type.equals("gpx");
	}

	/***
	 * Tells whether this item represents an EPub type file.
	 * 
	 * @return True if this is an EPUB file, false otherwise.
	 */
	public boolean isEpubFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("epub");
	}		
	
	/***
	 * Tells whether this item represents a DOCX file.
	 * 
	 * @return True if this is a Docx file, false otherwise.
	 */
	public boolean isDocxFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("docx");
	}
	
	/***
	 * Tells whether this item represents an HTML type file.
	 * 
	 * @return True if this is an HTML file, false otherwise.
	 */
	public boolean isHtmlFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("html") || type.equals("htm") || type.equals("xhtml");
	}
	
	/***
	 * Tells whether this item represents a CSV type file.
	 * 
	 * @return True if this is a CSV file, false otherwise.
	 */
	public boolean isCsvFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("csv");
	}
	
	/***
	 * Tells whether this item represents a PDF type file.
	 * 
	 * @return True if this is a PDF file, false otherwise.
	 */
	public boolean isPdfFile() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("pdf");
	}
	
	/***
	 * Tells whether this item represents an OpenDocument type, i.e. if
	 * its extension is either odt or ods.
	 * 
	 * @return True if this is an OpenDocument file, false otherwise.
	 */
	public boolean isOpenDocument() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("odt") || type.equals("ods");
	}	
	
	public boolean isArchive() {
		String type = StringUtil.getFileExtension(fileName);
		return type.equals("zip") || type.equals("rar");
	}
	
	/***
	 * Tells whether this item represents a text file, e.g. of type TXT,
	 * PY, PHP, INI, XML, ... 
	 * 
	 * @return True if file extension identifies a text file, false otherwise.
	 */
	public boolean isTextFile() {
		String type = StringUtil.getFileExtension(fileName);
		// Directories are never text files, even if their name ends in a listed extension.
		// Markdown extensions also count as text.
		return (!isDirectory() && (
				type.equals("txt")
				|| type.equals("py")
				|| type.equals("php")
				|| type.equals("ini")
				|| type.equals("java")
				|| type.equals("c")
				|| type.equals("m")
				|| type.equals("css")
				|| type.equals("sql")
				|| type.equals("sh")
				|| type.equals("js")
				|| type.equals("rb")
				|| type.equals("xml")
				|| type.equals("yaml")
				|| type.equals("pl")
				|| type.equals("diff")
				|| type.equals("shtml")
				|| type.equals("cnf")
				|| type.equals("htaccess")
				|| isMarkdownFile()));
	}
	
	public boolean isVideoFile() {
		String type = StringUtil.getFileExtension(fileName);
		// "3gp" appears in both the video and audio lists, so one item can satisfy both checks.
		return !isDirectory() && (type.equals("mp4") || type.equals("m4v") || type.equals("webm")
				|| type.equals("3gp") || type.equals("ogg") || type.equals("ts"));
	}
		
	public boolean isAudioFile() {
		String type = StringUtil.getFileExtension(fileName);
		return !isDirectory() && (type.equals("mp3") || type.equals("3gp") || type.equals("wav")
				|| type.equals("m4a") || type.equals("flac"));
	}
	
	/***
	 * Tells whether this item is an audio file of an extended set of types:
	 * mp3, m4a, ogg, 3gp, wav, aac or flac.
	 * 
	 * @return True depending on file extension, false for directories.
	 */
	public boolean isAudioFileExtended() {
		String type = StringUtil.getFileExtension(fileName);
		return !isDirectory() && (type.equals("mp3") || type.equals("m4a") || type.equals("ogg")
				|| type.equals("3gp") || type.equals("wav") || type.equals("aac") || type.equals("flac"));
	}
	
	/***
	 * Tells whether this item is a markdown file, e.g. of type markdown,
	 * mdown , mkdn , mkd, md or  mdwn.
	 * 
	 * @return True depending on file extension.
	 */
	public boolean isMarkdownFile() {	
		String type = StringUtil.getFileExtension(fileName);
		return !isDirectory() && (type.equals("markdown")
				|| type.equals("mdown") || type.equals("mkdn")
				|| type.equals("mkd") || type.equals("md")
				|| type.equals("mdwn"));
	}
	
	public boolean isVectorImage() {	
		String type = StringUtil.getFileExtension(fileName);
		return !isDirectory() && (type.equals("svg") || type.equals("emf"));
	}
	
	public boolean isImageFile() {
		String type = StringUtil.getFileExtension(fileName);
		return !isDirectory() && (type.equals("jpg") || type.equals("jpeg") || type.equals("png")
				|| type.equals("gif") || type.equals("bmp") || type.equals("svg") || type.equals("emf")
				|| type.equals("tif") || type.equals("tiff"));
	}
	
	/**
	 * Tells whether this item is an image file that is available
	 * under a local path.
	 * @return True if this is a local image file, false otherwise.
	 */
	public boolean isCachedImage() {
		// Only checks that a local path is set, not that the file exists.
		return (localPath != null) && isImageFile();
	}
	
	/**
	 * Gets the thumbnail path for this item, based on its
	 * local path, or its DAV URI if there is no local path.
	 * 
	 * @return Path to thumbnail file, in cache location. 
	 */
	public String getThumbnailPath(Context context) {		
		// The path is computed once and cached. Later changes to localPath or davUri do not move
		// it.
		if (thumbnailPath != null) {
			return thumbnailPath;
		} else {
			String id = null;
			if (localPath != null) {
				// The local path takes precedence over the DAV URI, so the same local file always
				// maps to the same cache file name: the cache directory, a slash, then the hash.
				id = StringUtil.hash(localPath);
			} else {
				id = StringUtil.hash(davUri);
			}
			thumbnailPath = StringUtil.ensureTrailingSlash(context.getCacheDir().getAbsolutePath()) + id;
			return thumbnailPath;
		}
	}
	
	/**
	 * Gets whether or not this item has a thumbnail that can be loaded
	 * without making another request - i.e. based on an already downloaded
	 * local file.
	 * 
	 * @return True if item has a local thumbnail file cached, false otherwise.
	 */
	public boolean hasThumbnail() {
		// False until getThumbnailPath has been called at least once, because only that call sets
		// thumbnailPath.
		return (thumbnailPath != null ? (new File(thumbnailPath).exists()) : false);
	}
	
	/**
	 * Gets the thumbnail icon of this item. If no cached thumbnail exists, it is
	 * generated in the background and the given view is notified.
	 * 
	 * @param context
	 * @param thumb_width
	 * @param thumb_height
	 * @return The cached thumbnail, or null if it still has to be generated.
	 */
	public BitmapDrawable loadThumbnail(Context context, int thumb_width, int thumb_height, ThumbnailImageView toBeNotified) {
		// A cached thumbnail is returned synchronously. Otherwise the result is always null and
		// the image arrives later through the view.
		if (hasThumbnail()) {
			return BitmapUtils.loadDrawable(context, getThumbnailPath(context));
		} else {
			if (toBeNotified != null) {
				// The view is told its item before the task starts, so it can relate the finished
				// thumbnail to this item.
				toBeNotified.setItem(this);
				// The task parameters are positional strings: source path, target thumbnail path,
				// width, height.
				new ThumbnailTask(context, toBeNotified).execute(
					localPath,
					getThumbnailPath(context),
					String.valueOf(thumb_width),
					String.valueOf(thumb_height)
				);
			}
		}
		return null;
	}
	
	/**
	 * Tells whether this file item represents a directory.
	 * 
	 * @return True if this is a folder (directory), false for files.
	 */
	public boolean isDirectory() {
		// getFileType maps an unset type to TYPE_REGULAR, so items without a type are treated as
		// files.
		return getFileType().equals(TYPE_DIRECTORY);
	}	
	
	public boolean hasDavUri() {
		return ((davUri != null) && (davUri.length() > 0));
	}
	
	public void setSelected(boolean is_selected) {
		selected = is_selected;			
	}
	
	/***
	 * Compares two FSItems by their sort value, as specified by the current
	 * sort mode (e.g. date, filename, size).
	 * 
	 * @param item The item to compare this one with.
	 * @return A positive value if this item should be listed after the given item, else a negative value if it's before.
	 * @throws IllegalArgumentException In case this item lacks the value used for sorting.
	 */
	public int compareItems(FSItem item) {
		// The ordering is driven by this item's sortMode only; the other item's mode is ignored.
		// Only this item's own missing value raises IllegalArgumentException.
		if (sortMode == SORT_BY_NAME) {
			if (fileName == null) {
				throw new IllegalArgumentException();
			}			
			return fileName.toLowerCase().compareTo(
					item.getFileName().toLowerCase());
		} else if (sortMode == SORT_BY_SIZE) {
			// directories come before files; directories are compared by name, files by size
			if (isDirectory() != item.isDirectory()) {
				return isDirectory() ? -1 : 1;
			}
			if (isDirectory()) {
				if (fileName == null) {
					throw new IllegalArgumentException();
				}			
				return fileName.toLowerCase().compareTo(
						item.getFileName().toLowerCase());
			} else {
				if (fileSize == null) {
					throw new IllegalArgumentException();
				}
				return fileSize.compareTo(item.getFileSize());
			}
		} else if (sortMode == SORT_BY_DATE) {
			if (lastModified == null) {
				throw new IllegalArgumentException();
			} 
			return lastModified.compareTo(item.getLastModified());
		} else {
			// Unreachable through setSortMode, which clamps the mode. It treats all items as
			// equal.
			return 0;
		}		
	}

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException if the argument is not an FSItem.
		return compareItems((FSItem) another);
	}
	
	/**
	 * Default Parcelable object creator, used to re-create an FSItem
	 * instance out of a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new FSItemCreator();		
	
	public boolean hasDifferentSize(FSItem item2) {
		// Sizes are compared as truncated ints, e.g. 10.4 and 10.9 are both 10 and count as equal.
		// A null size on either side means "not different".
		return (	
			(fileSize != null) && (item2.fileSize != null) &&
			(fileSize.intValue() != item2.fileSize.intValue())
		);		
	}
	
	/**
	 * Tells whether this FSItem instance is considered as changed when compared
	 * with the given item.
	 * 
	 * The following fields are compared, and any difference on any of the
	 * following fields will be sufficient for this to return true:
	 * 
	 * -fileSize
	 * -fingerPrint (if both items have one)
	 * -creationDate and lastModified (only if there is no finger print and this item has a DAV URI)
	 * 
	 * @param item2 The FSItem to compare with.
	 * @return True if the file has changed, false otherwise. Directories are never considered changed.
	 */
	public boolean isChangedFrom(FSItem item2) {
		// Do not use directories for change detection:
		if (!isDirectory()) {
			// Same truncated-int size rule as hasDifferentSize. A size change stays true even if
			// finger prints match.
			boolean has_changed = (fileSize != null) && (item2.fileSize != null) && (fileSize.intValue() != item2.fileSize.intValue());
		
			// Use finger prints if available!
			if ((fingerPrint != null) && (item2.fingerPrint != null)) {
				if (!fingerPrint.equals(item2.fingerPrint)) {
					has_changed = true;
				}
			} else if (hasDavUri()) { // if no finger print value can be used as a fall back, still make a try using either last modified or creation date field
				if ((creationDate != null) && (item2.creationDate != null)
						&& !TimeUtils.isSameTime(creationDate, item2.creationDate)) {
					has_changed = true;
				}
				// Moreover, if both items have a last modified date value and if one differs from the other, the item has changed:
				if ((lastModified != null) && (item2.lastModified != null)
						&& !TimeUtils.isSameTime(lastModified, item2.lastModified)) {
					has_changed = true;
				}
			} 
			return has_changed;	
		} else {
			return false;
		}
	}
	
	/**
	 * Resolves an FSItem's full URL address which could be a local file
	 * path or an internet address from which its content can be loaded.
	 * This depends on the availability of a valid davUri value, i.e. an URL.
	 * 
	 * @param serverUrl
	 * @param cachePath
	 * @return
	 */
	public String resolvePath(String serverUrl, String cachePath) {
		if (hasDavUri()) {
			// A DAV URI wins over the local path and is returned URL-decoded.
			return StringUtil.urlDecode(davUri);
		} else {
			String filePath = localPath;
			// Every occurrence of cachePath is removed before joining. For example, cachePath "/c"
			// and localPath "/c/a/b.txt" give "/a/b.txt" appended to serverUrl.
			String url = StringUtil.urlDecode(StringUtil.joinPath(serverUrl, filePath.replace(cachePath, "")));
			if (isDirectory()) {
				// Directory URLs end in a slash; file URLs keep their form.
				url = StringUtil.ensureTrailingSlash(url);
			}
			return url;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the FSItem(Parcel) constructor field for field.
		dest.writeString(davUri);
		dest.writeString(localPath);
		// 0, the field's default, stands in for a missing size.
		dest.writeDouble(fileSize != null ? fileSize : 0d);
		dest.writeString(fileType);
		dest.writeString(fileName);
		// The Parcel constructor expects date values, so the current
		// time stands in for a missing date:
		if (creationDate != null) {
			dest.writeLong(creationDate.getTime());
		} else {
			dest.writeLong((new Date()).getTime());
		}
		if (lastModified != null) {
			dest.writeLong(lastModified.getTime());
		} else {
			dest.writeLong((new Date()).getTime());
		}
		dest.writeString(fingerPrint);
	}


}
