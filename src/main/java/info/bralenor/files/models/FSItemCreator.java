/*
 * Rebuilds FSItem objects from a Parcel for Android's Parcelable mechanism; the raw Creator
 * methods pass straight to the typed helpers, which call FSItem's Parcel constructor or allocate
 * an FSItem array.
 */
package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

final class FSItemCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {		
		return createItem(source);
	}
	
	@Override
	public Object[] newArray(int size) {		
		return createItemArray(size);
	}
	
	public FSItem createItem(Parcel in) {
		return new FSItem(in);
	}
	
	public FSItem[] createItemArray(int size) {
		return new FSItem[size];
	}	
}
