/*
 * Declares twelve int constants for entries 0x00 to 0x0B of type 0x04. Each is a literal
 * compile-time constant, so javac copies its value into every class that reads it, and changing
 * one means recompiling those classes.
 */
package info.bralenor.files;

/**
 * Each decimal value is the hex in its name, e.g. 2130968576 = 0x7F040000. The entries run 0x00 to
 * 0x0B without gaps.
 */
public final class Type04ResourceIds {
    public static final int RES_7F040000 = 2130968576;
    public static final int RES_7F040001 = 2130968577;
    public static final int RES_7F040002 = 2130968578;
    public static final int RES_7F040003 = 2130968579;
    public static final int RES_7F040004 = 2130968580;
    public static final int RES_7F040005 = 2130968581;
    public static final int RES_7F040006 = 2130968582;
    public static final int RES_7F040007 = 2130968583;
    public static final int RES_7F040008 = 2130968584;
    public static final int RES_7F040009 = 2130968585;
    public static final int RES_7F04000A = 2130968586;
    /**
     * Entry 11: 2130968576 + 11 = 2130968587.
     */
    public static final int RES_7F04000B = 2130968587;

}
