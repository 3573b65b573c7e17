// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.fcs;

/**
 * Helpers for parameter names.
 */
public class ParameterUtil {
	/** The separator between a parameter's name and its stain, as in "FITC-A :: CD3". */
	private static final String STAIN_SEPARATOR = "::";

	/**
	 * Drops the stain part of a name: "FITC-A :: CD3" gives "FITC-A". A name with no stain part
	 * stays as it is.
	 */
	public static String stripStainName(String name) {
		int at = name.indexOf(STAIN_SEPARATOR);
		return at < 0 ? name : name.substring(0, at).trim();
	}
}
