package zalbenix;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * A node on the net. While started, its own thread calls the behavior's transmitPacket about every
 * SLEEP_INTERVAL ms. It holds lock during the call, so the channel vectors stay unchanged for its
 * length. Transient fields are rebuilt in readObject.
 */
public class Node implements ZalbeNixElement, java.io.Serializable {
	
	// Drawing size of a node in pixels; also the distance from the center
	// within which a point counts as inside the node
	public static final int GUISIZE = 20;
	
	public static final Color HIGHLIGHT_COLOR = Color.black;
	
	// this image is used to get stuff out of the current graphics configuration
	private static final BufferedImage dummyImage = makeImage(1,1);
	
	private static final Panel dummyPanel = new Panel();
	
	// used for mapping behaviors to colors
	private static Color[] COLORS = {
	        Color.black, Color.blue, Color.gray, Color.green,
	        Color.red, Color.yellow, Color.pink
	};
	
	private static Hashtable nbToColorMap = new Hashtable();
	
	// The amount of time (ms) that the node thread sleeps between packet
	// transmissions.
	static final int SLEEP_INTERVAL = 100;
	static final int DISABLED_SLEEP_INTERVAL = 1000;
	
	/**
	 * This gets a color for the given node behaviour.  It is based on the node
	 * behavior so that all the nodes based on a given behaviour will look the same!
	 *
	 * @param behaviorName  The name of the node behaviour class (or interface) for which we want to get a color.
	 * @return  A color for the given behaviour.
	 */
	public static Color getColorFromBehavior(String behaviorName) {
		// Each new behavior name takes the next color in COLORS, by the number of names already
		// mapped: the first gets black, the second blue. After seven names the colors start over.
		// A null name throws NullPointerException from Hashtable.
		if (!nbToColorMap.containsKey(behaviorName))
			nbToColorMap.put(behaviorName, COLORS[nbToColorMap.size() % COLORS.length]);
		return (Color)nbToColorMap.get(behaviorName);
	}

	/**
	 * Accesses the current set of behaviors.
	 */
	public static Enumeration getBehaviors() { return nbToColorMap.keys(); }
	
	/**
	 * Images match the default screen configuration. Headless, getDefaultScreenDevice throws
	 * HeadlessException, and dummyImage calls this during class initialization.
	 */
	private static BufferedImage makeImage(int width, int height) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration()
				.createCompatibleImage(width, height);
	}
	
	private static int ID = 0;
	
	/**
	 * Identity compared by equals. It is transient, and readObject gives a restored node a new one.
	 */
	private transient int myID;
	
	/**
	 * The node's running thread; non-null from start() until stop() has seen it finish.
	 */
	private transient Thread spirit;
	private transient Color myColor;
	private Point pos;
	
	transient boolean selected;
	private boolean enabled = true;
	private boolean destroyed;
	
	/**
	 * Starts true so a new node is idle; run() loops while it is false.
	 */
	private volatile boolean stopped = true;
	private boolean count;
	
	private String name;
	
	private transient NodeBehavior myBehavior;
	private String myBehaviorStr;
	private transient CountingNodeBehavior countBehavior;
	private InputChannelVector inputChannels;
	private OutputChannelVector outputChannels;

        private NodeConfigurationBean myConfig;
	
	/** 
	 * This creates a node with the given bahvavior.
	 *
	 * @param myBehavior  The behavior of this node.
	 * @param myColor  The color of this node.
	 */
	public Node(NodeBehavior myBehavior, Color myColor) {
		myID = ID++;
		
		myConfig = new NodeConfigurationBean();
		myConfig.getRegistrar().nameAndRegister(this);
		name = "*UNNAMED NODE*";
		
		inputChannels = new InputChannelVector(this);
		outputChannels = new OutputChannelVector(this);
		
		this.myColor = myColor;
		this.myBehavior = myBehavior;
		// The behavior must be non-null, or this line throws NullPointerException.
		myBehaviorStr = this.myBehavior.getClass().getName();
		if (this.myBehavior instanceof CountingNodeBehavior) {
		    count = true;
		    countBehavior = (CountingNodeBehavior)this.myBehavior;
		} else {
		    count = false;
		}
	}
	
	/** Set the position of the node on the screen. */
	public void setPos(Point pos) { this.pos = pos; }
	
	/** Set the position of the node on the screen. */
	public void setPos(int x, int y) { setPos( new Point(x,y) ); }
	
	/** Get the position of the node on the screen. */
	public Point getPos() { return pos; }
	
	/** Selection marking */
	public void setSelected(boolean _selected) { selected = _selected; }
	public boolean isSelected() { return selected; }

        /** Maintaining state of the enable/disable flag **/
        public void setEnabled(boolean _enabled) { enabled = _enabled; }
	public boolean isEnabled() { return enabled; }
	
        /**
         * Accesses the configuration bean so that one can do things like directly
         * register property change listeners.
         */
        public NodeConfigurationBean getConfig() { return myConfig; }

	/**
	 * Sets the name of the node.
	 */
	public void setName(String nm) {
	    // A vetoed name shows an error dialog and leaves the name unchanged; the exception does
	    // not reach the caller.
	    try {
                myConfig.setNodeName(nm);
            } catch (java.beans.PropertyVetoException ov) {
                JOptionPane.showMessageDialog(null, "Invalid Name:"+ov.getMessage(),
                                              "Node Naming Error", JOptionPane.ERROR_MESSAGE);
            }
	}
	
	/**
	 * Accesses the name of this node
	 */
	public String getName() { return myConfig.getNodeName(); }
	
        /**
         * Tests for containment based on the given point
         *
         * @param point  The point for which we want to test containment
         *
         * @return  True if this node intersects with the given point
         */
	public boolean isInside(Point point) { return isInside((int)point.getX(), (int)point.getY()); }

        /**
         * Tests for containment based on the given point
         *
         * @param x The x position for which we want to test the containment of this node
         * @param y The y position for which we want to test the containment of this node
         */
	public boolean isInside(int x, int y) {
		// The hit area reaches GUISIZE on each side of pos, a 40 by 40 square with open edges,
		// while the drawn circle is 20 across. For pos (100,100), x must be 81 to 119.
		return (x > pos.x - GUISIZE) && (x < pos.x + GUISIZE) && (y > pos.y - GUISIZE) && (y < pos.y + GUISIZE);
	}
	
	/** This is used so the edit menu item can know if it can edit individual components.*/
	public boolean isEditable() { return false;	}
	
        /**
         * Lets a user configure this node
         */
        public void configure() {
            Object[] messages = {"Concurrent modification detected!",
                                 "Please try again."
                                };
            boolean success = false;
            // Reopens the dialog until the user cancels or the changes are accepted; a veto or
            // ConcurrentModificationException shows a message and loops.
            while (!success) {
                // Reloads the fields each pass, so after a failed attempt the dialog shows stored
                // values, not what was typed.
                myConfig.refreshComponents();
                System.out.println(myConfig.getNodeName());
                if (JOptionPane.showConfirmDialog(null, myConfig, "Node Configuration",
                                                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    try {
                        myConfig.implementUserChanges();
                        success=true;
                    } catch (java.beans.PropertyVetoException ov) {
                        JOptionPane.showMessageDialog(null, ov.getMessage());
                    } catch (ConcurrentModificationException cm) {
                        JOptionPane.showMessageDialog(null, messages);
                    }
                } else {
                    success=true;
                }
            }
        }
	
	/**
         * Adds the given channel to the input channel vector
         * @param chan  The new channel to add to the input channel vector.
	 */
	public void addInputChannel(InputChannel chan) {
		// run() holds lock during transmitPacket, so channels never change mid-transmission.
		// Duplicate input channels are ignored.
		synchronized (lock) {
			if ( !inputChannels.contains(chan))
				inputChannels.addElement(chan);
		}
	}
	
	/**
         * Removes the given channel from the input channel vector
         * @param channel  The channel to remove from the input channel vector.
	 */
	public void removeInputChannel(InputChannel channel) {
		synchronized (lock) { inputChannels.removeElement(channel); }
	}
	
	/**
         * Adds new output channel to the output channel vector.
         * @param channel  The new channel to add to the output channel vector.
	 */
	public void addOutputChannel(OutputChannel channel) {
		// Unlike inputs, the same output channel can be added twice.
		synchronized (lock) { outputChannels.addElement(channel); }
	}
	
	/**
         * Removes the given channel from the output channel vector.
         * @param channel  The channel to remove from the output channel vector.
	 */
	public void removeOutputChannel(OutputChannel channel) {
		synchronized (lock) { outputChannels.removeElement(channel) ; }
	}
	
	/**
         * This destroys this node and notifies the things connected to it that they should destroy themselves.
	 */
	public void destroy() {
		// Stopping first waits out the thread, so no transmission runs while channels are told.
		stop();
		// Set before notifying so a channel calling back into notifyOfDestruction returns at once,
		// leaving the vectors unchanged while enumerated.
		destroyed = true;
		for (Enumeration e=inputChannels.elements(); e.hasMoreElements(); ) {
			((Channel)e.nextElement()).notifyOfDestruction(this);
		}
		for (Enumeration e=outputChannels.elements(); e.hasMoreElements(); ) {
			((Channel)e.nextElement()).notifyOfDestruction(this);
		}
	}
	
	/**
         * @return return true if this node has been destroyed.
	 */
	public boolean isDestroyed() { return destroyed; }
	
	/**
         * Notifies this node that one of the nodes/channels it is connected to is being destroyed
         * and this node should remove it from the node/channel it is connected to as well!
         *
         * @param elt   The element (Any node or channel) that either already has been or about to be destroyed.
	 */
	public void notifyOfDestruction(ZalbeNixElement elt) {
		if (destroyed)  return;
		// Not exclusive: an element that is both kinds of channel is removed from both vectors.
		if (elt instanceof InputChannel)
			removeInputChannel( (InputChannel)elt);
		if (elt instanceof OutputChannel)
			removeOutputChannel( (OutputChannel)elt);
	}
	
	
	/**
	 * Draws text into a new image sized to its bounds plus padding. With bounds 40.6 by 9.2 and
	 * buffer 3, the image is 43+6 = 49 by 10+6 = 16 pixels. TextLayout rejects null or empty text
	 * with IllegalArgumentException.
	 */
	private BufferedImage renderedText(String text, Font font, Color color, Color background, int buffer) {
		// The 1x1 image only supplies a font render context matching the screen-compatible images
		// drawn into.
		FontRenderContext frc = dummyImage.createGraphics().getFontRenderContext();
		TextLayout tl = new TextLayout(text, font, frc);
		Rectangle2D rec = tl.getBounds();
		double txWidth = rec.getWidth();
		double txHeight = rec.getHeight();
		
		txWidth += 3;
		txHeight += 1;
		
		int imWidth = (int)txWidth + 2*buffer;
		int imHeight = (int)txHeight + 2*buffer;
		BufferedImage im = makeImage(imWidth, imHeight);
		Graphics2D d = im.createGraphics();
		
		d.setPaint(background);
		d.fill( new Rectangle2D.Double(0,0,im.getWidth(),im.getHeight()) );
		d.setColor(color);
		d.setBackground(background);
		// The baseline sits buffer plus half the descent above the bottom edge.
		tl.draw(d, buffer, imHeight-(buffer+tl.getDescent()/2));
		return im;
	}
	
	/**
             * Draws this node to the pannel, including its packet count and,
             * if configured, its name above it.
             * @param g The grapics context to use for rendering this node.
         */
	public void paint(Graphics g) {
		if (destroyed) return;
		if (pos == null) return;
		Color oldCol = g.getColor();
		g.setColor(myColor);
		// Centered on pos: at (100,100) the circle covers 90 to 110 on both axes.
		g.fillOval(pos.x - GUISIZE/2, pos.y - GUISIZE/2, GUISIZE, GUISIZE);
		if (selected) {
			g.setColor(HIGHLIGHT_COLOR);
			g.drawRect(pos.x - GUISIZE/2, pos.y - GUISIZE/2, GUISIZE, GUISIZE);
		}
                if (!enabled) {
                        g.setColor(HIGHLIGHT_COLOR);
                        // A disabled node is crossed by a diagonal running 5 pixels past each
                        // corner of its box.
                        g.drawLine(pos.x - GUISIZE/2 - 5, pos.y - GUISIZE/2 - 5, pos.x + GUISIZE/2 + 5, pos.y + GUISIZE/2 + 5);
                }
		if (count) {
		    String count = "" + countBehavior.getCount();
		    g.setColor(Color.black);
		    g.drawString(count, pos.x - GUISIZE, pos.y + GUISIZE);
		}
                if (myConfig.getDisplayNodeName()) {
                    // Needs a non-empty name while display is on; see renderedText.
                    BufferedImage nodeNameImage = renderedText(getName(), g.getFont(), Color.black, Color.white, 3);
                    // the name image is centered horizontally just above the node
                    g.drawImage(nodeNameImage,
                                pos.x - nodeNameImage.getWidth()/2,
                                pos.y - (GUISIZE/2+1+nodeNameImage.getHeight()), dummyPanel);
                }
                g.setColor(oldCol);
	}
	
	/**
         * Starts the node transmitting and receiving packets on other threads.
	 */
	public void start() {
		// Does nothing while a thread exists. stopped is cleared before the thread starts so run()
		// does not exit at once.
		if (spirit  ==  null) {
			stopped = false;
			spirit = new Thread(this);
			spirit.start();
		}
	}
	
	/**
         * stops the node from transmitting packets.
	 */
	public void stop() {
		// Blocks until the thread ends, polling every SLEEP_INTERVAL and ignoring interrupts; this
		// can take a DISABLED_SLEEP_INTERVAL plus a transmission. Called from the node's own
		// thread it would wait on itself forever.
		if (spirit  ==  null) return;
		stopped = true;
		while (spirit.isAlive()) {
			try { Thread.sleep(SLEEP_INTERVAL); } catch (InterruptedException e) {}
		}
		spirit = null;
	}
	
	/**
         * Runs the node transmitting packets.  This should never be called explicitly
         * but instead should be called by the thread created in the start() method
         * which gets called from external events.
	 */
	public void run() {
		// stopped is checked once per cycle, after the sleep and any transmission.
		while (!stopped) {
			try { 
			  // An interrupt only cuts the sleep short.
			  if (enabled) Thread.sleep(SLEEP_INTERVAL);
			  else Thread.sleep(DISABLED_SLEEP_INTERVAL); // allows nodes to remain dormant without eating up as much CPU
			} catch (InterruptedException e) {}
			
			if (enabled) {
                            // Null after readObject failed to recreate the behavior; such a node
                            // runs but never transmits.
                            if (myBehavior != null) {
                                    synchronized (lock) {
                                            this.myBehavior.transmitPacket(inputChannels, outputChannels);
                                    }
                            }
			}
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so lock exists before any channel is
	 * added. Transient, so readObject makes a new one.
	 */
	private transient Object lock = new Object();
	
	 /**
         * Two nodes are equal if they are instantiations of the same 'ZalbeNix' construct.
         *
         * @param obj The object to compare for equality
         *
         * @return  True if this node and the given object are the same
         */
	public boolean equals(Object obj) {
		if ( !(obj instanceof Node))  return false;
		return ((Node)obj).myID  ==  myID;
        }

        /**
         * This gets called when the object is garbage collected.
         */
	protected void finalize() throws IOException {
		// The running thread references this node, so it cannot be collected while that thread
		// lives.
		destroy();
	}
	
	
	/* 
             Node is serializable despite the fact that it has transient references
	 * because it uses the readObject hook to repair itself after restoration
	 */
	
	private void readObject(java.io.ObjectInputStream ois)
	throws java.io.IOException, java.lang.ClassNotFoundException {
            // Restores non-transient fields first; the code below reads myBehaviorStr.
            ois.defaultReadObject();
            myID = ID++;
            lock = new Object();
            try {
                // Needs an accessible no-argument constructor; state the old behavior held is
                // lost. On failure a message is printed and the node keeps no behavior and no count.
                myBehavior = (NodeBehavior)Class.forName(myBehaviorStr).newInstance();
                if (myBehavior instanceof CountingNodeBehavior) {
		    count = true;
		    countBehavior = (CountingNodeBehavior)myBehavior;
		} 
                // Color comes from the per-behavior map, so a color given to the constructor is
                // not restored.
                myColor = getColorFromBehavior(myBehaviorStr);
                
            } catch (Exception e) {
	        System.err.println("Error getting specified behavior. '"+myBehaviorStr+"'.");
	        count = false;
            }
	}

}
