/*
 * Gives the whole process one registry of node names, with its behaviour supplied by a pluggable
 * NodeNameRegistrar policy. setPolicy must be called once, before any other method. Every query,
 * registration and veto is forwarded to that policy, and each throws IllegalStateException while
 * no policy is set. A second setPolicy also throws.
 */
package zalbenix.registrar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import zalbenix.Node;

public final class NodeNameRegistry implements NodeNameRegistrar,Serializable{
  private static final NodeNameRegistry SINGLETON = new NodeNameRegistry();
  
  /**
   * Transient, so a serialized registry carries no policy; within a process it is set once and
   * never replaced.
   */
  private transient NodeNameRegistrar policy;
  
  private NodeNameRegistry(){ };
  
  public static NodeNameRegistry getInstance(){
    return SINGLETON;
  }
  
  /**
   * Set-once: the first non-null policy sticks, while passing null leaves it unset so a later call
   * may still set one.
   */
  public void setPolicy(NodeNameRegistrar policy){
    if(!isPolicySet()){
      this.policy = policy;
    }else{
      throw new IllegalStateException("Policy already set!");
    }; 
  };
  
  public boolean isPolicySet(){
    return policy != null ;
  };
  
  /**
   * Deserialization returns the existing singleton rather than a second registry. The policy is
   * transient: the singleton keeps the process's own.
   */
  private Object readResolve() throws ObjectStreamException{
    return SINGLETON;
  };
      
  /**
   * The policy check comes first, so even events for other properties throw when no policy is set;
   * only "Node Name" changes reach the policy.
   */
  public void vetoableChange(PropertyChangeEvent event) 
                              throws PropertyVetoException{
    if(!isPolicySet())throw new IllegalStateException("Policy not set!");

    if(event.getPropertyName().equals("Node Name")){
      policy.vetoableChange(event);
    }; 
  };
  
  public String getLegalName(){
      if(!isPolicySet())throw new IllegalStateException("Policy not set!");

      return policy.getLegalName();
  };
  
  public Node getNode(String name) throws UnsupportedOperationException{
      if(!isPolicySet())throw new IllegalStateException("Policy not set!");

      return policy.getNode(name);
  };
  
  /**
   * An UnsupportedOperationException declared by the policy for this lookup passes straight
   * through to the caller.
   */
  public String[] getRegisteredNames() throws UnsupportedOperationException{
        
    if(!isPolicySet())throw new IllegalStateException("Policy not set!");
     
      return policy.getRegisteredNames();
  };
  
  public boolean isLegalName(String name){
      if(!isPolicySet())throw new IllegalStateException("Policy not set!");
      
      return policy.isLegalName(name);
  };
      
  public boolean isRegistered(String name){
      if(!isPolicySet())throw new IllegalStateException("Policy not set!");
 
      return policy.isRegistered(name);
  };
  
  public boolean isRegistered(Node node){
      if(!isPolicySet())throw new IllegalStateException("Policy not set!");
      
      return policy.isRegistered(node);
  };
  
  public void nameAndRegister(Node node){
    if(!isPolicySet())throw new IllegalStateException("Policy not set!");
    
    policy.nameAndRegister(node);
  };
    
  public void register(Node node)throws IllegalArgumentException{ 
    if(!isPolicySet())throw new IllegalStateException("Policy not set!");

    policy.register(node);
  };
    
  public void unregister(Node node){ 
    if(!isPolicySet())throw new IllegalStateException("Policy not set!");
    
    policy.unregister(node);
  };
  
};
