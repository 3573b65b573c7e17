// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.numberfields;

import java.text.NumberFormat;

import javax.swing.text.NumberFormatter;

/**
 * Shows and reads numbers in the user's locale with a fixed number of decimals.
 */
public class IntlFormatter extends NumberFormatter {
	public IntlFormatter(int decimals) {
		super(NumberFormat.getNumberInstance());
		NumberFormat format = (NumberFormat) getFormat();
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
	}
}
