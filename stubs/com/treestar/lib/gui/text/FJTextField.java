// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.text;

import javax.swing.JTextField;

/**
 * The host's text field.
 */
public class FJTextField extends JTextField {
	/** Wide enough for a gate name. */
	private static final int COLUMNS = 20;

	public FJTextField() {
		super(COLUMNS);
	}
}
