/*
 * Orders Strings by length alone, shorter first, so strings of equal length compare as equal
 * whatever their text; MultiDownloadCommand sorts parent paths with it.
 */
package info.bralenor.files.dav2;

import java.util.Comparator;

class LengthComparator implements Comparator {
        final MultiDownloadCommand owner;

        LengthComparator(MultiDownloadCommand multiDownloadCommand) {
            owner = multiDownloadCommand;
        }

		@Override
		public int compare(Object object1, Object object2) {
            // Both arguments must be Strings, or these casts throw ClassCastException.
            String string1 = (String) object1;
            String string2 = (String) object2;

            return compareLength(string1, string2);
        }

        public int compareLength(String string1, String string2) {
            if (string1.length() > string2.length()) {
                return 1;
            } else if (string1.length() == string2.length()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
