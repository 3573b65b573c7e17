// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Makes its buttons exclusive: selecting one deselects the others.
 */
public class FJButtonGroup extends ButtonGroup {
	public FJButtonGroup(AbstractButton... buttons) {
		for (AbstractButton button : buttons) {
			add(button);
		}
	}
}
