/*
 * Checks node naming through the process-wide NodeNameRegistry under UniqueNodeNamePolicy. New
 * nodes get names of the form "Node <n>" and are registered. Renames made through the
 * configuration bean are stored when free and vetoed when taken. Destinations must be a registered
 * name or empty, and unregistering frees a name. Because every test class shares the registry,
 * tests reason from a node's own number rather than from fixed names, and setPolicy and newNode
 * are reused by the other test classes.
 */
package zalbenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zalbenix.registrar.NodeNameRegistry;
import zalbenix.registrar.UniqueNodeNamePolicy;

/**
 * Naming, renaming and destinations of nodes through the process-wide registry.
 */
class NodeNamingTest {
	
	static final NodeNameRegistry registry = NodeNameRegistry.getInstance();
	
	@BeforeAll
	static void setPolicy() {
		// Installs the policy only if none is set, so several test classes can call this and the
		// first policy stays in place.
		if (!registry.isPolicySet()) registry.setPolicy(new UniqueNodeNamePolicy());
	}
	
	static Node newNode() {
		// A behavior that does nothing; these nodes are only named and never started.
		return new Node((in, out) -> {}, Color.red);
	}
	
	static int number(Node node) {
		assertTrue(node.getName().matches("Node \\d+"), node.getName());
		// Skips the five characters of "Node "; for example "Node 12" gives 12. The regex check
		// runs first so a bad name is reported by value.
		return Integer.parseInt(node.getName().substring(5));
	}
	
	@Test
	void eachNewNodeIsNamedAndRegisteredSkippingTakenNames() throws Exception {
		Node first = newNode();
		int n = number(first);
		assertTrue(registry.isRegistered(first));
		assertSame(first, registry.getNode(first.getName()));
		assertTrue(Arrays.asList(registry.getRegisteredNames()).contains(first.getName()));
		
		// Takes the next automatic name by hand, so the next new node must skip it: if first is
		// Node 7 and is renamed Node 8, the next node is Node 9.
		first.getConfig().setNodeName("Node " + (n + 1));
		assertEquals("Node " + (n + 2), newNode().getName());
	}
	
	@Test
	void renamingStoresAFreeNameAndVetoesATakenOne() throws Exception {
		Node node = newNode();
		Node other = newNode();
		String name = "renamed " + number(node);
		node.getConfig().setNodeName(name);
		assertEquals(name, node.getName());
		assertSame(node, registry.getNode(name));
		
		assertThrows(PropertyVetoException.class, () -> node.getConfig().setNodeName(other.getName()));
		assertEquals(name, node.getName());
		
		node.setName("set " + name);
		assertEquals("set " + name, node.getName());
	}
	
	@Test
	void destinationMustBeARegisteredNameOrEmpty() throws Exception {
		Node node = newNode();
		Node dest = newNode();
		NodeConfigurationBean config = node.getConfig();
		config.setDest(dest.getName());
		assertEquals(dest.getName(), config.getDest());
		// An empty destination is stored as "" rather than rejected.
		config.setDest("");
		assertEquals("", config.getDest());
		
		config.setDest(dest.getName());
		// The vetoed value leaves the earlier destination in place.
		assertThrows(PropertyVetoException.class, () -> config.setDest("no such node"));
		assertEquals(dest.getName(), config.getDest());
	}
	
	@Test
	void unregisterFreesTheName() {
		Node node = newNode();
		// After this the node still reports its name, but the registry treats that name as free
		// and legal again.
		registry.unregister(node);
		assertFalse(registry.isRegistered(node.getName()));
		assertTrue(registry.isLegalName(node.getName()));
	}
}
