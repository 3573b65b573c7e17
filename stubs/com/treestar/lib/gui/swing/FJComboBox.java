// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.swing;

import javax.swing.JComboBox;

/**
 * The host's drop-down list.
 */
public class FJComboBox extends JComboBox<Object> {
	public FJComboBox(Object[] items) {
		super(items);
	}
}
