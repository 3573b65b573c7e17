// Stand-in for the host program's plug-in API, written from what AutoPeakGate calls.
package com.treestar.lib.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: a name, attributes in the order they were set, and child elements. A missing
 * attribute reads as "", false or 0.
 */
public class SElement {
	private final String mName;
	private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();
	private final List<SElement> mChildren = new ArrayList<SElement>();

	public SElement(String name) {
		mName = name;
	}

	public void setAttribute(String name, String value) {
		mAttributes.put(name, value);
	}

	public void setString(String name, String value) {
		setAttribute(name, value);
	}

	public String getString(String name) {
		return mAttributes.getOrDefault(name, "");
	}

	public void setBool(String name, boolean value) {
		setAttribute(name, String.valueOf(value));
	}

	public boolean getBool(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	public void setInt(String name, int value) {
		setAttribute(name, String.valueOf(value));
	}

	public int getInt(String name) {
		String value = getString(name);
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public void setDouble(String name, double value) {
		setAttribute(name, String.valueOf(value));
	}

	public double getDouble(String name) {
		String value = getString(name);
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/** Appends a child element; null adds nothing. */
	public void addContent(SElement child) {
		if (child != null) {
			mChildren.add(child);
		}
	}

	/** The element, its attributes and its children as XML text. */
	public String getXMLString() {
		StringBuilder xml = new StringBuilder("<").append(mName);
		for (Map.Entry<String, String> attribute : mAttributes.entrySet()) {
			xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		if (mChildren.isEmpty()) {
			return xml.append("/>").toString();
		}
		xml.append('>');
		for (SElement child : mChildren) {
			xml.append(child.getXMLString());
		}
		return xml.append("</").append(mName).append('>').toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
