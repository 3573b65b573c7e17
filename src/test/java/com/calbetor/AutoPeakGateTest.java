/*
 * Checks how the plug-in saves and restores its settings and the range gates it returns on
 * stubs/events.csv. Each run starts from BASE with a few attributes changed, is restored with
 * setElement and is invoked on a population naming that file. The returned Gating-ML is parsed
 * into a min and max for each parameter, and these are checked against the known cluster centres.
 */
package com.calbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings and the gates, on stubs/events.csv: FSC-A has clusters at 300 and 700, and
 * "FITC-A :: CD3" has clusters at 120, 450 and 800.
 */
public class AutoPeakGateTest {
	/** Settings in the order getElement writes them, none at its default. */
	private static final String[] SETTINGS = { "gateName", "CD3 high", "notGate", "true", "useParameter1", "false",
			"parameter1", "FITC-A", "gateOption1", "3", "useHigh1", "false", "percent1", "12.5", "useParameter2", "true",
			"parameter2", "FSC-A", "gateOption2", "2", "useHigh2", "false", "percent2", "80.0" };

	/** The settings that each run changes: parameter 1 alone, on FSC-A. */
	private static final String[] BASE = { "gateName", "PeakGate", "notGate", "false", "useParameter1", "true",
			"parameter1", "FSC-A", "gateOption1", "1", "useHigh1", "true", "percent1", "0", "useParameter2", "false",
			"parameter2", "FITC-A", "gateOption2", "1", "useHigh2", "true", "percent2", "0" };

	@Test
	public void settingsAreRestoredAsSaved() {
		SElement saved = settings(SETTINGS);
		AutoPeakGate gate = new AutoPeakGate();
		gate.setElement(saved);
		// The round trip must match text for text, so getElement must write every attribute back
		// in the order it was set.
		assertEquals(saved.getXMLString(), gate.getElement().getXMLString());
		// A gate that was never given settings writes no attributes at all.
		assertEquals("<AutoPeakGate/>", new AutoPeakGate().getElement().getXMLString());
	}

	@Test
	public void oneParameterGateSurroundsTheChosenPeak() throws Exception {
		double[] high = range("FSC-A", 2, true, 0);
		// The high range starts between the two clusters and runs past 700.
		assertTrue(300 < high[0] && high[0] < 700 && 700 < high[1]);
		double[] low = range("FSC-A", 2, false, 0);
		assertTrue(low[0] < 300 && 300 < low[1] && low[1] < 700);
		double[] percent = range("FSC-A", 1, true, 50);
		// Option 1 at 50 percent must lie strictly inside the range that option 2 gives.
		assertTrue(high[0] < percent[0] && percent[0] < percent[1] && percent[1] < high[1]);
		double[] highTail = range("FSC-A", 3, true, 50);
		// The high tail starts near the 700 cluster and reaches past 790; the low tail below
		// mirrors it around 300.
		assertTrue(650 < highTail[0] && highTail[0] < 750 && highTail[1] > 790);
		double[] lowTail = range("FSC-A", 3, false, 50);
		assertTrue(lowTail[0] < 220 && 250 < lowTail[1] && lowTail[1] < 350);
	}

	@Test
	public void morePeaksAreFoldedIntoALowAndAHighOne() throws Exception {
		double[] high = range("FITC-A", 2, true, 0);
		// With three clusters, the high range starts between 120 and 450, so 450 and 800 fall
		// together in one high part and 120 alone in the low one.
		assertTrue(120 < high[0] && high[0] < 450 && 800 < high[1]);
		double[] low = range("FITC-A", 2, false, 0);
		assertTrue(low[0] < 120 && 120 < low[1] && low[1] < 450);
	}

	@Test
	public void secondParameterAloneGatesWithItsOwnOptions() throws Exception {
		Map<String, double[]> gate = bounds(run("useParameter1", "false", "useParameter2", "true", "parameter2", "FSC-A",
				"gateOption2", "2", "useHigh2", "false"));
		// Only one dimension is returned, on parameter 2's FSC-A, because parameter 1 is off.
		assertEquals("[FSC-A]", gate.keySet().toString());
		assertTrue(gate.get("FSC-A")[1] < 700);
	}

	@Test
	public void twoParametersMakeOneRectangle() throws Exception {
		ExternalAlgorithmResults results = run("notGate", "true", "useParameter2", "true", "parameter1", "FSC-A",
				"gateOption1", "2", "useHigh1", "true", "parameter2", "FITC-A", "gateOption2", "2", "useHigh2", "false");
		Map<String, double[]> gate = bounds(results);
		// FSC-A keeps its high part and FITC-A its low part, in the same gate.
		assertTrue(gate.get("FSC-A")[0] > 300 && gate.get("FITC-A")[1] < 450);
		assertTrue(results.getGatingML().contains("gating:RectangleGate gating:id=\"PeakGate\" not=\"true\""));
		assertEquals("You cannot select the same parameter twice for the same gate.",
				run("useParameter2", "true", "parameter2", "FSC-A").getErrorMessage());
		assertEquals("No parameter selected", run("useParameter1", "false").getErrorMessage());
		// SSC-A is not a column of the sample. Only the presence of a message is checked, not its
		// text.
		assertNotNull(run("parameter1", "SSC-A").getErrorMessage());
	}

	private static SElement settings(String... attributes) {
		SElement element = new SElement("AutoPeakGate");
		// Attributes come in name and value pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < attributes.length; i += 2) {
			element.setAttribute(attributes[i], attributes[i + 1]);
		}
		return element;
	}

	/** Restores BASE with the changes, as the host restores settings, and runs the plug-in on stubs/events.csv. */
	private static ExternalAlgorithmResults run(String... changes) {
		SElement element = settings(BASE);
		for (int i = 0; i < changes.length; i += 2) {
			// A changed key keeps the place BASE gave it, because the attributes are held in
			// insertion order.
			element.setAttribute(changes[i], changes[i + 1]);
		}
		AutoPeakGate gate = new AutoPeakGate();
		gate.setElement(element);
		SElement population = new SElement("Population");
		population.setString(PluginHelper.SAMPLE_URI, "stubs/events.csv");
		// The analysis and cache files are null; the events are read through the population's
		// sample attribute alone.
		return gate.invokeAlgorithm(population, null, null);
	}

	/** The range of a gate on parameter 1 alone with these options. */
	private static double[] range(String parameter, int gateOption, boolean useHigh, double percent) throws Exception {
		// The options are passed as text, so 50 becomes "50.0" and true becomes "true", as in
		// saved settings.
		return bounds(run("parameter1", parameter, "gateOption1", String.valueOf(gateOption), "useHigh1",
				String.valueOf(useHigh), "percent1", String.valueOf(percent))).get(parameter);
	}

	/** Each dimension of the gate by its parameter: its min and max. */
	private static Map<String, double[]> bounds(ExternalAlgorithmResults results) throws Exception {
		NodeList dimensions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(results.getGatingML().getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("gating:dimension");
		// Insertion order keeps the dimensions as the gate lists them, so keySet prints them in
		// that order.
		Map<String, double[]> bounds = new LinkedHashMap<String, double[]>();
		for (int i = 0; i < dimensions.getLength(); i++) {
			Element dimension = (Element) dimensions.item(i);
			// The parameter name is taken from the first fcs-dimension inside each dimension.
			Element fcsDimension = (Element) dimension.getElementsByTagName("data-type:fcs-dimension").item(0);
			bounds.put(fcsDimension.getAttribute("data-type:name"), new double[] {
					Double.parseDouble(dimension.getAttribute("gating:min")), Double.parseDouble(dimension.getAttribute("gating:max")) });
		}
		return bounds;
	}
}
