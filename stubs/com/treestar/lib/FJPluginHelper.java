// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib;

import com.treestar.lib.fcs.ParameterUtil;
import com.treestar.lib.xml.SElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Histograms of a population's events. The channels of a parameter spread evenly over the range
 * of its values in the sample, channel 0 at the lowest.
 */
public class FJPluginHelper {
	/**
	 * Counts the population's values of a parameter into size channels. With strippedName the
	 * parameter is found by its name without the stain part.
	 */
	public static double[] getHistogram(SElement populationElement, String parameter, boolean strippedName, int size) {
		double[] values = values(PluginHelper.getSampleURI(populationElement), parameter, strippedName);
		double[] scale = scale(values, size);
		double[] histogram = new double[size];
		for (double value : values) {
			histogram[Math.min(size - 1, (int) ((value - scale[0]) / scale[1]))]++;
		}
		return histogram;
	}

	/** The parameter's value at the start of a channel, of size channels. */
	public static double channelToScale(String sampleURI, String parameter, int channel, int size) {
		double[] scale = scale(values(sampleURI, parameter, true), size);
		return scale[0] + channel * scale[1];
	}

	/** The lowest value and the width of a channel, of size channels over the values' range. */
	private static double[] scale(double[] values, int size) {
		double lowest = Arrays.stream(values).min().orElse(0);
		return new double[] { lowest, (Arrays.stream(values).max().orElse(0) - lowest) / size };
	}

	private static double[] values(String sampleURI, String parameter, boolean strippedName) {
		List<String> rows;
		try {
			rows = Files.readAllLines(Paths.get(sampleURI));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String[] names = rows.get(0).split(",");
		for (int column = 0; column < names.length; column++) {
			String name = strippedName ? ParameterUtil.stripStainName(names[column]) : names[column];
			if (name.equals(parameter)) {
				final int at = column;
				return rows.stream().skip(1).mapToDouble(row -> Double.parseDouble(row.split(",")[at])).toArray();
			}
		}
		throw new IllegalArgumentException("No parameter " + parameter + " in " + sampleURI);
	}
}
