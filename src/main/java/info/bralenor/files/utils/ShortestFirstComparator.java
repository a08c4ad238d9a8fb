/*
 * Orders strings by ascending length, so "a" sorts before "abc"; equal lengths compare as 0, and a
 * non-String element throws ClassCastException.
 */
package info.bralenor.files.utils;

import java.util.Comparator;

class ShortestFirstComparator implements Comparator {

    final SyncUtil syncUtil;

    ShortestFirstComparator(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public int compare(Object o, Object o1) {
        return this.compareLengthAsc((String) o, (String) o1);
    }

    public int compareLengthAsc(String s1, String s2) {
        return s1.length() == s2.length() ? 0 : (s1.length() > s2.length() ? 1 : -1);
    }
}
