/*
 * Lets Android rebuild Sync objects from a Parcel through Sync's Parcel constructor, and allocate
 * typed Sync arrays.
 */
package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SyncCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return new Sync(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new Sync[size];
	}
}
