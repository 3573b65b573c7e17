// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.swing;

import javax.swing.JRadioButton;

/**
 * The host's radio button.
 */
public class FJRadioButton extends JRadioButton {
	public FJRadioButton(String text) {
		super(text);
	}
}
