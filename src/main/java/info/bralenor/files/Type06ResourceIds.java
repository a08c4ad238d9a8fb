/*
 * Declares two int constants as hex literals; the second, 2131099649, is one above the first.
 */
package info.bralenor.files;

/**
 * The names give the values in decimal and the initialisers give them in hex. For example,
 * 0x7f060000 is 2131099648.
 */
public final class Type06ResourceIds {

	public static final int RES_2131099648 = 0x7f060000;
	public static final int RES_2131099649 = 0x7f060001;

}
