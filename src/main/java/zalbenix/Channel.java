package zalbenix;

/**
 * A channel carries packets between nodes.  It is one of the two kinds of ZalbeNixElement,
 * the other being a network node.  A node tells each of its channels when it is destroyed.
 *
 * @see ZalbeNixElement#notifyOfDestruction
 */
public interface Channel extends ZalbeNixElement {
}
