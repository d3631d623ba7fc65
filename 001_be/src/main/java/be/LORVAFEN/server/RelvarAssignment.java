/*
 * Carries out one relvar assignment: it evaluates the source expression, checks it against the
 * target relvar's heading, drops the tuples excludePendingTuples rejects, stores each remaining
 * tuple through the relvar's IndexSpace, takes out the tuples found conflicting, and records what
 * remains in the write cache under the relvar, merging with any entry already there. In distinct
 * mode a conflict raises error 291 instead of being dropped.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerBasicAssignmentCommand;
import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

/**
 * Abstract superclass for assignment operations which work on relvars, such as INSERT etc.
 */

abstract class RelvarAssignment extends DistinctAwareOperation
{
    @Override
    final void executeAssignments(ServerAssignmentCommand cmd, IntersectableHashMap globals, IntersectableHashMap wcache, ActionContext sess)
    {
        String rel = ((ServerBasicAssignmentCommand)cmd).getRelationExpressionText();
        Relvar relvar;
        RelationOperator rop;
        Relation newrel;
        Heading2 dRHeading;
        boolean withkey;
        AccessControlResult aobj;
        IntersectableHashMap joinPredicate;
        LinkedList joinAttr;
        Relation pending, rNew, rTmp, rTmp2;
        
        // The target is resolved by name and must be an IndexSpace, as the later casts require.
        relvar = ServerEngine.getRelvar(ServerEngine.relvarNameType.createValue(((ServerBasicAssignmentCommand)cmd).getTargetRelvarName()), sess);
        dRHeading = relvar.getHeading();
        withkey = dRHeading.hasKeys();
        Expression3 expr = Expression3.parse(rel, sess, null, null, new NameResolver(), false);
        if (!(expr instanceof RelationOperator)) 
        {
            // $1 is not a relation expression
            throw new DbmsException(342L, new String[]{rel});
        }
        rop = (RelationOperator)expr;
        
        Heading2 rh = rop.getHeading();
        if (!dRHeading.isCompatibleWith(rh))
        {
            // The source relation is not compatible with the target relvar
            throw new DbmsException(290L, new Object[]{rh, dRHeading, relvar});
        }
        
        // compute the expression
        newrel = (Relation)rop.buildOperator(sess).buildRelation(sess, null, null);
        // Tuples are prepared only when there are some, and the size is checked again on the
        // relation prepareTuples returns.
        if (newrel.size() > 0) 
        {
            newrel = prepareTuples(globals, relvar, newrel);
        }
        if (newrel.size() > 0) {
            aobj = (AccessControlResult)wcache.get(relvar);
            try {
                pending = excludePendingTuples(aobj, relvar, newrel, isDistinct());
            }catch (TupleViolationException tve) {      // tuple to insert already exists
                throw new DbmsException(291L, new Object[]{tve.getTuple()});
            }
            if (pending.size() > 0) {
                rNew = new Relation(dRHeading);
                joinPredicate = new IntersectableHashMap();
                joinAttr = new LinkedList();
                // collects the conflicting tuples
                rTmp2 = new Relation(dRHeading);
                for (Tuple tuple : (Iterable<Tuple>) pending) {
                    Tuple2 t = (Tuple2)tuple;
                    // storeTuple's result decides the conflict. With keys, rNew is cleared to hold
                    // only this tuple, and a non-empty match against the returned relation is a
                    // conflict; without keys, an empty returned relation is one. Conflicts gather
                    // in rTmp2 to be subtracted in one step afterwards.
                    rTmp = ((IndexSpace)relvar).storeTuple(sess, t);
                    if (withkey) {
                        rNew.clear();
                        rNew.addTupleWithoutHeadingCheck(t);
                        Relation matched = PeriodCoalesceOperator.matchingTuples(rNew, MeetOperation.intersect(rNew, rTmp, dRHeading, joinAttr, joinPredicate), dRHeading);
                        if (matched.size() > 0) {
                            if (isDistinct())
                                throw new DbmsException(291L, new Object[]{matched.iterator().next()});
                            rTmp2 = UnionOperation3.unionTuples(rTmp2, matched, dRHeading);
                        }
                        // Keyed relvars skip the empty-result test below, which applies only to
                        // relvars without keys.
                        continue;
                    }
                    if (rTmp.size() == 0) {
                        if (isDistinct())
                            throw new DbmsException(291L, new Object[]{t});
                        rTmp2.addTupleWithoutHeadingCheck(t);
                    }
                }
                // remove the conflicting tuples
                if (rTmp2.size() > 0) {
                    // Conflicts are removed with a key-aware minus for keyed headings and a plain
                    // minus otherwise; the union below follows the same split.
                    if (withkey) {
                        pending = PeriodCoalesceOperator.minus(pending, rTmp2, dRHeading);
                    }
                    else {
                        pending = MinusOperation.minus(pending, rTmp2, dRHeading);
                    }
                }
                if ( pending.size() > 0 ) {
                    // With an existing cache entry for this relvar the survivors are merged into
                    // its subject and the method returns; otherwise a new entry holding pending
                    // and null is stored.
                    if ( aobj != null) {
                        Relation merged;
                        if (withkey) {
                            merged = UnionOperation3.unionTuples(pending, aobj.getSubject(), dRHeading);
                        }
                        else {
                            merged = UnionOperation.union(pending, aobj.getSubject(), dRHeading);
                        }
                        aobj.setSubject(merged);
                        return;
                    }
                    wcache.put((IndexSpace)relvar, new AccessControlResult(pending, null));
                }
            }
        }
    }
}
