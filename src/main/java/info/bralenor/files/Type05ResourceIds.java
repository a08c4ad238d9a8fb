/*
 * Declares two consecutive literal int constants for type 0x05, entries 0 and 1.
 */
package info.bralenor.files;

/**
 * There are two literal constants: 2131034112 = 0x7F050000 and 2131034113 = 0x7F050001.
 */
public final class Type05ResourceIds {
    public static final int ID_7F040000 = 2131034112;
    public static final int ID_7F040001 = 2131034113;
}
