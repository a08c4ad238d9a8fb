/*
 * Declares 103 int constants, entries 0x00 to 0x66 of type 0x0E, each a literal with no code
 * around it. Because they are compile-time constants, their values are copied into every class
 * that reads them, so changing one means recompiling those classes. All the values lie well below
 * Integer.MAX_VALUE, 2147483647, so none of them turns negative as an int.
 */
package info.bralenor.files;

// Resource ids of type 0x0E, named after their id.
public final class Type0EResourceIds {

    /**
     * Each value is the hex in its name read as a 32-bit int. For example, 0x7F0E0000 is 127·2^24
     * + 14·2^16 = 2130706432 + 917504 = 2131623936. This is the usual layout of Android resource
     * ids: the top byte is the package, the next byte is the type, and the low 16 bits are the
     * entry index. A name and its value must change together, or the name stops telling the reader
     * which id is meant.
     */
    public static final int RES_7F0E0000 = 2131623936;
    /**
     * Each following constant is one above the line before it, so entry 1 is 2131623936 + 1.
     */
    public static final int RES_7F0E0001 = 2131623937;
    public static final int RES_7F0E0002 = 2131623938;
    public static final int RES_7F0E0003 = 2131623939;
    public static final int RES_7F0E0004 = 2131623940;
    public static final int RES_7F0E0005 = 2131623941;
    public static final int RES_7F0E0006 = 2131623942;
    public static final int RES_7F0E0007 = 2131623943;
    public static final int RES_7F0E0008 = 2131623944;
    /**
     * Entry 9 is the last one whose hex digits read the same in decimal: 2131623936 + 9 =
     * 2131623945.
     */
    public static final int RES_7F0E0009 = 2131623945;
    /**
     * Hex digits in the names run past 9. RES_7F0E000A is entry 10, so its value is 2131623936 +
     * 10 = 2131623946, one above RES_7F0E0009.
     */
    public static final int RES_7F0E000A = 2131623946;
    public static final int RES_7F0E000B = 2131623947;
    /**
     * 0x0C is 12, so the value is 2131623948. The letters A to F cover entries 10 to 15 before the
     * name rolls to 0x10.
     */
    public static final int RES_7F0E000C = 2131623948;
    public static final int RES_7F0E000D = 2131623949;
    public static final int RES_7F0E000E = 2131623950;
    public static final int RES_7F0E000F = 2131623951;
    /**
     * 0x10 is entry 16, not 10: 2131623936 + 16 = 2131623952.
     */
    public static final int RES_7F0E0010 = 2131623952;
    /**
     * 0x11 is 1·16 + 1 = 17, which gives 2131623953, one above entry 16.
     */
    public static final int RES_7F0E0011 = 2131623953;
    public static final int RES_7F0E0012 = 2131623954;
    public static final int RES_7F0E0013 = 2131623955;
    public static final int RES_7F0E0014 = 2131623956;
    public static final int RES_7F0E0015 = 2131623957;
    /**
     * 0x16 is 1·16 + 6 = 22, so RES_7F0E0016 is 2131623936 + 22 = 2131623958.
     */
    public static final int RES_7F0E0016 = 2131623958;
    public static final int RES_7F0E0017 = 2131623959;
    public static final int RES_7F0E0018 = 2131623960;
    public static final int RES_7F0E0019 = 2131623961;
    public static final int RES_7F0E001A = 2131623962;
    public static final int RES_7F0E001B = 2131623963;
    public static final int RES_7F0E001C = 2131623964;
    public static final int RES_7F0E001D = 2131623965;
    public static final int RES_7F0E001E = 2131623966;
    /**
     * 0x1F is 31, which gives 2131623967. The next name rolls to 0x20, entry 32, at 2131623968.
     */
    public static final int RES_7F0E001F = 2131623967;
    public static final int RES_7F0E0020 = 2131623968;
    public static final int RES_7F0E0021 = 2131623969;
    public static final int RES_7F0E0022 = 2131623970;
    public static final int RES_7F0E0023 = 2131623971;
    public static final int RES_7F0E0024 = 2131623972;
    public static final int RES_7F0E0025 = 2131623973;
    public static final int RES_7F0E0026 = 2131623974;
    public static final int RES_7F0E0027 = 2131623975;
    public static final int RES_7F0E0028 = 2131623976;
    /**
     * To go from a value to its name: 2131623977 − 2131623936 = 41, and 41 = 2·16 + 9 = 0x29, so
     * this is RES_7F0E0029.
     */
    public static final int RES_7F0E0029 = 2131623977;
    public static final int RES_7F0E002A = 2131623978;
    public static final int RES_7F0E002B = 2131623979;
    public static final int RES_7F0E002C = 2131623980;
    public static final int RES_7F0E002D = 2131623981;
    public static final int RES_7F0E002E = 2131623982;
    public static final int RES_7F0E002F = 2131623983;
    /**
     * 0x30 is entry 48: 2131623936 + 48 = 2131623984.
     */
    public static final int RES_7F0E0030 = 2131623984;
    public static final int RES_7F0E0031 = 2131623985;
    public static final int RES_7F0E0032 = 2131623986;
    public static final int RES_7F0E0033 = 2131623987;
    public static final int RES_7F0E0034 = 2131623988;
    public static final int RES_7F0E0035 = 2131623989;
    public static final int RES_7F0E0036 = 2131623990;
    public static final int RES_7F0E0037 = 2131623991;
    public static final int RES_7F0E0038 = 2131623992;
    public static final int RES_7F0E0039 = 2131623993;
    /**
     * 0x3A is 3·16 + 10 = 58, which gives 2131623994.
     */
    public static final int RES_7F0E003A = 2131623994;
    public static final int RES_7F0E003B = 2131623995;
    public static final int RES_7F0E003C = 2131623996;
    public static final int RES_7F0E003D = 2131623997;
    public static final int RES_7F0E003E = 2131623998;
    /**
     * 0x3F is 63, which gives 2131623999; 0x40 below it is entry 64, 2131624000.
     */
    public static final int RES_7F0E003F = 2131623999;
    public static final int RES_7F0E0040 = 2131624000;
    public static final int RES_7F0E0041 = 2131624001;
    public static final int RES_7F0E0042 = 2131624002;
    public static final int RES_7F0E0043 = 2131624003;
    public static final int RES_7F0E0044 = 2131624004;
    public static final int RES_7F0E0045 = 2131624005;
    public static final int RES_7F0E0046 = 2131624006;
    public static final int RES_7F0E0047 = 2131624007;
    public static final int RES_7F0E0048 = 2131624008;
    public static final int RES_7F0E0049 = 2131624009;
    /**
     * Letters count as 10 to 15 in every position: 0x4A = 4·16 + 10 = 74, so the value is
     * 2131623936 + 74 = 2131624010.
     */
    public static final int RES_7F0E004A = 2131624010;
    public static final int RES_7F0E004B = 2131624011;
    public static final int RES_7F0E004C = 2131624012;
    public static final int RES_7F0E004D = 2131624013;
    public static final int RES_7F0E004E = 2131624014;
    public static final int RES_7F0E004F = 2131624015;
    /**
     * 0x50 is entry 80, which gives 2131624016.
     */
    public static final int RES_7F0E0050 = 2131624016;
    public static final int RES_7F0E0051 = 2131624017;
    public static final int RES_7F0E0052 = 2131624018;
    public static final int RES_7F0E0053 = 2131624019;
    public static final int RES_7F0E0054 = 2131624020;
    public static final int RES_7F0E0055 = 2131624021;
    public static final int RES_7F0E0056 = 2131624022;
    public static final int RES_7F0E0057 = 2131624023;
    public static final int RES_7F0E0058 = 2131624024;
    public static final int RES_7F0E0059 = 2131624025;
    /**
     * 0x5A is 5·16 + 10 = 90, so the value is 2131624026.
     */
    public static final int RES_7F0E005A = 2131624026;
    public static final int RES_7F0E005B = 2131624027;
    public static final int RES_7F0E005C = 2131624028;
    public static final int RES_7F0E005D = 2131624029;
    public static final int RES_7F0E005E = 2131624030;
    public static final int RES_7F0E005F = 2131624031;
    public static final int RES_7F0E0060 = 2131624032;
    public static final int RES_7F0E0061 = 2131624033;
    public static final int RES_7F0E0062 = 2131624034;
    /**
     * 0x63 is 99 and 0x64 is 100, so this value, 2131624035, is followed by 2131624036. The
     * decimal entry number gains a digit there, while the hex name does not.
     */
    public static final int RES_7F0E0063 = 2131624035;
    public static final int RES_7F0E0064 = 2131624036;
    public static final int RES_7F0E0065 = 2131624037;
    /**
     * Entries run from 0x0000 to 0x0066 with no gaps, giving 103 ids. Any value minus 2131623936
     * gives its entry index; here 102 gives 2131624038. The 16-bit entry field lets type 0x0E
     * reach 2131689471 before an id could spill into another type.
     */
    public static final int RES_7F0E0066 = 2131624038;
}
