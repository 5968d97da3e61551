package zalbenix;

import java.util.Vector;

/**
 * The output channels of one node, handed to its behavior each cycle.
 */
public class OutputChannelVector extends Vector {
	
	/** The node whose output channels these are. */
	private Node node;
	
	/**
	 * Creates an empty vector of output channels.
	 * @param node  The node that owns these channels.
	 */
	public OutputChannelVector(Node node) { this.node = node; }
}
