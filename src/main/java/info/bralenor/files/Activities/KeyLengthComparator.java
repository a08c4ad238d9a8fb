/*
 * Raw Comparator that DeleteStackClickListener uses to sort URI strings by their length alone.
 */
package info.bralenor.files.Activities;

import java.util.Comparator;

class KeyLengthComparator implements Comparator {
    final DeleteStackClickListener parent;

    KeyLengthComparator(DeleteStackClickListener parent) {
        this.parent = parent;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be Strings. Equal lengths return 0, so Collections.sort, which is
        // stable, keeps such strings in their input order.
        return this.compareByLength((String) o1, (String) o2);
    }

    // Orders longer strings before shorter ones.
    public int compareByLength(String a, String b) {
        if (a.length() == b.length()) {
            return 0;
        }
        if (a.length() > b.length()) {
            return -1;
        }
        return 1;
    }
}
