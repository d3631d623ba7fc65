package be.LORVAFEN.client;

import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.DuplicateException;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyLinkedHashSet;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.ValidationException;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Abstract class implementing the parts of the xxxProxy classes
    implementing (specific sub interfaces of) the IRelation interface
    that are identical between those implementing classes. */
public abstract class RelationProxy implements IRelation {

  /** Get a proxy for a relvar on the remote server.
      @param remoteServer The server holding the relvar
      @param relvarName The name of the relvar on the server
      @return The requested relvar */
  static RelvarProxy relvar(LorvaFenServer remoteServer, NameIdentifier relvarName) {
    // Each call returns a new proxy; nothing is contacted until the proxy, or an expression built
    // on it, is evaluated.
    return new RelvarProxy(remoteServer, relvarName);
  }
  
  /** @param host The server that will execute the complete expression where
        this relation (or one of its constituent relation valued expressions)
        is included as a relation valued sub-expression */
  public RelationProxy(LorvaFenServer host) {

    // Only assigned here. Every operator proxy built from this one passes the same host to its own
    // constructor.
    this.host = host;

  }

  public AggregateProxy aggregate(Map aggregations) {

    return new AggregateProxy(this,aggregations);

  }

  public RelationProxy dividedyper(IRelation divisor, IRelation per) {

    return new DivideByPerProxy(this, divisor, per);

  }
  
  /** @return true if the other relation is not a proxy, or is a proxy that can
        be evaluated by a single connection to the same host as this one */
  final boolean isHostCompatible(IRelation other) {

    // A non-proxy operand is always accepted. A proxy operand is accepted only if it is
    // single-host and on an equal host. && binds tighter than ||, so both conditions apply only to
    // proxies.
    return !(other.isProxy()) || ((RelationProxy)other).isSingleHost() && ((RelationProxy)other).getHost().equals(host);
  
  }
  
  /** @return true if the implementing instance can be evaluated by a single connection to
        its host server */
  abstract boolean isSingleHost();

  public ExtendProxy extend(Map extendExpr) {
    
    return new ExtendProxy(this, extendExpr);
    
  }
  
  /** @return The LorvaFenServer that will perform the final expression where
        this relation (or one of its constituent relation valued expressions
        is in included */ 
  public final LorvaFenServer getHost() {

    return host;
    
  }

  /** Construct a SiRA PRISE relation valued expression that evaluates the
      value of the IRelation implementing instance.
      
      Should be provided by the implementing classes.

      @return The subclass is responsible for ensuring that the result
          conforms to the requirements for a valid relation valued
          expression in the SiRA PRISE protocol. */
  public abstract String getHostExpressionEvaluationText();

  public RelationBuffer getRelationBuffer() throws EvaluationException {

    // Only expressions that one connection can evaluate are supported. Mixed-host trees fail here
    // instead of being split across servers.
    if (isSingleHost()) {
      
      try (OneShotDBConnection connection = new OneShotDBConnection(host,"",null)) {
        
        // Each call opens its own one-shot connection, closed when done, and sends the whole expression text as a
        // single query. That query is run and its transaction is ended in the same call, so every
        // evaluation is a separate round trip.
        return (RelationBuffer) connection.startTransaction().execQueryAndEndTransaction(getHostExpressionEvaluationText()).getTupleCollectionBuffer();
        
      }
      catch (ConnectionClosedException 
             |ErrorMessageException 
             |IOException
             |CommunicationProtocolException
             |DBException cce) {
        
        // All connection and protocol failures reach the caller as one EvaluationException, with
        // the original kept as the cause.
        throw new EvaluationException(cce);
        
      }

    }
    else throw new EvaluationException(Messages.getString("RelationProxy.MultipleHost"));

  }

  public final GroupProxy group(Map attributeDefinitionMapping) {

    return new GroupProxy(this,attributeDefinitionMapping);

  }

  public final GTCloseProxy gtclose(Map attributeMapping, Map aggregations) {

    return new GTCloseProxy(this,attributeMapping,aggregations);

  }

  public final IntersectProxy intersect(IRelation right) {

    return new IntersectProxy(this,right); 

  }

  public final RelationProxy intersectUsing(IRelation right, LinkedHashSet attributeList) {
    
    // An empty attribute list falls back to a plain intersect rather than building an
    // IntersectUsingProxy with no attributes.
    return attributeList.size()==0 ? (RelationProxy)intersect(right) : new IntersectUsingProxy(this,right,attributeList);
   
  }

  public final boolean isProxy() {

    return true;
    
  }

  public final JoinProxy join(IRelation right) {

    return new JoinProxy(this,right);

  }

  public final JoinUsingProxy joinUsing(IRelation right, LinkedHashSet attributeList) {

    return new JoinUsingProxy(this,right,attributeList);

  }
  
  public final UnionProxy leftJoin(IRelation right, Map missingValueSpecifier) {

    // This is join UNION (this SEMIMINUS right, extended). Tuples of this with no match in right
    // get values for the missing attributes from missingValueSpecifier, so they can be unioned
    // with the join result.
    return this.join(right).union(this.semiminus(right).extend(missingValueSpecifier));

  }

  public final RelationProxy leftJoinUsing(IRelation right, Map missingValueSpecifier,LinkedHashSet attributeList) {

    // Same as leftJoin, restricted to attributeList. unionUsing falls back to a plain union when
    // that list is empty.
    return this.joinUsing(right,attributeList).unionUsing(this.semiminusUsing(right,attributeList).extend(missingValueSpecifier), attributeList);

  }

  public final MinusProxy minus(IRelation right) {

    return new MinusProxy(this,right);

  }
  
  /**
   * The operands are swapped: the result is left minus this.
   */
  public final MinusProxy minusFrom(IRelation left) {

    return new MinusProxy(left,this);

  }

  public final MinusUsingProxy minusUsing(IRelation right, LinkedHashSet attributeList) {

    return new MinusUsingProxy(this,right,attributeList);

  }
  
  public final MinusUsingProxy minusUsingFrom(IRelation left, LinkedHashSet attributeList) {

    return new MinusUsingProxy(left,this,attributeList);

  }

  public final PackProxy pack(NameIdentifier ... packFromTheseAttributes ) throws ValidationException {

    try {
      // An ordered set is used, so the attribute order given is kept. A repeated name raises
      // DuplicateException, which is rethrown as ValidationException.
      return new PackProxy(this,MyLinkedHashSet.validateDistinctAndCreateInOrderSet(packFromTheseAttributes));
    }
    catch (DuplicateException d) {
      
      throw new ValidationException(d);
      
    }

  }

  public final ProjectProxy project(NameIdentifier ... projectAttributeList) throws ValidationException {

    try {
      // Attribute order does not matter for project. Duplicates are rejected as in pack.
      return new ProjectProxy(this,MyHashSet.validateDistinctAndCreateSet(projectAttributeList));
    }
    catch (DuplicateException de) {
      throw new ValidationException(de);
    }

  }

  public final RenameProxy rename(Map renameMap) {

    return new RenameProxy(this, renameMap);

  }

  public final RestrictProxy restrict(String restriction) {

    return new RestrictProxy(this, restriction);

  }

  public final SemiJoinProxy semijoin(IRelation right) {

    return new SemiJoinProxy(this, right); 

  }

  public final SemiJoinProxy semiJoinFor(IRelation left) {

    return new SemiJoinProxy(left, this);

  }

  public final SemiJoinUsingProxy semijoinUsing(IRelation right, LinkedHashSet attributeList) {

    return new SemiJoinUsingProxy(this, right, attributeList); 

  }

  public SemiJoinUsingProxy semijoinUsingFor(IRelation left, LinkedHashSet attributeList) {
    
    return new SemiJoinUsingProxy(left, this, attributeList);
    
  }

  public final SemiMinusProxy semiminus(IRelation right) {

    return new SemiMinusProxy(this, right);

  }

  public final SemiMinusProxy semiminusFor(IRelation left) {

    return new SemiMinusProxy(left, this);

  }

  public final SemiMinusUsingProxy semiminusUsing(IRelation right, LinkedHashSet attributeList) {

    return new SemiMinusUsingProxy(this, right, attributeList);

  }
  
  public final SemiMinusUsingProxy semiminusUsingFor(IRelation left, LinkedHashSet attributeList) {

    return new SemiMinusUsingProxy(left, this, attributeList);

  }

  public final SummarizebyProxy summarizeby(Set byAttributes, Map summaries) {
    
    return new SummarizebyProxy(this, byAttributes, summaries);
  
  }

  public final TCloseProxy tclose(Map attributeMapping) {

    return new TCloseProxy(this, attributeMapping);

  }
  
  public final TransformProxy transform(Map transformations) {
    
    return new TransformProxy(this, transformations);
    
  }

  public final UngroupProxy ungroup(NameIdentifier ... ungroupThisRelationValuedAttribute) throws ValidationException {

    try {
      return new UngroupProxy(this,MyHashSet.validateDistinctAndCreateSet(ungroupThisRelationValuedAttribute));
    }
    catch (DuplicateException de) {
      throw new ValidationException(de);
    }

  }

  public final UnionProxy union(IRelation right) {

    return new UnionProxy(this,right);

  }

  public final RelationProxy unionUsing(IRelation right, LinkedHashSet attributeList) {

    // An empty attribute list falls back to a plain union, as in intersectUsing.
    return attributeList.size()==0 ? (RelationProxy)union(right) : new UnionUsingProxy(this,right,attributeList); 

  }

  public final UnpackProxy unpack(NameIdentifier ... unpackThisRelationValuedAttribute) throws ValidationException {

    try {
      return new UnpackProxy(this,MyHashSet.validateDistinctAndCreateSet(unpackThisRelationValuedAttribute));
    }
    catch (DuplicateException de) {
      throw new ValidationException(de);
    }

  }

  public final IRelation xminus(IRelation right) throws EvaluationException {

    // Symmetric difference: (this minus right) union (right minus this).
    return this.minus(right).union(right.minus(this));

  }

  public final IRelation xminusUsing(IRelation right, LinkedHashSet attributeList) throws EvaluationException {

    return this.minusUsing(right,attributeList).unionUsing(right.minusUsing(this, attributeList), attributeList);

  }
  
  public final boolean contains(IRelation other) throws EvaluationException {

    // other is contained in this exactly when other minus this is empty. This fully evaluates the
    // difference and fetches its tuples.
    if (other.minus(this).getRelationBuffer().getTupleBufferCollection().size()==0) {
      
      return true;
      
    }
    else {
      
      return false;
      
    }

  }
  
  public final boolean contains(Tuple t) throws EvaluationException {

    // The tuple is wrapped in a one-tuple relation with its own heading, so containment reuses the
    // relation test.
    return this.contains((IRelation)new Relation(t.getHeading(),new RelationBuffer(MyLinkedList.createList(new TupleBuffer[]{t.getTupleBuffer()}))));

  }

  public final boolean containsUsing(IRelation other, LinkedHashSet attributeList) throws EvaluationException {

    // Same emptiness test as contains, but compared only on attributeList.
    if (other.minusUsing(this,attributeList).getRelationBuffer().getTupleBufferCollection().size()==0) {
      
      return true;
      
    }
    else {
      
      return false;
      
    }

  }

  public final boolean containsUsing(Tuple t, LinkedHashSet attributeList) throws EvaluationException {

    return this.containsUsing((IRelation)new Relation(t.getHeading(),new RelationBuffer(MyLinkedList.createList(new TupleBuffer[]{t.getTupleBuffer()}))), attributeList);

  }

  private LorvaFenServer host;

}
