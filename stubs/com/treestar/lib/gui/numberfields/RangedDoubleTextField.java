// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.numberfields;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A field for a number held within [min, max], shown by its formatter.
 */
public class RangedDoubleTextField extends JFormattedTextField {
	/** Wide enough for the largest value with its decimals. */
	private static final int COLUMNS = 8;
	private final double mMin;
	private final double mMax;
	private final IntlFormatter mFormatter;

	public RangedDoubleTextField(double min, double max, IntlFormatter formatter) {
		super(formatter);
		mMin = min;
		mMax = max;
		mFormatter = formatter;
		setColumns(COLUMNS);
	}

	public void setDouble(double value) {
		setValue(value);
	}

	/** The typed value, or the last one set when the text is no number, held within [min, max]. */
	public double getDouble() {
		double value;
		try {
			value = ((Number) mFormatter.stringToValue(getText())).doubleValue();
		} catch (ParseException e) {
			value = ((Number) getValue()).doubleValue();
		}
		return Math.max(mMin, Math.min(mMax, value));
	}
}
