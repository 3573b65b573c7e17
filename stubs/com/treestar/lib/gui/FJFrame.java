// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.gui;

import javax.swing.JFrame;

/**
 * The host's frame, used as the owner of the plug-in's dialogs.
 */
public class FJFrame extends JFrame {
}
