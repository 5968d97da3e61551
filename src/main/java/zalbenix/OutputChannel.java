package zalbenix;

/**
 * A channel onto which a node sends packets.  One element may be both an input and an
 * output channel.
 */
public interface OutputChannel extends Channel {
}
