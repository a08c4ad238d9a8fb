/*
 * Declares 38 literal int constants for type 0x10, entries 0x00 to 0x25, in two runs. Each one is
 * a compile-time constant that is copied into any class reading it, so neither the order of
 * declaration nor the order of initialisation matters.
 */
package info.bralenor.files;

/**
 * There are 38 literal constants, covering 2131755008 to 2131755045 (0x7F100000 to 0x7F100025),
 * each exactly once. The run 0x1A–0x25 is declared before 0x00–0x19, which does not change any
 * value.
 */
public final class Type10ResourceIds {
    /**
     * This is declared first but is not the lowest: 0x1A is 26, so the value is 2131755008 + 26 =
     * 2131755034.
     */
    public static final int ID_7F0F001A = 2131755034;
    public static final int ID_7F0F001B = 2131755035;
    public static final int ID_7F0F001C = 2131755036;
    public static final int ID_7F0F001D = 2131755037;
    public static final int ID_7F0F001E = 2131755038;
    public static final int ID_7F0F001F = 2131755039;
    public static final int ID_7F0F0020 = 2131755040;
    public static final int ID_7F0F0021 = 2131755041;
    public static final int ID_7F0F0022 = 2131755042;
    public static final int ID_7F0F0023 = 2131755043;
    public static final int ID_7F0F0024 = 2131755044;
    /**
     * 0x25 is 37, which gives 2131755045, the highest value in the class.
     */
    public static final int ID_7F0F0025 = 2131755045;
    /**
     * This is the lowest value: 2131755008 = 0x7F100000 = 2130706432 + 16 × 65536.
     */
    public static final int ID_7F0F0000 = 2131755008;
    public static final int ID_7F0F0001 = 2131755009;
    public static final int ID_7F0F0002 = 2131755010;
    public static final int ID_7F0F0003 = 2131755011;
    public static final int ID_7F0F0004 = 2131755012;
    public static final int ID_7F0F0005 = 2131755013;
    public static final int ID_7F0F0006 = 2131755014;
    public static final int ID_7F0F0007 = 2131755015;
    public static final int ID_7F0F0008 = 2131755016;
    public static final int ID_7F0F0009 = 2131755017;
    /**
     * 0x0A is 10, which gives 2131755018.
     */
    public static final int ID_7F0F000A = 2131755018;
    public static final int ID_7F0F000B = 2131755019;
    public static final int ID_7F0F000C = 2131755020;
    public static final int ID_7F0F000D = 2131755021;
    public static final int ID_7F0F000E = 2131755022;
    /**
     * 0x0F is 15, which gives 2131755023; the next line, 0x10, is entry 16 at 2131755024.
     */
    public static final int ID_7F0F000F = 2131755023;
    public static final int ID_7F0F0010 = 2131755024;
    public static final int ID_7F0F0011 = 2131755025;
    public static final int ID_7F0F0012 = 2131755026;
    public static final int ID_7F0F0013 = 2131755027;
    public static final int ID_7F0F0014 = 2131755028;
    public static final int ID_7F0F0015 = 2131755029;
    public static final int ID_7F0F0016 = 2131755030;
    public static final int ID_7F0F0017 = 2131755031;
    public static final int ID_7F0F0018 = 2131755032;
    /**
     * 0x19 is 25, which gives 2131755033. That is one below the first declared value, 2131755034,
     * so the two runs meet with no gap and no overlap.
     */
    public static final int ID_7F0F0019 = 2131755033;
}
