/*
 * Rebuilds ePubTOCSection objects from a Parcel by calling their Parcel constructor, and allocates
 * arrays of that type. The raw Creator interface methods return Object and hand off to the typed
 * helpers.
 */
package info.bralenor.files.models;

import android.os.Parcel;
import android.os.Parcelable;

final class TocSectionCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel parcel) {
        return readSection(parcel);
    }

    public Object[] newArray(int size) {
        return newSectionArray(size);
    }

    public ePubTOCSection readSection(Parcel in) {
        return new ePubTOCSection(in);
    }

    public ePubTOCSection[] newSectionArray(int size) {
        return new ePubTOCSection[size];
    }
}
