/*
 * An example caller of the zalbenix library: three counting nodes in a window. A press selects
 * a node, a double click configures it and a right click enables or disables it.
 * Run from the project's root after the build: java -cp target/classes examples/NodeExample.java
 */
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import zalbenix.CountingNodeBehavior;
import zalbenix.InputChannelVector;
import zalbenix.Node;
import zalbenix.OutputChannelVector;
import zalbenix.registrar.NodeNameRegistry;
import zalbenix.registrar.UniqueNodeNamePolicy;

public class NodeExample {
	
	/** Counts the cycles it has been called. */
	public static class Cycles implements CountingNodeBehavior {
		private volatile int count;
		public void transmitPacket(InputChannelVector inchans, OutputChannelVector ouchans) { count++; }
		public int getCount() { return count; }
	}
	
	public static void main(String[] args) {
		NodeNameRegistry.getInstance().setPolicy(new UniqueNodeNamePolicy());
		Node[] nodes = new Node[3];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new Node(new Cycles(), Node.getColorFromBehavior(Cycles.class.getName()));
			nodes[i].setPos(80 + 120 * i, 100);
		}
		JPanel panel = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				for (Node node : nodes) node.paint(g);
			}
		};
		panel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				for (Node node : nodes) {
					node.setSelected(node.isInside(e.getPoint()));
					if (!node.isSelected()) continue;
					if (SwingUtilities.isRightMouseButton(e)) node.setEnabled(!node.isEnabled());
					else if (e.getClickCount() == 2) node.configure();
				}
			}
		});
		JFrame frame = new JFrame("zalbenix nodes");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				for (Node node : nodes) node.destroy();
				System.exit(0);
			}
		});
		frame.add(panel);
		frame.setSize(400, 220);
		frame.setVisible(true);
		new Timer(100, e -> panel.repaint()).start();
		for (Node node : nodes) node.start();
	}
}
