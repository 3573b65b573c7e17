// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.core;

import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

/**
 * A plug-in that the host runs on a population: it asks for its options, then returns a gate or
 * an error message.
 */
public interface ExternalPopulationAlgorithmInterface {
	/** The name the host shows for the plug-in. */
	String getName();

	/** The version the host shows beside the name. */
	String getVersion();

	/** The settings, saved with the workspace. */
	SElement getElement();

	/** Restores the settings saved with getElement. */
	void setElement(SElement element);

	/** The parameters the plug-in needs, or null. */
	List<String> getParameters();

	/** The icon the host shows, or null. */
	Icon getIcon();

	/** Asks the user for the options; false when cancelled. */
	boolean promptForOptions(SElement rootElement, List<String> parameterNames);

	/** Runs the plug-in on the population's events. */
	ExternalAlgorithmResults invokeAlgorithm(SElement populationElement, File analysisFile, File resultsCacheFile);

	/** The file the host exports for the plug-in, or null for none. */
	ExportFileTypes useExportFileType();
}
