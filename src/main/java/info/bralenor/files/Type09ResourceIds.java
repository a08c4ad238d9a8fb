/*
 * Declares eight literal int constants for entries 0x00 to 0x07 of type 0x09; nothing here
 * computes or checks them.
 */
package info.bralenor.files;

/**
 * Each decimal value is the hex in its name, e.g. 2131296256 = 0x7F090000. The entries run 0x00 to
 * 0x07.
 */
public final class Type09ResourceIds {
    public static final int RES_7F090000 = 2131296256;
    public static final int RES_7F090001 = 2131296257;
    public static final int RES_7F090002 = 2131296258;
    public static final int RES_7F090003 = 2131296259;
    public static final int RES_7F090004 = 2131296260;
    public static final int RES_7F090005 = 2131296261;
    public static final int RES_7F090006 = 2131296262;
    /**
     * Entry 7: 2131296256 + 7 = 2131296263, the highest value.
     */
    public static final int RES_7F090007 = 2131296263;

}
