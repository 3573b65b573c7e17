// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.flowjo.core.histogram;

/**
 * One peak of a histogram: the channel of its top, the channels where it begins and ends, and the
 * events from its first channel to its last.
 */
public class PeakInfo {
	private final int mPosition;
	private int mMin;
	private int mMax;
	private double mCount;

	public PeakInfo(int position, int min, int max, double count) {
		mPosition = position;
		mMin = min;
		mMax = max;
		mCount = count;
	}

	public int getPosition() {
		return mPosition;
	}

	public int getMin() {
		return mMin;
	}

	public void setMin(int min) {
		mMin = min;
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
	}

	public double getCount() {
		return mCount;
	}

	public void setCount(double count) {
		mCount = count;
	}
}
