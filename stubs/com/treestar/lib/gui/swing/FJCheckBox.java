// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui.swing;

import javax.swing.JCheckBox;

/**
 * The host's check box.
 */
public class FJCheckBox extends JCheckBox {
}
