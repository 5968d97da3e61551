/*
 * Keeps node names unique by holding every registered node in a list and refusing any name already
 * carried by one of them. New names come from a counter: "Node " plus the next number not in use.
 * Lookups scan the list linearly and compare each node's current name, so a node renamed after
 * registering is found under its new name.
 */
package zalbenix.registrar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import zalbenix.Node;

public class UniqueNodeNamePolicy implements NodeNameRegistrar{
    /**
     * Only ever increases, so numbers freed by unregistering are not reused; it changes only
     * inside synchronized getLegalName.
     */
    private volatile int nodeSerialNum ;
    
    private static final String NAME_PREFIX = "Node ";
    
    // all nodes registered under this policy
    private Vector nodes = new Vector();
    
    public synchronized String getLegalName(){
        String legalName ;
        // Example: with "Node 1" and "Node 2" registered and the counter at 0, the loop tries 1
        // and 2, then returns "Node 3" and leaves the counter at 3.
        do{
            nodeSerialNum++;
            legalName = NAME_PREFIX+ nodeSerialNum;           
        }while(!isUnique(legalName));
        
        return legalName;
    };
    
    public synchronized Node getNode(String name)
         throws UnsupportedOperationException{
          
      Node tmp; //alias
      for(int i = 0;i<nodes.size();i++){
          tmp  = (Node)nodes.get(i);
          // Returns the first node with that name, or null when none matches.
          if(tmp.getName().equals(name)){
            return tmp;  
          };
      };
      return null;
    };
    
    public synchronized String[] getRegisteredNames()
    throws UnsupportedOperationException{
      String [] ret = new String[nodes.size()]; 
      for(int i = 0;i < ret.length ;i++){
        ret[i] = ((Node)nodes.get(i)).getName();
      };
      return ret;
    };
    
    public boolean isLegalName(String name){
        return isUnique(name);
    };
            
    public boolean isRegistered(String name){
      // Works on a snapshot array, so nodes added or removed after the copy are not seen.
      String[] tmp = getRegisteredNames();
      for(int i = 0; i<tmp.length ;i++){
        if(tmp[i].equals(name)){
          return true;
        };
      };
      return false;
    };
    
    public boolean isRegistered(Node node){
        return isRegistered(node.getName());
    };
    
    public synchronized void nameAndRegister(Node node){
      // Naming and registering share one lock, so no other thread using this policy can take the
      // name in between.
      node.setName(getLegalName());
      register(node);
    };
      
    public synchronized void register(Node node)throws IllegalArgumentException{
      if(!isUnique(node.getName())){
        throw new IllegalArgumentException("Tried to register a node "+
          "with a name that exists!\n "+
          "Use nameNode to get a unique name before registering.\n");
      };
      nodes.add(node);
    };
    
    public synchronized void unregister(Node node){
        // Removes by equals; a node that is not in the list is ignored.
        nodes.remove(node);
    };
    
    public void vetoableChange(PropertyChangeEvent event) 
                              throws PropertyVetoException{
      // Any name a registered node already carries is vetoed, and a null new value makes isUnique
      // throw NullPointerException.
      if(!isLegalName((String)event.getNewValue())){
        throw new PropertyVetoException("Duplicate names not allowed!",event);
      };
    };
    
    /**
     * Does the name exist yet?
     * 
     * @param name the name to be matched with existing names
     * @return true if the name was unique
     */
    private synchronized boolean isUnique(String name){
       for(int i=0; i<nodes.size();i++){
           if(name.equals(((Node)nodes.get(i)).getName())){
               return false;
           };
       };
       return true;
    };        
};
