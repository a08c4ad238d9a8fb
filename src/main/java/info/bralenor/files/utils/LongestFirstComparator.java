/*
 * Orders strings by descending length, so "abc" sorts before "a"; equal lengths compare as 0, and
 * a non-String element throws ClassCastException.
 */
package info.bralenor.files.utils;

import java.util.Comparator;

class LongestFirstComparator implements Comparator {

    final SyncUtil syncUtil;

    LongestFirstComparator(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public int compare(Object o, Object o1) {
        return this.compareLengthDesc((String) o, (String) o1);
    }

    public int compareLengthDesc(String s1, String s2) {
        return s1.length() == s2.length() ? 0 : (s1.length() > s2.length() ? -1 : 1);
    }
}
