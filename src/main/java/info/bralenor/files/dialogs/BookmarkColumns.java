package info.bralenor.files.dialogs;

import android.provider.BaseColumns;

/**
 * Column names used to read browser bookmark rows. BaseColumns adds _ID and _COUNT. BookmarkDialog
 * reads TITLE and URL in cursor mode.
 */
public class BookmarkColumns implements BaseColumns
{
	/**
	 * The url of the website
	 */
	public static final String URL = "url";

	/**
	 * The favicon of the page
	 */
	public static final String FAVICON = "favicon";

	/**
	 * The thumbnail of the page
	 */
	public static final String THUMBNAIL = "thumbnail";

	/**
	 * The touch icon of the page
	 */
	public static final String TOUCH_ICON = "touch_icon";

	/**
	 * The title of the bookmark
	 */
	public static final String TITLE = "title";

	/**
	 * Is the url user entered
	 */
	public static final String USER_ENTERED = "user_entered";

	/**
	 * Is the url bookmarked
	 */
	public static final String BOOKMARK = "bookmark";

	/**
	 * The number of visits to this url
	 */
	public static final String VISITS = "visits";

	/**
	 * The date of the last visit
	 */
	public static final String DATE = "date";
	
	/**
	 * The date the URL was created
	 */
	public static final String CREATED = "created";
}
