package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;

/** A proxy for a relvar (stored relation on a remote SiRA PRISE server). */
public class RelvarProxy extends RelationProxy {

  /** @param host The server that will execute the complete expression where
        this relation (or one of its constituent relation valued expressions)
        is included as a relation valued sub-expression
      @param relvarName */
  public RelvarProxy(LorvaFenServer host, NameIdentifier relvarName) {
    
    super(host);
    identifier=relvarName;
    
  }

  /**
   * A relvar is named on exactly one server, so it can always be evaluated there.
   */
  @Override
  boolean isSingleHost() {
    
    /** always true */
    return true;
    
  }
  
  public String getHostExpressionEvaluationText() {

    // The expression text is just the relvar name.
    return identifier.toString();

  }

  private NameIdentifier identifier;

}
