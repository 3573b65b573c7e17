// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.flowjo.core.histogram;

import java.util.ArrayList;

/**
 * Peaks in channel order.
 */
public class PeakList extends ArrayList<PeakInfo> {
}
