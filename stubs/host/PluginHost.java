// Stand-in for the host program: runs the plug-in on a sample as the host does, and no more.
package host;

import com.calbetor.AutoPeakGate;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Usage: PluginHost EVENTS.csv SETTINGS.xml. Shows the plug-in, restores its saved settings, asks
 * for its options on the sample's parameters, then prints the gate it returns and saves the
 * settings. Cancel leaves the saved settings as they were.
 */
public class PluginHost {
	public static void main(String[] args) throws Exception {
		File events = new File(args[0]);
		File settings = new File(args[1]);
		AutoPeakGate plugin = new AutoPeakGate();
		System.out.println(plugin.getName() + " " + plugin.getVersion());
		if (settings.exists()) {
			plugin.setElement(read(settings));
		}
		List<String> names = Arrays.asList(Files.readAllLines(events.toPath()).get(0).split(","));
		SElement population = new SElement("Population");
		population.setString(PluginHelper.SAMPLE_URI, events.getPath());
		if (plugin.promptForOptions(population, names)) {
			// The plug-in asks for no export file, so none is written for it.
			ExternalAlgorithmResults results = plugin.invokeAlgorithm(population, null, null);
			System.out.println(results.getGatingML() != null ? results.getGatingML() : results.getErrorMessage());
			Files.writeString(settings.toPath(), plugin.getElement().getXMLString());
		} else {
			System.out.println("Cancelled: the settings stay as they were.");
		}
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/** The saved settings: the root element with its attributes. */
	private static SElement read(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		SElement element = new SElement(root.getTagName());
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			element.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return element;
	}
}
