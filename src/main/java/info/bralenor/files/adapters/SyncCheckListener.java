/*
 * Reports an FSSyncItem together with its new checked boolean value.
 */
package info.bralenor.files.adapters;

import info.bralenor.files.models.FSSyncItem;

public interface SyncCheckListener {

    public void onCheckChanged(FSSyncItem syncItem, boolean value);

}
