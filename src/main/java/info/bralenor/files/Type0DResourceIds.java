/*
 * Declares nine literal int constants for type 0x0D, entries 0 to 8. None of them refers to
 * another, so they can be declared in any order.
 */
package info.bralenor.files;

/**
 * Nine literal constants cover 2131558400 to 2131558408 (0x7F0D0000 to 0x7F0D0008), one value
 * each.
 */
public final class Type0DResourceIds {
    public static final int ID_7F0C0001 = 2131558401;
    public static final int ID_7F0C0002 = 2131558402;
    /**
     * The lowest value, 2131558400, is declared third, after entries 1 and 2.
     */
    public static final int ID_7F0C0000 = 2131558400;
    public static final int ID_7F0C0003 = 2131558403;
    public static final int ID_7F0C0004 = 2131558404;
    public static final int ID_7F0C0005 = 2131558405;
    public static final int ID_7F0C0006 = 2131558406;
    public static final int ID_7F0C0007 = 2131558407;
    public static final int ID_7F0C0008 = 2131558408;
}
