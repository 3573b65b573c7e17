// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.core;

/**
 * What a plug-in hands back to the host: a gate in Gating-ML, or an error message.
 */
public class ExternalAlgorithmResults {
	private String mGatingML;
	private String mErrorMessage;

	public String getGatingML() {
		return mGatingML;
	}

	public void setGatingML(String gatingML) {
		mGatingML = gatingML;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
}
