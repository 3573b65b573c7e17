// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.flowjo.core.histogram;

/**
 * A function sampled at whole channels, such as a histogram.
 */
public class DiscreteFunction {
	private final double[] mValues;

	public DiscreteFunction(double[] values) {
		mValues = values;
	}

	public double[] getValues() {
		return mValues;
	}
}
