/*
 * Declares eight literal int constants for type 0x0A. Each initialiser stands alone, so the order
 * of declaration changes no value.
 */
package info.bralenor.files;

/**
 * Each decimal value is the hex in its name, e.g. 2131361792 = 0x7F0A0000. The entries are listed
 * out of order but cover 0x00 to 0x07.
 */
public final class Type0AResourceIds {
    public static final int RES_7F0A0003 = 2131361795;
    public static final int RES_7F0A0001 = 2131361793;
    public static final int RES_7F0A0004 = 2131361796;
    public static final int RES_7F0A0000 = 2131361792;
    public static final int RES_7F0A0005 = 2131361797;
    public static final int RES_7F0A0002 = 2131361794;
    public static final int RES_7F0A0006 = 2131361798;
    /**
     * 2131361792 + 7 = 2131361799 is the highest value; RES_7F0A0000 holds the lowest.
     */
    public static final int RES_7F0A0007 = 2131361799;

}
