package zalbenix;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import zalbenix.registrar.DestinationValidator;
import zalbenix.registrar.NodeNameRegistrar;
import zalbenix.registrar.NodeNameRegistry;

/**
 * This class represents the configuration for a single node.  The primary
 * configurable components of a node are its current name and the node to which
 * packets originating at this node are sent.
 *
 * @see NodeNameRegistry
 * @see DestinationValidator
 */
public class NodeConfigurationBean extends javax.swing.JPanel implements java.io.Serializable {
    
    // these are the field names of the involved properties
    public static final String PROP_NODE_NAME = "Node Name";
    /**
     * Listeners, including the registry and destination validator, receive these names in change
     * and veto events.
     */
    public static final String PROP_DISPLAY_NODE_NAME = "Display Node Name";
    public static final String PROP_DEST = "Destination";
    
    // Below are the fields that maintain state!
    
    /**
     * The name of this node is stored here.
     */
    private String nodeName;
    
    /** The name of the node that this one will send packets out to */
    private String dest;

    /** This indicates if the name of this node should be displayed */
    private boolean displayNodeName;
    
    // these are the standard bean components... registries, listeners and other stuff
    // also lots of swing stuff for supporting the the configuration GUI
    private PropertyChangeSupport propertySupport;
    private VetoableChangeSupport vetos;
    /**
     * Shared instance; setNodeName and setDest lock on it, so every bean checks and assigns under
     * the same monitor.
     */
    private NodeNameRegistry registrar;
    
    private DestinationValidator destVal;
    
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel destDetailLabel;
    private javax.swing.JPanel namePanel;
    private javax.swing.JTextField destinationTextField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JCheckBox nameDisplayCheckBox;
    private javax.swing.JLabel destinationLabel;
    
    /** Creates new form NodeConfigurationBean */
    public NodeConfigurationBean() {
        // Initialize all the standard bean components.  (standard Java terminology, not
        // the ZalbeNix "channels"...).
        propertySupport = new PropertyChangeSupport( this );
        vetos = new VetoableChangeSupport( this );
        registrar = NodeNameRegistry.getInstance();
        // The registry and destination validator see every proposed name and destination before it
        // is stored and may veto it.
        addVetoableChangeListener(registrar);
        
        destVal = DestinationValidator.getInstance();
        addVetoableChangeListener(destVal);
        
        // initComponents must come first because refreshComponents writes into the fields it
        // creates.
        initComponents();
        refreshComponents();
    }
    
    /**
     * Builds the GUI components of the configuration panel.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;
        
        namePanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        nameDisplayCheckBox = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        destinationLabel = new javax.swing.JLabel();
        destinationTextField = new javax.swing.JTextField();
        destDetailLabel = new javax.swing.JLabel();
        
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        
        namePanel.setLayout(new java.awt.GridBagLayout());
        
        nameLabel.setText("Node name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        namePanel.add(nameLabel, gridBagConstraints);
        
        nameTextField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        namePanel.add(nameTextField, gridBagConstraints);
        
        nameDisplayCheckBox.setText("Display Node Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
        namePanel.add(nameDisplayCheckBox, gridBagConstraints);
        
        add(namePanel);
        
        jPanel1.setLayout(new java.awt.GridBagLayout());
        
        destinationLabel.setText("Packet Destination:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(destinationLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(destinationTextField, gridBagConstraints);
        
        destDetailLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        destDetailLabel.setText("(Only effects the destination of packets generated at this node)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(destDetailLabel, gridBagConstraints);
        
        add(jPanel1);
        
    }

    /**
     * Accesses the current destination of this node.  If no destination is set
     * then a null reference is returned.
     *
     * @return  The name of the destination of this node.  A null reference should be expected and handled
     * if no destination already exists.
     */
    public String getDest() { return dest; }
    
    /**
     * Sets the destination of this node
     * @param dest  The name of the destination of this node.
     *
     * @throws PropertyVetoException if the validator is unhappy with the specified destination.
     */
    public void setDest(String dest) throws java.beans.PropertyVetoException {
        // Veto check and assignment share one lock on the shared registry, so two beans cannot
        // both pass the check before either stores its value. A veto propagates with dest
        // unchanged. The change event fires outside the lock and is skipped when old and new are
        // equal and non-null.
        String oldDest = this.dest;
        synchronized (registrar) {
            vetos.fireVetoableChange(PROP_DEST, oldDest, dest);
            this.dest = dest;
        }
        propertySupport.firePropertyChange(PROP_DEST, oldDest, this.dest);
    }
    
    /**
     * Accesses the name of this node.
     *
     * @return   the name of this node.
     */
    public String getNodeName() { return nodeName; }
    
    /**
     * Sets the name of this node
     *
     * @param nodeName  The new desired name of this node
     *
     * @throws PropertyVetoException Thrown in the event that the specified name was vetoed.
     */
    public void setNodeName(String nodeName) throws java.beans.PropertyVetoException {
        // Same pattern as setDest: a vetoed name propagates and leaves nodeName unchanged.
        String oldNodeName = this.nodeName;
        synchronized (registrar) {
            vetos.fireVetoableChange(PROP_NODE_NAME, oldNodeName, nodeName);
            this.nodeName = nodeName;
        }
        propertySupport.firePropertyChange(PROP_NODE_NAME, oldNodeName, this.nodeName);
    }
    
    /**
     * Accesses this node's node name registrar.  This can be used to directly register
     * new property change listener for editing how names are allocated.
     *
     * @return   The node name registrar for this element.
     */
    public NodeNameRegistrar getRegistrar() { return registrar; }
    
    /**
     * Accesses the current decision on whether or not the node name associated with
     * this node should be displayed.
     *
     * @return  True if the node name associated with this element should be displayed.
     */
    public boolean getDisplayNodeName() { return displayNodeName; }
    
    /** Sets the current decision on whether or not this should be displayed
     * @see #getDisplayNodeName
     */
    public void setDisplayNodeName(boolean displayNodeName) {
        // No veto for this flag; the boolean firePropertyChange notifies only when the value
        // changes.
        boolean oldDisplayNodeName = getDisplayNodeName();
        this.displayNodeName = displayNodeName;
        propertySupport.firePropertyChange(PROP_DISPLAY_NODE_NAME, oldDisplayNodeName, displayNodeName);
    }
    
    /**
     * Adds an element to the property change listeners
     *
     * @param listener   The new listener to add.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes the specified element from the list of property change listeners
     *
     * @param listener   The listener to remove from the list of property change listeners
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
    
    /**
     * This adds a new vetoable change listener.
     *
     * @param listener   the new listener to add to the list of vetoable change listeners.
     */
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vetos.addVetoableChangeListener(listener);
    }
    
    /**
     * This removes the given element from the list of vetoable change listeners.
     * @param listener   the element to remove from the list of vetoable change listeners.
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        vetos.removeVetoableChangeListener(listener);
    }
    
    /**
     * call this method to refresh the GUI components to reflect the
     * current state of the class
     */
    public synchronized void refreshComponents(){
        // A null name or destination shows as an empty field.
        nameTextField.setText(getNodeName());
        nameDisplayCheckBox.setSelected(getDisplayNodeName());
        destinationTextField.setText(getDest());
    }
    
    /**
     * Transfers relevant information from the dialog box to the bean
     * <p>
     * We try to declare all our internal vatriables initally
     * so we only reveal our internal state at the last possible
     * moment to another object.
     */
    public synchronized void implementUserChanges() throws java.beans.PropertyVetoException, java.util.ConcurrentModificationException {
        // all field variable assignments are made to local vairables first so any
        // writing actions take place as atomic operations!
        String newNodeName;
        boolean newDisplayNodeName;
        String newDest;
        
        String oldNodeName;
        String oldDest;
        
        // All inputs and current values are read before anything is changed.
        newNodeName = nameTextField.getText();
        oldNodeName = getNodeName();
        
        newDisplayNodeName = nameDisplayCheckBox.isSelected();
        
        newDest = destinationTextField.getText();
        oldDest = getDest();
        
        
        boolean fail = false;
        
        // The name is checked only when it differs from the current one; the destination is always
        // checked, even unchanged. A veto here propagates before any field changes.
        if (!newNodeName.equals(getNodeName())) {
            // check the new name with the listeners before changing anything
            vetos.fireVetoableChange(PROP_NODE_NAME, oldNodeName, newNodeName);
        }
        vetos.fireVetoableChange(PROP_DEST, oldDest, newDest);
        
        try {
            // only transfer data from the domain object to the bean after all property changes
            // have been accepted.  This way we alter our internal state without the state
            // of any other objects (as far as this one knows/sees) being effected.
            setNodeName(newNodeName);
            // If the destination is vetoed here, the name has already been stored and its change
            // event fired.
            setDest(newDest);
            
        } catch (java.beans.PropertyVetoException veto) {
            // another thread made changes in the middle of the old ones which mean that the desired
            // changes may not work properly with the current state.
            // that means we have to throw an error... and call the function again
            fail = true;
        }
        
        if (fail) {
            // restore the previous values so the bean stays consistent; listeners that saw the
            // new name are told of the old one
            String failedName = nodeName;
            nodeName = oldNodeName;
            propertySupport.firePropertyChange(PROP_NODE_NAME, failedName, oldNodeName);
            dest = oldDest;
            // configure() catches this, reloads the dialog and lets the user try again.
            throw new java.util.ConcurrentModificationException("Node configuration concurrently modified");
        }
        
        // The display flag is applied only after name and destination are both stored.
        setDisplayNodeName(newDisplayNodeName);
        
    }
    
    
}
