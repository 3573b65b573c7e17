// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Lays its components out in a row, left to right.
 */
public class HBox extends Box {
	public HBox(Component... components) {
		super(BoxLayout.X_AXIS);
		for (Component component : components) {
			add(component);
		}
	}
}
