// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.flowjo.core.histogram;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the modes of a histogram. A sparse histogram is noisy, so it is smoothed first; tops that
 * are small beside the highest, or that no clear valley parts from a higher neighbour, are noise.
 */
public class PeakFinder {
	/** The smoothing kernel's standard deviation, as a share of the channel count. */
	private static final double SMOOTHING = 1.0 / 64;
	/** A top lower than this share of the highest top is noise. */
	private static final double MIN_HEIGHT = 0.05;
	/** Two tops whose valley stays above this share of the lower top are one peak. */
	private static final double MAX_DIP = 0.8;
	private final DiscreteFunction mFunction;

	public PeakFinder(DiscreteFunction function) {
		mFunction = function;
	}

	/** The peaks in channel order; none for a histogram of zeros. */
	public PeakList findPeaks() {
		double[] counts = mFunction.getValues();
		double[] smooth = smooth(counts);
		List<Integer> tops = new ArrayList<Integer>();
		double highest = 0;
		for (int i = 1; i < smooth.length - 1; i++) {
			if (smooth[i] > smooth[i - 1] && smooth[i] >= smooth[i + 1]) {
				tops.add(i);
				highest = Math.max(highest, smooth[i]);
			}
		}
		double floor = MIN_HEIGHT * highest;
		tops.removeIf(top -> smooth[top] < floor);
		int k = 0;
		while (k + 1 < tops.size()) {
			int left = tops.get(k);
			int right = tops.get(k + 1);
			if (smooth[lowest(smooth, left, right, false)] > MAX_DIP * Math.min(smooth[left], smooth[right])) {
				tops.remove(smooth[left] < smooth[right] ? k : k + 1);
				k = Math.max(0, k - 1);
			} else {
				k++;
			}
		}
		PeakList peaks = new PeakList();
		for (k = 0; k < tops.size(); k++) {
			int top = tops.get(k);
			// A valley that is a run of empty channels is left out of both peaks.
			int min = lowest(smooth, k == 0 ? 0 : tops.get(k - 1), top, true);
			int max = lowest(smooth, top, k == tops.size() - 1 ? smooth.length - 1 : tops.get(k + 1), false);
			int position = min;
			double count = 0;
			for (int i = min; i <= max; i++) {
				count += counts[i];
				if (counts[i] > counts[position]) {
					position = i;
				}
			}
			peaks.add(new PeakInfo(position, min, max, count));
		}
		return peaks;
	}

	/** The lowest channel in [from, to]: the first of equals, or the last when last is set. */
	private static int lowest(double[] values, int from, int to, boolean last) {
		int at = from;
		for (int i = from; i <= to; i++) {
			if (values[i] < values[at] || last && values[i] == values[at]) {
				at = i;
			}
		}
		return at;
	}

	/** Spreads each channel's count over its neighbours with a Gaussian kernel. */
	private static double[] smooth(double[] counts) {
		double sigma = Math.max(1, counts.length * SMOOTHING);
		int reach = (int) (3 * sigma);
		double[] smooth = new double[counts.length];
		for (int i = 0; i < counts.length; i++) {
			for (int j = Math.max(0, i - reach); counts[i] != 0 && j <= Math.min(counts.length - 1, i + reach); j++) {
				smooth[j] += counts[i] * Math.exp(-(j - i) * (j - i) / (2 * sigma * sigma));
			}
		}
		return smooth;
	}
}
