/*
 * Orders sync items with directories ahead of files. Items of the same kind compare as 0, so a
 * stable sort such as Collections.sort keeps their original order.
 */
package info.bralenor.files.utils;

import info.bralenor.files.models.FSSyncItem;

import java.util.Comparator;

class SyncItemComparator implements Comparator {

    final SyncUtil syncUtil;

    SyncItemComparator(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public int compare(Object o, Object o1) {

        return this.compareItems((FSSyncItem) o, (FSSyncItem) o1);
    }

    public int compareItems(FSSyncItem s1, FSSyncItem s2) {

        return s1.isDirectory() == s2.isDirectory() ? 0 : (s1.isDirectory() ? -1 : 1);
    }
}
