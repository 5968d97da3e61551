package zalbenix.registrar;

import java.beans.VetoableChangeListener;

import zalbenix.Node;

/**
 * A naming policy. As a VetoableChangeListener, it rejects a proposed name by throwing
 * PropertyVetoException.
 */
public interface NodeNameRegistrar extends VetoableChangeListener{
  
  
  /**
   * Tells whether a name is allowed under this naming policy.
   * @param name the proposed Node name
   * @return true if the name may be used
   */
  public boolean isLegalName(String name);
  
  public String getLegalName();
  
  public String [] getRegisteredNames() throws UnsupportedOperationException;
  
  public Node getNode(String name) throws UnsupportedOperationException;
  
  public void register(Node node)throws IllegalArgumentException;
  public void unregister(Node node);
  public boolean isRegistered(Node node);
  
  public boolean isRegistered(String name);
  
  public void nameAndRegister(Node node);
   
};
