/*
 * Tests the options dialog by driving it as a user would. Each prompt runs on a worker thread, and
 * an AWT listener catches the dialog when it is shown. The dialog is then filled in and OK or
 * Cancel is pressed on the event thread. Each test then checks either the settings XML the plug-in
 * keeps or what the host printed and saved.
 */
package com.calbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.treestar.lib.xml.SElement;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import host.PluginHost;

/**
 * The options dialog, answered as a user would, by the names that its components carry.
 */
public class AutoPeakGateDialogTest {
	/**
	 * The button labels come from the look and feel, so OK and Cancel are found by the text they
	 * show in the current locale.
	 */
	private static final String OK = UIManager.getString("OptionPane.okButtonText");
	private static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
	/**
	 * The second name carries a stain part, yet the tests select and save it as "FITC-A".
	 */
	private static final List<String> NAMES = Arrays.asList("FSC-A", "FITC-A :: CD3");

	@Test(timeout = 60000)
	public void okStoresTheChoicesAndCancelKeepsThem() throws Exception {
		AutoPeakGate gate = new AutoPeakGate();
		assertTrue(answer(() -> gate.promptForOptions(new SElement("Population"), NAMES), dialog -> {
			((JTextComponent) find(dialog, "GateName")).setText("CD3 high");
			click(dialog, "Create NOT Gate");
			((JComboBox<?>) find(dialog, "ParameterComboBox1")).setSelectedItem("FITC-A");
			click(dialog, "EdgesOfPeak1");
			((JTextComponent) find(dialog, "PercentEntryTextField1")).setText("25");
			click(dialog, "LowRadioButton1");
			click(dialog, "UseParameter2");
			click(dialog, "HighOrLowValue2");
			((JTextComponent) find(dialog, "PercentEntryTextField2")).setText("80");
		}, OK));
		// Parameter 2's combo box is never touched, so FSC-A, the first name, is expected. The
		// typed "25" and "80" come back as "25.0" and "80.0".
		String saved = "<AutoPeakGate gateName=\"CD3 high\" notGate=\"true\" useParameter1=\"true\" parameter1=\"FITC-A\""
				+ " gateOption1=\"2\" useHigh1=\"false\" percent1=\"25.0\" useParameter2=\"true\" parameter2=\"FSC-A\""
				+ " gateOption2=\"3\" useHigh2=\"true\" percent2=\"80.0\"/>";
		assertEquals(saved, gate.getElement().getXMLString());
		// A cancelled prompt with changes in it must leave the stored element as OK left it.
		assertFalse(answer(() -> gate.promptForOptions(new SElement("Population"), NAMES), dialog -> {
			((JTextComponent) find(dialog, "GateName")).setText("Other");
			click(dialog, "PercentOfPeak1");
		}, CANCEL));
		assertEquals(saved, gate.getElement().getXMLString());
	}

	@Test(timeout = 60000)
	public void hostShowsThePluginAndReopensWithTheSavedChoices() throws Exception {
		File settings = File.createTempFile("settings", ".xml");
		// Only the unused path is kept, so the host finds no settings file and the first run
		// starts from the defaults.
		settings.delete();
		String[] args = { "stubs/events.csv", settings.getPath() };
		String first = host(args, dialog -> {
			((JComboBox<?>) find(dialog, "ParameterComboBox1")).setSelectedItem("FITC-A");
			click(dialog, "EdgesOfPeak1");
		}, OK);
		// The host prints the name and version before it opens the dialog.
		assertTrue(first.startsWith("AutoPeakGate 0.10"));
		assertTrue(first.contains("<data-type:fcs-dimension data-type:name=\"FITC-A\"/>"));
		// The file is written only after OK, so this is what the cancelled second run must leave
		// as it was.
		String saved = Files.readString(settings.toPath());
		String second = host(args, dialog -> {
			// The second run restores the file, so the dialog must open showing the choices saved
			// by the first run.
			assertEquals("FITC-A", ((JComboBox<?>) find(dialog, "ParameterComboBox1")).getSelectedItem());
			assertTrue(((AbstractButton) find(dialog, "EdgesOfPeak1")).isSelected());
		}, CANCEL);
		assertTrue(second.contains("Cancelled"));
		assertEquals(saved, Files.readString(settings.toPath()));
		settings.delete();
	}

	/** Runs the host example with the dialog answered, and gives what it printed. */
	private static String host(String[] args, Consumer<Container> fill, String button) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once. The finally block puts the real
		// stream back even when the prompt fails or times out.
		System.setOut(new PrintStream(printed, true));
		try {
			answer(() -> {
				PluginHost.main(args);
				return null;
			}, fill, button);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * Calls prompt, fills the dialog that it opens, then presses the button. The dialog clears its
	 * answer when it is first shown, so it is answered after that event.
	 */
	private static <T> T answer(Callable<T> prompt, Consumer<Container> fill, String button) throws Exception {
		CompletableFuture<JDialog> shown = new CompletableFuture<JDialog>();
		// The listener is added before the prompt is submitted, so the COMPONENT_SHOWN event
		// cannot be missed.
		AWTEventListener listener = event -> {
			if (event.getID() == ComponentEvent.COMPONENT_SHOWN && event.getSource() instanceof JDialog) {
				shown.complete((JDialog) event.getSource());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.COMPONENT_EVENT_MASK);
		// The prompt blocks until its modal dialog closes, so it runs on its own thread while this
		// one waits for the dialog.
		Future<T> result = Executors.newSingleThreadExecutor().submit(prompt);
		JDialog dialog = shown.get(30, TimeUnit.SECONDS);
		// Removing the listener here keeps later dialogs from completing a future that is already
		// done.
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		// Pressing the button on the event thread closes the dialog, which lets the prompt return;
		// its result is awaited next.
		SwingUtilities.invokeAndWait(() -> {
			fill.accept(dialog);
			click(dialog, button);
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	private static void click(Container container, String key) {
		((AbstractButton) find(container, key)).doClick();
	}

	/** The component with that name, or the button with that text. */
	private static Component find(Container container, String key) {
		for (Component component : container.getComponents()) {
			// The search is depth first and returns the first match in component order. It gives
			// null when nothing matches, so the caller's cast and click then fail.
			if (key.equals(component.getName()) || component instanceof AbstractButton && key.equals(((AbstractButton) component).getText())) {
				return component;
			}
			Component found = component instanceof Container ? find((Container) component, key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
