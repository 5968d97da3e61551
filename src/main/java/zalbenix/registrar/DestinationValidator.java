/*
 * Vetoes bean property changes that set a "Destination" to a node name the shared NodeNameRegistry
 * does not know. One shared instance serves as the listener, and changes to other properties pass
 * untouched.
 */
package zalbenix.registrar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class DestinationValidator implements VetoableChangeListener,Serializable{
    
    private static final DestinationValidator SINGLETON = new DestinationValidator();
    
    private DestinationValidator(){}
    
    public static DestinationValidator getInstance(){
       return SINGLETON;
    }
    
    /**
     * Deserialization returns the singleton, so a restored node's destinations are still checked.
     */
    private Object readResolve() throws ObjectStreamException{
      return SINGLETON;
    };
    
    public void vetoableChange(PropertyChangeEvent event)
        throws PropertyVetoException{
      // The registry lookup throws IllegalStateException when no naming policy has been set, so
      // the policy must be installed before destinations change.
      if(event.getPropertyName().equals("Destination")){
        if(!NodeNameRegistry.getInstance().isRegistered(
                                      (String)event.getNewValue())){
          // An empty new value is let through even though no node carries it.
          if(!event.getNewValue().equals("")){
            throw new PropertyVetoException("Destination Node '"+
               event.getNewValue()+ "' doesn't exist!",event);
          };
        };
      };
    };
};
