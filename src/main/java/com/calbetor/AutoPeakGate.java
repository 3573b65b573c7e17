/*
 * Places a rectangular gate on one or two parameters of a population, sized from the peaks of each
 * parameter's histogram. promptForOptions fills the m-prefixed fields from a dialog, and
 * getElement/setElement save and restore the same fields, so invokeAlgorithm depends on one of
 * them having run first. invokeAlgorithm builds a histogram per parameter, finds its peaks, merges
 * more than two peaks into a low and a high peak, and asks evaluateSingleParameter for a min/max
 * range per parameter. Those ranges are turned into a Gating-ML rectangle gate, or an error
 * message is returned.
 */
package com.calbetor;

import com.treestar.flowjo.core.histogram.DiscreteFunction;
import com.treestar.flowjo.core.histogram.PeakFinder;
import com.treestar.flowjo.core.histogram.PeakInfo;
import com.treestar.flowjo.core.histogram.PeakList;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.ExternalPopulationAlgorithmInterface;
import com.treestar.lib.fcs.ParameterUtil;
import com.treestar.lib.gui.FJButtonGroup;
import com.treestar.lib.gui.FJFrame;
import com.treestar.lib.gui.HBox;
import com.treestar.lib.gui.numberfields.IntlFormatter;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.gui.panels.FJPanel;
import com.treestar.lib.gui.swing.FJCheckBox;
import com.treestar.lib.gui.swing.FJComboBox;
import com.treestar.lib.gui.swing.FJRadioButton;
import com.treestar.lib.gui.text.FJTextField;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Fields ending in 1 belong to the left dialog column and first parameter, and fields ending in 2
 * to the right column and second parameter; each pair is picked by the boolean flag passed to
 * evaluateSingleParameter.
 */
public class AutoPeakGate implements ExternalPopulationAlgorithmInterface{
	private String mGateName = "PeakGate";
	private String mParameter1 = "";
	private String mParameter2 = "";
	/**
	 * Gate option codes are 1 for percent of peak, 2 for peak edges and 3 for high or low value,
	 * the same codes used by the switches in promptForOptions and by evaluateSingleParameter.
	 */
	private int mGateOption1 = 1;
	private int mGateOption2 = 1;
	/**
	 * When true, the second peak is used if there are at least two, and option 3 gates from the
	 * top of the scale; when false, the first peak and the bottom of the scale are used.
	 */
	private boolean mUseHigh1 = true;
	private boolean mUseHigh2 = true;
	private boolean mUseParameter1 = true;
	private boolean mUseParameter2 = false;
	/**
	 * Stored in percent units as typed (the entry field allows 0 to 1000) and divided by 100
	 * before use.
	 */
	private double mPercent1 = 0;
	private double mPercent2 = 0;
	/**
	 * Channel count requested for each histogram; it also bounds every channel scan and is passed
	 * to each channel-to-scale conversion.
	 */
	private int histoSize = 4096;
	private boolean mNotGate = false;

	/**
	 * Attribute keys shared by getElement and setElement; renaming one stops settings saved under
	 * the old key from being read back.
	 */
	static final String gateName = "gateName";
	static final String notGate = "notGate";
	static final String useParameter1 = "useParameter1";
	static final String useParameter2 = "useParameter2";
	static final String parameter1 = "parameter1";
	static final String parameter2 = "parameter2";
	static final String gateOption1 = "gateOption1";
	static final String gateOption2 = "gateOption2";
	static final String useHigh1 = "useHigh1";
	static final String useHigh2 = "useHigh2";
	static final String percent1 = "percent1";
	static final String percent2 = "percent2";

	@Override
	public String getName() {
		return "AutoPeakGate";
	}

	@Override
	public SElement getElement(){
		SElement se = new SElement(getClass().getSimpleName());
		// Settings are written only after a first parameter has been chosen, so an unconfigured
		// instance saves an element carrying only its class name.
		if (!mParameter1.isEmpty()) {
			se.setString(gateName, mGateName);
			se.setBool(notGate, mNotGate);
			se.setBool(useParameter1, mUseParameter1);
			se.setString(parameter1, mParameter1);
			se.setInt(gateOption1, mGateOption1);
			se.setBool(useHigh1, mUseHigh1);
			se.setDouble(percent1, mPercent1);
			se.setBool(useParameter2, mUseParameter2);
			se.setString(parameter2, mParameter2);
			se.setInt(gateOption2, mGateOption2);
			se.setBool(useHigh2, mUseHigh2);
			se.setDouble(percent2, mPercent2);
		}
		return se;
	}

	@Override
	public void setElement(SElement se) {
		if(se != null) {
			// Reads back exactly the keys getElement writes and replaces every stored setting; a
			// null element leaves the fields as they are.
			mGateName = se.getString(gateName);
			mNotGate = se.getBool(notGate);
			mUseParameter1 = se.getBool(useParameter1);
			mParameter1 = se.getString(parameter1);
			mGateOption1 = se.getInt(gateOption1);
			mUseHigh1 = se.getBool(useHigh1);
			mPercent1 = se.getDouble(percent1);
			mUseParameter2 = se.getBool(useParameter2);
			mParameter2 = se.getString(parameter2);
			mGateOption2 = se.getInt(gateOption2);
			mUseHigh2 = se.getBool(useHigh2);
			mPercent2 = se.getDouble(percent2);
		}
	}

	@Override
	public List<String> getParameters() {
		return null;
	}
	
	@Override
	public Icon getIcon(){
		return null;
	}

	@Override
	public boolean promptForOptions (SElement rootEl, List<String> names) {		
		boolean doIt = false;
		
		FJTextField nameTextField = new FJTextField();
		nameTextField.setName("GateName");
		HBox nameRow = new HBox(Box.createHorizontalStrut(0), nameTextField, Box.createHorizontalGlue());
		FJCheckBox notGateBox = new FJCheckBox();
		notGateBox.setText("Create NOT Gate");
		HBox notGateRow = new HBox(Box.createHorizontalStrut(0), notGateBox, Box.createHorizontalGlue());
		
		FJPanel peakPanel = new FJPanel();
		FJPanel peakPanel2 = new FJPanel();
		
		FJRadioButton useParameter1 = new FJRadioButton("Use parameter1");
		useParameter1.setName("UseParameter1");
		FJRadioButton useParameter2 = new FJRadioButton("Use parameter2");
		useParameter2.setName("UseParameter2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(0), useParameter1, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(0), useParameter2, Box.createHorizontalGlue()));

		// The combo boxes show stripped names, and the chosen names are stripped again before
		// being stored, so setSelectedItem with a saved name can match a combo entry.
		List<String> strippedNames = new ArrayList<String>();
		for(String n : names) {
			strippedNames.add(ParameterUtil.stripStainName(n));
		}

		FJComboBox parameterDropDown1 = new FJComboBox(strippedNames.toArray());
		parameterDropDown1.setName("ParameterComboBox1");
		FJComboBox parameterDropDown2 = new FJComboBox(strippedNames.toArray());
		parameterDropDown2.setName("ParameterComboBox2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(0), parameterDropDown1, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(0), parameterDropDown2, Box.createHorizontalGlue()));
		
		FJRadioButton percentOfPeak = new FJRadioButton("% of peak");
		percentOfPeak.setName("PercentOfPeak1");
		FJRadioButton percentOfPeak2 = new FJRadioButton("% of peak");
		percentOfPeak2.setName("PercentOfPeak2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(0), percentOfPeak, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(0), percentOfPeak2, Box.createHorizontalGlue()));
		
		FJRadioButton edgesOfPeak = new FJRadioButton("Edges of peak");
		edgesOfPeak.setName("EdgesOfPeak1");
		FJRadioButton edgesOfPeak2 = new FJRadioButton("Edges of peak");
		edgesOfPeak2.setName("EdgesOfPeak2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(0), edgesOfPeak, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(0), edgesOfPeak2, Box.createHorizontalGlue()));
		
		FJRadioButton highOrLow = new FJRadioButton("High or low value");
		highOrLow.setName("HighOrLowValue1");
		FJRadioButton highOrLow2 = new FJRadioButton("High or low value");
		highOrLow2.setName("HighOrLowValue2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(0), highOrLow, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(0), highOrLow2, Box.createHorizontalGlue()));
		
		FJLabel percentEntryLabel = new FJLabel("Percent");
		percentEntryLabel.setName("PercentEntryLabel1");
		FJLabel percentEntryLabel2 = new FJLabel("Percent");
		percentEntryLabel2.setName("PercentEntryLabel2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(20), percentEntryLabel, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(20), percentEntryLabel2, Box.createHorizontalGlue()));
		
		RangedDoubleTextField percentEntryTextBox = new RangedDoubleTextField(0, 1000, new IntlFormatter(2));
		percentEntryTextBox.setName("PercentEntryTextField1");
		RangedDoubleTextField percentEntryTextBox2 = new RangedDoubleTextField(0, 1000, new IntlFormatter(2));
		percentEntryTextBox2.setName("PercentEntryTextField2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(20), percentEntryTextBox, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(20), percentEntryTextBox2, Box.createHorizontalGlue()));
		
		FJRadioButton highValue = new FJRadioButton("High");
		highValue.setName("HighRadioButton1");
		FJRadioButton highValue2 = new FJRadioButton("High");
		highValue2.setName("HighRadioButton2");
		peakPanel.add(new HBox(Box.createHorizontalStrut(20), highValue, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(20), highValue2, Box.createHorizontalGlue()));
		
		FJRadioButton lowValue = new FJRadioButton("Low");
		lowValue.setName("LowRadioButton1");
		FJRadioButton lowValue2 = new FJRadioButton("Low");
		lowValue2.setName("LowRadioButton2");
		
		peakPanel.add(new HBox(Box.createHorizontalStrut(20), lowValue, Box.createHorizontalGlue()));
		peakPanel2.add(new HBox(Box.createHorizontalStrut(20), lowValue2, Box.createHorizontalGlue()));
		
		// Gate type and high/low are exclusive within each column, but the two "Use parameter"
		// buttons are not grouped, so both can be on and then produce a two-parameter gate.
		FJButtonGroup gateType = new FJButtonGroup(percentOfPeak, edgesOfPeak, highOrLow);
		FJButtonGroup highOrLowValue = new FJButtonGroup(highValue, lowValue);
		FJButtonGroup gateType2 = new FJButtonGroup(percentOfPeak2, edgesOfPeak2, highOrLow2);
		FJButtonGroup highOrLowValue2 = new FJButtonGroup(highValue2, lowValue2);
		
		HBox peakPanelBox = new HBox(Box.createHorizontalGlue(), peakPanel, Box.createHorizontalGlue(), peakPanel2, Box.createHorizontalGlue());
				
		Object[] dialogData = { nameRow, notGateRow, peakPanelBox };
		
		// Controls are filled from the current fields after they are built, so reopening the
		// dialog shows the last accepted or restored settings.
		nameTextField.setText(mGateName);
		notGateBox.setSelected(mNotGate);
		if(mUseParameter1) useParameter1.setSelected(true);
		if(mUseParameter2) useParameter2.setSelected(true);
		if(!mParameter1.isEmpty()) parameterDropDown1.setSelectedItem(mParameter1);
		if(!mParameter2.isEmpty()) parameterDropDown2.setSelectedItem(mParameter2);
		if(mUseHigh1) {
			highValue.setSelected(true);
		} else {
			lowValue.setSelected(true);
		}
		if(mUseHigh2) {
			highValue2.setSelected(true);
		} else {
			lowValue2.setSelected(true);
		}
		percentEntryTextBox.setDouble(mPercent1);
		percentEntryTextBox2.setDouble(mPercent2);
		// A stored option outside 1 to 3 leaves no gate-type button selected, and reading the
		// dialog back then falls to option 1.
		switch(mGateOption1){
			case 1: {
				percentOfPeak.setSelected(true);
				break;
			}
			case 2: {
				edgesOfPeak.setSelected(true);
				break;
			}
			case 3: {
				highOrLow.setSelected(true);
				break;
			}
		}
		switch(mGateOption2){
		case 1: {
			percentOfPeak2.setSelected(true);
			break;
		}
		case 2: {
			edgesOfPeak2.setSelected(true);
			break;
		}
		case 3: {
			highOrLow2.setSelected(true);
			break;
		}
		}
		// Cancel or closing the dialog returns false and leaves every field unchanged.
		boolean userCancelled = JOptionPane.showConfirmDialog(new FJFrame(), dialogData, "AutoPeakGate", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION;
		
		if (!userCancelled) {
			mGateName = nameTextField.getText();
			mNotGate = notGateBox.isSelected();
			mUseParameter1 = useParameter1.isSelected();
			mParameter1 = ParameterUtil.stripStainName(parameterDropDown1.getSelectedItem().toString());
			mUseHigh1 = highValue.isSelected();
			mPercent1 = percentEntryTextBox.getDouble();
			// Maps the selected gate-type button to its option code, falling back to 1 when none
			// is selected.
			mGateOption1 = percentOfPeak.isSelected()?1:
				edgesOfPeak.isSelected()?2:
					highOrLow.isSelected()?3:1;

			mUseParameter2 = useParameter2.isSelected();
			mParameter2 = ParameterUtil.stripStainName(parameterDropDown2.getSelectedItem().toString());
			mUseHigh2 = highValue2.isSelected();
			mPercent2 = percentEntryTextBox2.getDouble();
			mGateOption2 = percentOfPeak2.isSelected()?1:
				edgesOfPeak2.isSelected()?2:
					highOrLow2.isSelected()?3:1;
			doIt = true;
		}
		
		return doIt;
	}

	/*
	 *	Analyze selected parameters for options.
	 *		Options can include 2 parameter gates
	 *	Return either a Gating-ML result string or an error message to Flowjo
	 */
	@Override
	public ExternalAlgorithmResults invokeAlgorithm(SElement populationElement, File analysisFile, File resultsCacheFile) {
		
		ExternalAlgorithmResults results = new ExternalAlgorithmResults();
		try {
			// Both histograms are built on every run, even when only one parameter is used.
			double histo1[] = FJPluginHelper.getHistogram(populationElement, mParameter1, true, histoSize);
			double histo2[] = FJPluginHelper.getHistogram(populationElement, mParameter2, true, histoSize);
			// The four lowest and four highest channels are cleared, so they add nothing to peak
			// finding or to any event count taken from these arrays later.
			histo1[0] = 0;
			histo1[1] = 0;
			histo1[2] = 0;
			histo1[3] = 0;
			histo1[histoSize -1] = 0;
			histo1[histoSize -2] = 0;
			histo1[histoSize -3] = 0;
			histo1[histoSize -4] = 0;
			histo2[0] = 0;
			histo2[1] = 0;
			histo2[2] = 0;
			histo2[3] = 0;
			histo2[histoSize -1] = 0;
			histo2[histoSize -2] = 0;
			histo2[histoSize -3] = 0;
			histo2[histoSize -4] = 0;
			DiscreteFunction fn = new DiscreteFunction(histo1);
			PeakList pList = (new PeakFinder(fn)).findPeaks();
			DiscreteFunction fn2 = new DiscreteFunction(histo2);
			PeakList pList2 = (new PeakFinder(fn2)).findPeaks();
			PeakList consolidated1 = null;
			PeakList consolidated2 = null;
			// Consolidation runs only with more than two peaks, so evaluateSingleParameter always
			// gets either the raw list of up to two peaks or the merged low/high pair.
			if(pList.size() > 2) {
				consolidated1 = consolidatePeaks(populationElement, pList, histo1, mParameter1);
			}
			if(pList2.size() > 2) {
				consolidated2 = consolidatePeaks(populationElement, pList2, histo2, mParameter2);
			}
			if (mUseParameter1 && mUseParameter2){
				// The same-parameter check applies only when both parameters are used, because
				// only then are two dimensions of one gate built.
				if (Objects.equals(mParameter1, mParameter2)){
					results.setErrorMessage("You cannot select the same parameter twice for the same gate.");
					return results;
				}
				SElement bestStats = null;
				SElement bestStats2 = null;
				if (consolidated1 != null) {
					// The boolean picks which field set is used; the first parameter's histogram
					// goes with true, the second's with false.
					bestStats = evaluateSingleParameter(populationElement, consolidated1, histo1, true);
				} else {
					bestStats = evaluateSingleParameter(populationElement, pList, histo1, true); 
				}
				if(consolidated2 != null) {
					bestStats2 = evaluateSingleParameter(populationElement, consolidated2, histo2, false);
				} else {
					bestStats2 = evaluateSingleParameter(populationElement, pList2, histo2, false); 
				}
				SElement gml = new SElement("gating:Gating-ML");	
				
				// evaluateSingleParameter returns its bounds as string attributes, read back here
				// as doubles in scale units.
				double minParam1 = bestStats.getDouble("min");
				double maxParam1 = bestStats.getDouble("max");
				double minParam2 = bestStats2.getDouble("min");
				double maxParam2 = bestStats2.getDouble("max");
				
				SElement se = PluginHelper.createRectGate(mGateName, mParameter1, minParam1, maxParam1, mParameter2, minParam2, maxParam2, mNotGate);
				gml.addContent(se);	
				results.setGatingML(gml.getXMLString());
			} else if(mUseParameter1) {
				SElement bestStats = null;
				if (consolidated1 != null) {
					bestStats = evaluateSingleParameter(populationElement, consolidated1, histo1, true);
				} else {
					bestStats = evaluateSingleParameter(populationElement, pList, histo1, true); 
				}
				SElement gml = new SElement("gating:Gating-ML");
				
				double minParam1 = bestStats.getDouble("min");
				double maxParam1 = bestStats.getDouble("max");
				// A null second parameter with zero bounds gives a one-dimensional range gate on
				// the first parameter.
				SElement se = PluginHelper.createRectGate(mGateName, mParameter1, minParam1, maxParam1, null, 0.0, 0.0, mNotGate);
				gml.addContent(se);
				results.setGatingML(gml.getXMLString());
			} else if(mUseParameter2) {
				SElement bestStats = null;
				if(consolidated2 != null) {
					bestStats = evaluateSingleParameter(populationElement, consolidated2, histo2, false);
				} else {
					bestStats = evaluateSingleParameter(populationElement, pList2, histo2, false); 
				}
				SElement gml = new SElement("gating:Gating-ML");	
				
				double minParam2 = bestStats.getDouble("min");
				double maxParam2 = bestStats.getDouble("max");
				
				// With only the second parameter in use, its bounds become the single dimension of
				// the gate.
				SElement se = PluginHelper.createRectGate(mGateName, mParameter2, minParam2, maxParam2, null, 0.0, 0.0, mNotGate);
				gml.addContent(se);	
				results.setGatingML(gml.getXMLString());
			}
			else {
				results.setErrorMessage("No parameter selected");
			}
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
			results.setErrorMessage(ex.toString());
		}
		return results;
	}

	/**
	 * Picks a peak, then derives a channel range by the gate option and converts both ends to
	 * scale values stored as "min" and "max"; both stay 0 for an option outside 1 to 3.
	 */
	private SElement evaluateSingleParameter(SElement populationElement, PeakList pList, double[] histo1, boolean param1 ) {
		SElement rst = new SElement("result");
		String paramName = param1 ? mParameter1: mParameter2;
		boolean higher = param1 ? mUseHigh1: mUseHigh2; 
		int gateOpt = param1?mGateOption1: mGateOption2;
		double percent = param1?mPercent1: mPercent2;
		double min = 0;
		double max = 0;
		double targetPercent = percent/100;
		// Example: with higher set and peaks at channels 300 and 2500, pNum is 1 and the peak at
		// 2500 is used; with a single peak it stays 0.
		int pNum = 0;
		if(higher) {
			if(pList.size() >= 2) {
				pNum = 1;
			}
		}
		// The total is the chosen peak's count, not the whole histogram, so percentages in options
		// 1 and 3 are fractions of that peak.
		double totalEvents = ((PeakInfo) pList.get(pNum)).getCount();
		
		// Option 1 example: peak at channel 1000 with count 2000 and 50 percent gives target 0.5;
		// the range grows one channel each side per pass until channels around 1000 hold at least
		// 1000 events.
		if(gateOpt == 1) {
			PeakInfo rp = (PeakInfo) pList.get(pNum);
			int rMin = (int) rp.getPosition();
			int rMax = (int) rp.getPosition();
			double pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
			// The fraction tested here is the one computed before the last widening step, and
			// widening stops once it reaches the target, so the final bounds are the first pair
			// that met it, unless a scale edge stops the loop first.
			while(targetPercent > pInc && rMax < histoSize && rMin > 0) {
				pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
				if (pInc < targetPercent && rMin > 0){
					rMin--;
				}
				if (pInc < targetPercent && rMax < histoSize){
					rMax++;
				}
			}
			min = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName, rMin, histoSize);
			max = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName, rMax, histoSize);
		} else if(gateOpt == 2) {
			min = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
					((PeakInfo) pList.get(pNum)).getMin(), histoSize) ;
			max = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
					((PeakInfo) pList.get(pNum)).getMax(), histoSize) ;
		} else if(gateOpt == 3) {
			// Option 3 gates from a found channel up to the last channel, or from channel 0 up to
			// a found channel, each found by accumulating the target share of the peak count from
			// that end.
			if(higher) {
				min = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
						findTargetPercentFromHigh(targetPercent, histo1, totalEvents), histoSize) ;
				max = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
						histoSize - 1, histoSize) ;
			} else {
				min = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
						0, histoSize) ;
				max = FJPluginHelper.channelToScale(PluginHelper.getSampleURI(populationElement), paramName,
						findTargetPercentFromLow(targetPercent, histo1, totalEvents), histoSize) ;
			}
		}
		rst.setAttribute("min", String.valueOf(min));
		rst.setAttribute("max", String.valueOf(max));
		return rst;
	}

	/**
	 * Merges every peak left of the deepest valley between the first and last peak into the first
	 * peak, and the rest into the last, by widening bounds and adding counts. The PeakInfo objects
	 * of the input list are changed in place, and a new two-entry list is returned.
	 */
	private PeakList consolidatePeaks(SElement populationElement, PeakList pList, double[] histo1, String paramName) {
		PeakInfo firstP = (PeakInfo) pList.get(0);
		PeakInfo lastP = (PeakInfo) pList.get(pList.size() - 1);
		int mid = (int)lastP.getPosition();
		// Example: first peak at 200, last at 3000; the scan keeps the lowest channel between
		// them, and on ties the earliest such channel, say 900, so a peak at 1500 merges into the
		// high peak.
		for(int i = (int)firstP.getPosition(); i < lastP.getPosition(); i++) {
			if(histo1[i] < histo1[mid]) mid = i;
		}
		PeakInfo highPeak = lastP;
		PeakInfo lowPeak = firstP;
		for (Object p : pList) {
			PeakInfo pi = (PeakInfo) p;
			if(pi.getPosition() < mid) {
				if (pi.getMin() < lowPeak.getMin()) {
					lowPeak.setMin(pi.getMin());
				}
				if (pi.getMax() > lowPeak.getMax()) {
					lowPeak.setMax(pi.getMax());
				}
				// The anchor peak itself is also visited; matching by position keeps its own count
				// from being added twice.
				if(pi.getPosition() != lowPeak.getPosition()) {
					lowPeak.setCount(lowPeak.getCount() + pi.getCount());
				}
			} else {
				if (pi.getMin() < highPeak.getMin()) {
					highPeak.setMin(pi.getMin());
				}
				if (pi.getMax() > highPeak.getMax()) {
					highPeak.setMax(pi.getMax());
				}
				if(pi.getPosition() != highPeak.getPosition()) {
					highPeak.setCount(highPeak.getCount() + pi.getCount());
				}
			}
		}
		PeakList returnPList = new PeakList();
		returnPList.add(lowPeak);
		returnPList.add(highPeak);
		return returnPList;
		
	}

	/**
	 * Grows a range upward from channel 0 until it holds the target fraction of totalEvents,
	 * returning its top channel, or the last channel if the target is never reached.
	 */
	private int findTargetPercentFromLow( double targetPercent, double[] histo1, double totalEvents) {
		int rMin = 0;
		int rMax = 0;
		double pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
		while(pInc < targetPercent && rMax < histoSize - 1){
			rMax++;
			pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
		}
		return rMax;
	}
	
	/**
	 * Mirror of the low search: grows a range downward from the last channel and returns its
	 * bottom channel, or 0 if the target is never reached.
	 */
	private int findTargetPercentFromHigh( double targetPercent, double[] histo1, double totalEvents) {
		int rMin = histoSize - 1;
		int rMax = histoSize - 1;
		double pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
		while(pInc < targetPercent && rMin > 0){
			rMin--;
			pInc = eventsBetween(histo1, rMin, rMax) / totalEvents;
		}
		return rMin;
	}
	
	/**
	 * Sums the channels from rMin to rMax inclusive, truncating the running total to an int after
	 * each addition, so fractional bin values are dropped step by step.
	 */
	private int eventsBetween( double[] histo1, int rMin, int rMax){
		int total = 0;
		for (int i=rMin; i<=rMax; i++){
			total = (int)(total + histo1[i]);
		}
		return total;
	}

	@Override
	public String getVersion() {
		return "0.10";
	}

	@Override
	public ExportFileTypes useExportFileType() { 
		return null;
	}
}
