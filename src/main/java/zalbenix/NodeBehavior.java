package zalbenix;

/**
 * This interface represents the behavior of a node.  This is used to receive and transmit
 * packets to/from channels. 
 */

public interface NodeBehavior {
    /**
     * Called by the node's thread each cycle while holding the node's lock.
     */
    public void transmitPacket(InputChannelVector inchans, OutputChannelVector ouchans);
}
