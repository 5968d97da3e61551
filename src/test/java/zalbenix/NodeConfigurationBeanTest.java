/*
 * Drives the node configuration panel as a user would: it walks the Swing component tree to find
 * the text fields and the check box, fills them in, and then checks what the node stores. One test
 * calls configure() on the test thread while a Swing timer waits for the "Node Configuration"
 * dialog, fills it and clicks its first button. The assertions after configure() rely on the call
 * returning only once that dialog is closed. The other test fills the panel with a taken name and
 * expects implementUserChanges to veto the change and leave all three settings as they were.
 */
package zalbenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration panel, filled in as a user fills it.
 */
class NodeConfigurationBeanTest {
	
	/**
	 * Reuses NodeNamingTest's policy setup, so nodes can be named even when this class runs first
	 * or alone.
	 */
	@BeforeAll
	static void setPolicy() { NodeNamingTest.setPolicy(); }
	
	/**
	 * Depth-first search that tests each component before descending into it, so results come in
	 * on-screen tree order; fill depends on that order.
	 */
	static List find(Container container, Class type) {
		List found = new ArrayList();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(c);
			if (c instanceof Container) found.addAll(find((Container)c, type));
		}
		return found;
	}
	
	/** Types the name and destination into the panel's fields and ticks the name display box. */
	static void fill(NodeConfigurationBean config, String name, String dest) {
		// Assumes the first text field found is the name and the second is the destination; a
		// panel with fewer fields throws IndexOutOfBoundsException.
		List fields = find(config, JTextField.class);
		((JTextField)fields.get(0)).setText(name);
		((JTextField)fields.get(1)).setText(dest);
		((JCheckBox)find(config, JCheckBox.class).get(0)).setSelected(true);
	}
	
	/**
	 * Runs the test on a separate thread with a 30-second limit, because configure() would block
	 * forever if the dialog never appeared or never closed.
	 */
	@Test
	@org.junit.jupiter.api.Timeout(value = 30, threadMode = org.junit.jupiter.api.Timeout.ThreadMode.SEPARATE_THREAD)
	void configureStoresWhatTheUserEntersOnOk() {
		Node node = NodeNamingTest.newNode();
		Node dest = NodeNamingTest.newNode();
		// Built from the node's current name, so it stays unique in the registry that all tests
		// share.
		String name = "configured " + node.getName();
		// Polls every 100 ms on the event dispatch thread and stops itself before filling, so the
		// dialog is filled and confirmed only once.
		Timer user = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && ((JDialog)w).getTitle().equals("Node Configuration")) {
					((Timer)e.getSource()).stop();
					fill(node.getConfig(), name, dest.getName());
					((JButton)find(w, JButton.class).get(0)).doClick();
				}
			}
		});
		user.start();
		node.configure();
		assertEquals(name, node.getName());
		assertEquals(dest.getName(), node.getConfig().getDest());
		assertTrue(node.getConfig().getDisplayNodeName());
	}
	
	@Test
	void aTakenNameInThePanelIsVetoedAndNothingChanges() {
		Node node = NodeNamingTest.newNode();
		Node other = NodeNamingTest.newNode();
		String name = node.getName();
		// The destination is the empty string, which setDest accepts elsewhere, so a null
		// destination afterwards shows the whole change was dropped and not just the name.
		fill(node.getConfig(), other.getName(), "");
		assertThrows(PropertyVetoException.class, () -> node.getConfig().implementUserChanges());
		assertEquals(name, node.getName());
		assertNull(node.getConfig().getDest());
		assertFalse(node.getConfig().getDisplayNodeName());
	}
}
