package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.Set;

class ProjectedMatcher implements Filter {
  
  private Operator2 plan;
  
  private boolean enabled;
  
  private AttributeSet processor;
  
  private IntersectableHashMap bindings;
  
  private Set keyNames;
  
  private KeyIndex projection;
  
  ProjectedMatcher(Operator2 plan, AttributeSet processor, Set keyNames, IntersectableHashMap bindings, KeyIndex s) {
    enabled = true;
    this.bindings = bindings;
    this.projection = s;
    this.keyNames = keyNames;
    this.plan = plan;
    this.processor = processor;
  }
  
  //binds the key values of t under "__C" + key name, evaluates the plan and checks whether the first projected tuple equals t
  private boolean isSelfMatching(Restriction t, SessionState session, IntersectableMap cursors, IntersectableMap resultBuffers) {
    // A copy of the cursors is made so the "__C" bindings added below do not leak into the
    // caller's scope.
    IntersectableHashMap sScope = (cursors == null) ? new IntersectableHashMap() : new IntersectableHashMap(cursors);
    String cName = null;
    for (Iterator i = keyNames.iterator(); i.hasNext(); ) { //a loop over the key attribute names
      cName = (String) i.next();
      Value v = t.getAttributeValue(cName);
      // Each key value of t is bound under "__C" plus its name, the name the plan uses to refer to
      // it.
      sScope.put("__C"+cName, v);            
    }
    Relation r = (Relation) plan.evaluate(session, sScope, resultBuffers);
    r = (Relation) Evaluator2.restrict(r, processor, sScope, session);

    if (r.size() > 0) {
      // Only the first projected tuple is compared with t; an empty restricted result means no
      // match.
      Iterator counter2 = Selection.project(r, keyNames, bindings, projection).iterator();
      if (((Restriction)counter2.next()).equals(t)) { return true; }
    }
    return false;
  }

  //returns true if this matcher is enabled and the tuple is self-matching
  @Override
  public boolean matches(Restriction t, SessionState session, IntersectableMap cursors, IntersectableMap resultBuffers) {
    // A disabled matcher matches nothing.
    if (enabled) {
      if (isSelfMatching(t, session, cursors, resultBuffers)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public long getCost() {
    return plan.getCost();
  }
}
