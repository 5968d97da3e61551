package zalbenix;

/**
 * A channel from which a node receives packets.  One element may be both an input and an
 * output channel.
 */
public interface InputChannel extends Channel {
}
