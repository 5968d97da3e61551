package zalbenix;

import java.util.Vector;

/**
 * The input channels of one node, handed to its behavior each cycle.
 */
public class InputChannelVector extends Vector {
	
	/** The node whose input channels these are. */
	private Node node;
	
	/**
	 * Creates an empty vector of input channels.
	 * @param node  The node that owns these channels.
	 */
	public InputChannelVector(Node node) { this.node = node; }
}
