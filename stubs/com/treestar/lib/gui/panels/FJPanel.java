// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.panels;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Stacks the rows added to it, top to bottom.
 */
public class FJPanel extends JPanel {
	public FJPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
}
