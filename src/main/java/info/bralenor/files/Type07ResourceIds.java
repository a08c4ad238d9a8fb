/*
 * Declares twelve literal int constants for type 0x07, one for each entry from 0x00 to 0x0B, with
 * no code. As compile-time constants, their values are copied into any class that reads them.
 */
package info.bralenor.files;

/**
 * Twelve consecutive literal values run from 2131165184 (0x7F070000) to 2131165195 (0x7F07000B).
 * They are declared in ascending order.
 */
public final class Type07ResourceIds {
    public static final int ID_7F060000 = 2131165184;
    public static final int ID_7F060001 = 2131165185;
    public static final int ID_7F060002 = 2131165186;
    public static final int ID_7F060003 = 2131165187;
    public static final int ID_7F060004 = 2131165188;
    public static final int ID_7F060005 = 2131165189;
    public static final int ID_7F060006 = 2131165190;
    public static final int ID_7F060007 = 2131165191;
    public static final int ID_7F060008 = 2131165192;
    public static final int ID_7F060009 = 2131165193;
    public static final int ID_7F06000A = 2131165194;
    /**
     * 2131165184 + 11 = 2131165195, the top of the run.
     */
    public static final int ID_7F06000B = 2131165195;
}
