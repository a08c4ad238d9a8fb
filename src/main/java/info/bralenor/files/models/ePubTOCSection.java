/*
 * Holds one ePub table-of-contents entry: title, source, anchor, play order and nesting level. It
 * is Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must keep the same order: three strings, then the play order and the level as ints.
 */
package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ePubTOCSection implements Parcelable {
	private String title;
	private String source;
	private String anchor;
	private Number playOrder;
	private Integer level;
	
	public ePubTOCSection() {
		
	}	
	
	public boolean isValid() {
		// Play order and level are not needed for an entry to be valid.
		return title != null && source != null && anchor != null;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public Number getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrderFromString(String playOrder) {
		// A value that is not a number throws NumberFormatException and leaves the old play order
		// unchanged.
		this.playOrder = Integer.parseInt(playOrder);
	}
	
	public void setPlayOrder(Number playOrder) {
		this.playOrder = playOrder;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
	
	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(source);
		dest.writeString(anchor);
		// A null play order is written as 0, and a non-integer Number is cut down by intValue; for
		// example, 3.7 is written as 3.
		dest.writeInt(playOrder != null ? playOrder.intValue() : 0);
		dest.writeInt(level);		
	}

	/**
	 * Android looks up a static field named CREATOR when it rebuilds this class from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new TocSectionCreator();
	
	protected ePubTOCSection(Parcel in) {
       title = in.readString();
       source = in.readString();
       anchor = in.readString();
       // Reads the ints back in the order they were written. The play order comes back as an
       // Integer, so a section that had no play order returns with 0.
       playOrder = in.readInt();
       level = in.readInt();
    }
}
