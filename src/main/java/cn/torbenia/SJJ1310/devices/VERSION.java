/*
 * Exposes one constant, VALUE, which joins the library name and its version with a hyphen.
 */
package cn.torbenia.SJJ1310.devices;

public class VERSION {
	private static final String NAME = "TassHsmLib-SJJ1310";
	private static final String VERSION = "1.5.20";
	public static final String VALUE = NAME + "-" + VERSION;
}
