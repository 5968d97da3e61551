package zalbenix;

/**
 * A node behavior that keeps a count, which the node draws beside itself.
 */
public interface CountingNodeBehavior extends NodeBehavior {
    /**
     * Accesses the current count of this behavior.
     */
    public int getCount();
}
