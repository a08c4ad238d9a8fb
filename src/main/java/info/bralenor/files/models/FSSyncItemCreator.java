/*
 * Rebuilds FSSyncItem objects from a Parcel for Android's Parcelable mechanism; the raw Creator
 * methods pass straight to the typed helpers, which call FSSyncItem's Parcel constructor or
 * allocate an FSSyncItem array.
 */
package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

final class FSSyncItemCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {		
		return createSyncItem(source);
	}
	
	@Override
	public Object[] newArray(int size) {		
		return createSyncItemArray(size);
	}
	
	public FSSyncItem createSyncItem(Parcel in) {
		return new FSSyncItem(in);
	}
	
	public FSSyncItem[] createSyncItemArray(int size) {
		return new FSSyncItem[size];
	}	
}
