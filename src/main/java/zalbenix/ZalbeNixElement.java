package zalbenix;

import java.awt.Graphics;
import java.awt.Point;

/**
 * A ZalbeNixElement is anything (either a channel or a network node) which can "live" on
 * a pale.  This includes channels and nodes probably religated to some container
 * should they ever need to be grouped and shared.<p>
 * <p>
 * One should study the interface carefully as it defines how an object can be manipulated
 * in pretty much any way that we need.<p>
 *
 **/

public interface ZalbeNixElement extends Runnable {
    /** Draws this element to the graphics system */
    public void paint(Graphics graphics);

    /**
     * Sets whether this element should be drawn as being selected or not.
     * This doesn't actually trigger the element to be drawn as selected or not
     * @param selected  Should this element be drawn as selected or not
     */
    public void setSelected(boolean selected);

    /**
     * Accesses whether this element is currently selected.
     * This is the inverse of setSelected.
     * @see #setSelected
     */
    public boolean isSelected();

    /**
     * Enables/disables this element
     * @param enabled  Should this element be started or stopped
     */
    public void setEnabled(boolean enabled);

    /**
     * Accesses whether this element is currently enabled or disabled
     * This is the inverse of setEnabled.
     * @see #setEnabled
     */
    public boolean isEnabled();

    /**
     * Determines whether a given point is inside this object.
     * @param pos  The position at which one wants to see if this element contains
     * @return     Is the specified position (point) is inside this elements boundaries
     */
    public boolean isInside(Point pos);

    /**
     * Determines whether a given point is inside this object.
     * @param x the x position at which one wants to see if this element contains
     * @param y the y position at which one wants to see if this element contains
     * @return     Is the specified position (pos.x, pos.y)=(x,y) inside this elements boundaries
     */
    public boolean isInside(int x, int y);

    /**
     * This is called when the user wants to edit some configurable.
     * @see NodeBehavior
     */
    public void configure();

    /**
     * Sets the current name of this element.
     *
     * @param name  The desired name of this element.
     */
    public void setName(String name);

    /**
     * Accesses the current name of this node which may then be used for doing stuff and marking
     * things on the screen as desired.
     */
    public String getName();

    // naming and running information

    /**
     * Starts this node running.  In the Node case this creates a new thread for pushing packets around
     */
    public void start();

    /**
     * Stops this node from running.  If a local thread exists than this should kill it permanently.
     */
    public void stop();

    /**
     * Tells this element that despite its most ardent desires, its time has come... it is destroyed!
     */
    public void destroy();

    /**
     * Tests whether this element has already been destroyed.
     * @return True if this element has been destroyed.  An object that has been destroyed should not do anything ever again!
     */
    public boolean isDestroyed();

    /**
     * This lets this node know that some pal in ZalbeNix land has passed away.
     * The point is, if you get this, remove any references
     * for that element!!!
     * @param elt The element that has passed away.
     */
    public void notifyOfDestruction(ZalbeNixElement elt);

}
