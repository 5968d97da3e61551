/*
 * Exercises Node on its own: its worker thread, the enabled flag, channel bookkeeping and
 * destruction notices, painting into an off-screen image, per-behavior colors, and serialization
 * round trips. Channels are dynamic proxies that record which node told them of its destruction.
 * waitFor polls a condition for about five seconds before asserting it. Counter records every
 * instance that has run in a shared static set, which lets the restore test tell a freshly made
 * behavior from the original one.
 */
package zalbenix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A node's thread, channels, drawing, colors and saving.
 */
class NodeTest {
	
	@BeforeAll
	static void setPolicy() { NodeNamingTest.setPolicy(); }
	
	/** Counts its cycles, and notes every instance that has run. */
	public static class Counter implements CountingNodeBehavior {
		/**
		 * Static, so it is shared across instances and tests, and synchronized because node
		 * threads add to it while the test thread reads it.
		 */
		static final Set ran = Collections.synchronizedSet(new HashSet());
		/**
		 * Volatile, so the test thread sees counts written by the node's thread.
		 */
		volatile int count;
		public void transmitPacket(InputChannelVector in, OutputChannelVector out) { ran.add(this); count++; }
		public int getCount() { return count; }
	}
	
	/** A channel of the given kinds that notes each node that tells it of its destruction. */
	static ZalbeNixElement channel(List told, Class... kinds) {
		// Equality and hash are by identity, so Vector contains and remove treat each proxy as
		// distinct. notifyOfDestruction records its argument, which is the node.
		return (ZalbeNixElement)Proxy.newProxyInstance(NodeTest.class.getClassLoader(), kinds, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			case "notifyOfDestruction": told.add(args[0]); return null;
			default: return null;
			}
		});
	}
	
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 100 tries with 50 ms between them, about 5 seconds; the final assert checks once
		// more so a timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
	
	@Test
	void startedNodeTransmitsOverItsOwnChannelsUntilStopped() throws Exception {
		List calls = Collections.synchronizedList(new ArrayList());
		// The behavior records the input vector it receives each cycle.
		Node node = new Node((in, out) -> calls.add(in), Color.blue);
		InputChannel chan = (InputChannel)channel(new ArrayList(), InputChannel.class);
		node.addInputChannel(chan);
		node.start();
		waitFor(() -> calls.size() >= 2);
		assertTrue(((InputChannelVector)calls.get(0)).contains(chan));
		node.stop();
		int after = calls.size();
		// Three cycle intervals after stop with no new calls shows the thread no longer transmits.
		Thread.sleep(3 * Node.SLEEP_INTERVAL);
		assertEquals(after, calls.size());
	}
	
	@Test
	void disabledNodeDoesNotTransmit() throws Exception {
		Counter counter = new Counter();
		Node node = new Node(counter, Color.blue);
		node.setEnabled(false);
		node.start();
		// Waits longer than one disabled pause plus two cycles, so even a node that woke up once
		// must still not have transmitted.
		Thread.sleep(Node.DISABLED_SLEEP_INTERVAL + 2 * Node.SLEEP_INTERVAL);
		node.stop();
		assertEquals(0, counter.getCount());
	}
	
	@Test
	void destroyTellsEachChannelOnceAndRemovedChannelsNot() {
		Node node = NodeNamingTest.newNode();
		List toldIn = new ArrayList(), toldOut = new ArrayList(), toldGone = new ArrayList();
		InputChannel in = (InputChannel)channel(toldIn, InputChannel.class);
		node.addInputChannel(in);
		// The same channel is added twice, yet toldIn below expects a single notice.
		node.addInputChannel(in);
		node.addOutputChannel((OutputChannel)channel(toldOut, OutputChannel.class));
		ZalbeNixElement both = channel(toldGone, InputChannel.class, OutputChannel.class);
		node.addInputChannel((InputChannel)both);
		node.addOutputChannel((OutputChannel)both);
		// Reporting the dual channel as gone makes destroy skip it, which is why toldGone stays
		// empty.
		node.notifyOfDestruction(both);
		node.destroy();
		assertEquals(List.of(node), toldIn);
		assertEquals(List.of(node), toldOut);
		assertEquals(List.of(), toldGone);
		assertTrue(node.isDestroyed());
	}
	
	static BufferedImage paint(Node node) {
		// A white 200 by 200 canvas, so any non-white pixel is something the node drew.
		BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 200);
		node.paint(g);
		return im;
	}
	
	/** Whether any pixel in the rectangle from (x0,y0) to (x1,y1), ends excluded, is not white. */
	static boolean drawn(BufferedImage im, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (im.getRGB(x, y) != Color.white.getRGB()) return true;
		return false;
	}
	
	@Test
	void paintDrawsColorCountAndNameOnlyForALiveNode() throws Exception {
		Node node = new Node(new Counter(), Color.red);
		node.setPos(100, 100);
		BufferedImage plain = paint(node);
		// The node's own color is at the position it was given.
		assertEquals(Color.red.getRGB(), plain.getRGB(100, 100));
		// The count is drawn in the area x 80 to 99, y 110 to 120, below and left of the center.
		assertTrue(drawn(plain, 80, 110, 100, 121), "count");
		assertFalse(drawn(plain, 0, 0, 200, 89), "no name");
		
		node.getConfig().setDisplayNodeName(true);
		assertTrue(drawn(paint(node), 0, 0, 200, 89), "name");
		
		// A point 19 pixels right of center is a hit and 20 pixels is not, so the hit area reaches
		// less than 20 pixels from the center.
		assertTrue(node.isInside(119, 100));
		assertFalse(node.isInside(120, 100));
		
		node.destroy();
		// Once destroyed, the node draws nothing anywhere on the canvas.
		assertFalse(drawn(paint(node), 0, 0, 200, 200));
	}
	
	@Test
	void eachNewBehaviorNameTakesTheNextColorAndColorsStartOverAfterSeven() {
		// The nanoTime prefix gives names this process has not seen before, since the color choice
		// is shared state.
		String prefix = "behavior " + System.nanoTime() + " ";
		Color[] colors = new Color[8];
		for (int i = 0; i < colors.length; i++) colors[i] = Node.getColorFromBehavior(prefix + i);
		assertNotEquals(colors[0], colors[1]);
		assertEquals(colors[1], Node.getColorFromBehavior(prefix + 1));
		// The eighth new name gets the first color again, so the colors cycle every seven.
		assertEquals(colors[0], colors[7]);
	}
	
	@Test
	void restoredNodeKeepsItsSettingsAndRunsANewBehaviorUnderANewIdentity() throws Exception {
		Counter counter = new Counter();
		Node node = new Node(counter, Color.red);
		Node dest = NodeNamingTest.newNode();
		node.getConfig().setNodeName("saved " + node.getName());
		node.getConfig().setDest(dest.getName());
		node.getConfig().setDisplayNodeName(true);
		byte[] bytes = write(node);
		Node restored = read(bytes);
		
		assertEquals(node.getName(), restored.getName());
		assertEquals(dest.getName(), restored.getConfig().getDest());
		assertTrue(restored.getConfig().getDisplayNodeName());
		// The restored bean still vetoes unknown destinations, so it still checks names against
		// the registry.
		assertThrows(java.beans.PropertyVetoException.class, () -> restored.getConfig().setDest("no such node"));
		// Each read creates a new identity: it differs from the original and from another read of
		// the same bytes.
		assertNotEquals(node, restored);
		assertNotEquals(read(bytes), restored);
		
		restored.start();
		// Succeeds only once some Counter other than the original has run, that is, a new behavior
		// the restored node created.
		waitFor(() -> Counter.ran.stream().anyMatch(c -> c != counter));
		restored.stop();
	}
	
	/** Counts, but has no no-argument constructor, so a restored node cannot make a new one. */
	public static class Unmakeable extends Counter { public Unmakeable(int unused) {} }
	
	@Test
	void restoredNodeWhoseBehaviorCannotBeMadePaintsWithoutACount() throws Exception {
		Node node = new Node(new Unmakeable(0), Color.red);
		node.setPos(100, 100);
		// Without a no-argument constructor no behavior is restored, and the count area stays
		// blank.
		assertFalse(drawn(paint(read(write(node))), 80, 110, 100, 121));
	}
	
	static byte[] write(Node node) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes it before the bytes are taken.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(node); }
		return bytes.toByteArray();
	}
	
	static Node read(byte[] bytes) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (Node)in.readObject();
		}
	}
}
