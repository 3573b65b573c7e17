// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.core;

/**
 * The kinds of file the host can export for a plug-in. A plug-in that needs none returns null;
 * this stand-in exports nothing, so it lists none.
 */
public enum ExportFileTypes {
}
