// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.panels;

import javax.swing.JLabel;

/**
 * The host's label.
 */
public class FJLabel extends JLabel {
	public FJLabel(String text) {
		super(text);
	}
}
