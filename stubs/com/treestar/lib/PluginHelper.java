// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib;

import com.treestar.lib.xml.SElement;

/**
 * Reads population elements and writes gates for plug-ins. In this stand-in a population's
 * element names its sample, a CSV file of events: a header row of parameter names, then one event
 * a row.
 */
public class PluginHelper {
	/** The population element's attribute that names its sample file. */
	public static final String SAMPLE_URI = "uri";

	/** The sample file of the population's events. */
	public static String getSampleURI(SElement populationElement) {
		return populationElement.getString(SAMPLE_URI);
	}

	/**
	 * A Gating-ML 2.0 rectangle gate named gateName, with one dimension for each parameter: one
	 * alone, a range gate, when the second parameter is null. A NOT gate is marked by its "not"
	 * attribute.
	 */
	public static SElement createRectGate(String gateName, String parameter1, double min1, double max1,
			String parameter2, double min2, double max2, boolean notGate) {
		SElement gate = new SElement("gating:RectangleGate");
		gate.setString("gating:id", gateName);
		if (notGate) {
			gate.setBool("not", true);
		}
		gate.addContent(dimension(parameter1, min1, max1));
		if (parameter2 != null) {
			gate.addContent(dimension(parameter2, min2, max2));
		}
		return gate;
	}

	private static SElement dimension(String parameter, double min, double max) {
		SElement dimension = new SElement("gating:dimension");
		dimension.setDouble("gating:min", min);
		dimension.setDouble("gating:max", max);
		SElement fcsDimension = new SElement("data-type:fcs-dimension");
		fcsDimension.setString("data-type:name", parameter);
		dimension.addContent(fcsDimension);
		return dimension;
	}
}
