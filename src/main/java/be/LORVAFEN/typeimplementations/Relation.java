/*
 * Relation holds a heading and a RelationBuffer of tuple buffers, and exposes the relational
 * algebra on them. Most operators hand the work to a static computation class named after the
 * operator. Binary ones first check whether the right operand is a proxy; if so, the call goes to
 * that proxy with the operands swapped, using the From or For variants where operand order
 * matters. Left join, semijoin, semiminus and xminus are built by chaining join, project, minus,
 * union and extend. Equality and hashing go by tuple-buffer contents, and the hash is cached after
 * first use.
 */
package be.LORVAFEN.typeimplementations;

import be.LORVAFEN.client.DivideByPerProxy;
import be.LORVAFEN.client.IRelation;
import be.LORVAFEN.client.TupleContainer;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.MyLinkedList;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Relation extends TupleContainer implements IRelation {

	public Relation(Heading h, RelationBuffer rb) {
		super(h,rb);
	}
	
	/**
	 * Narrows this heading to the attribute names that rhs also has, giving the shared attributes;
	 * semijoin projects rhs onto these before joining.
	 */
	private NameIdentifier[] commonAttributes(Relation rhs) {
		Heading h = getHeading().subHeadingIncluding(rhs.getHeading().getAttributeNameIdentifiers(), false);
		return (NameIdentifier[]) h.getAttributeNameIdentifiers().toArray(new NameIdentifier[0]);
	}
	
	/**
	 * The cached hash comparison is a cheap reject; only relations whose hashes match go on to the
	 * full buffer comparison.
	 */
	private boolean hasSameContents(Relation rhs) {
		if (this.hashCode() == rhs.hashCode() && this.getTupleCollectionBuffer().equals(rhs.getTupleCollectionBuffer()))
			return true;
		return false;
	}

	public Relation aggregate(Map s) {
		return AGGREGATE.computeAggregate(this, s);
	}

	/**
	 * True when every tuple buffer of rhs is in this relation's buffer set; headings are not
	 * compared here.
	 */
	public final boolean contains(IRelation rhs) throws EvaluationException {
		return getTupleCollectionBuffer().getTupleBufferCollection().containsAll(rhs.getRelationBuffer().getTupleBufferCollection());
	}

	public final boolean contains(Tuple t) {
		return getTupleCollectionBuffer().getTupleBufferCollection().contains(t.getTupleBuffer());
	}

	/**
	 * Containment is tested as rhs minus this under the USING set s; an empty difference means
	 * each rhs tuple is matched in this relation.
	 */
	public final boolean containsUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		if (rhs.minusUsing(this, s).getRelationBuffer().getTupleBufferCollection().size() == 0)
			return true;
		return false;
	}

	public final boolean containsUsing(Tuple t, LinkedHashSet s) throws EvaluationException {
		// Wraps the single tuple in a one-tuple Relation with the tuple's own heading, so the
		// relation form above can be reused.
		return containsUsing(new Relation(t.getHeading(), new RelationBuffer(MyLinkedList.createList(new TupleBuffer[]{t.getTupleBuffer()}))), s);
	}

	/**
	 * If either operand is a proxy, nothing is computed yet; a DivideByPerProxy holding all three
	 * operands is returned instead.
	 */
	public IRelation dividedyper(IRelation rhs, IRelation per) throws EvaluationException, ValidationException {
		if (rhs.isProxy() || per.isProxy())
			return new DivideByPerProxy(this, rhs, per);
		return DIVIDEBYPER.computeDividebyper(this, (Relation) rhs, (Relation) per);
	}

	/**
	 * Any object that is not a Relation is unequal; otherwise the answer comes from
	 * hasSameContents.
	 */
	public final boolean equals(Object rhs) {
		if (rhs instanceof Relation && hasSameContents((Relation) rhs))
			return true;
		return false;
	}

	public Relation extend(Map s) {
		return EXTEND.computeExtend(this, s);
	}

	public String getHostExpressionEvaluationText() {
		return getTupleCollectionBuffer().toString();
	}

	public RelationBuffer getRelationBuffer() {
		return (RelationBuffer) getTupleCollectionBuffer();
	}

	public Relation group(Map s) throws EvaluationException {
		return GROUP.computeGroup(this, s);
	}

	public Relation gtclose(Map s1, Map s2) {
		return GTCLOSE.computeGTClose(this, s1, s2);
	}

	/**
	 * Integer.MIN_VALUE means the hash has not been computed yet; nothing resets it, so the buffer
	 * contents are taken as fixed once it is cached.
	 */
	private int cachedHash = Integer.MIN_VALUE;
	@Override
	public final int hashCode() {
		if (this.cachedHash == Integer.MIN_VALUE)
			this.cachedHash = this.getTupleCollectionBuffer().hashCode();
		return this.cachedHash;		
	}

	public IRelation intersect(IRelation rhs) throws EvaluationException {
		// For a proxy right operand the call goes to the proxy with the operands swapped;
		// intersection is symmetric, so the same method serves.
		return rhs.isProxy() ? rhs.intersect(this) : INTERSECT.computeIntersect(this, (Relation) rhs);
	}

	public IRelation intersectUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return rhs.isProxy() ? rhs.intersectUsing(this, s) : INTERSECT.computeIntersectUsing(this, (Relation) rhs, s);
	}

	/**
	 * Both subset tests are answered by the superset methods on rhs, with the roles reversed.
	 */
	public final boolean isProperSubSetOf(Relation rhs) {
		return rhs.isProperSuperSetOf(this);
	}

	public final boolean isProperSuperSetOf(Relation rhs) {
		// This must hold strictly more tuple buffers than rhs and contain all of them; for
		// example, sizes 3 and 3 give false before any element is checked.
		if (getTupleCollectionBuffer().getTupleBufferCollection().size() > rhs.getTupleCollectionBuffer().getTupleBufferCollection().size() && this.isSuperSetOf(rhs))
			return true;
		return false;
	}

	public final boolean isProxy() { return false; }

	public final boolean isSubSetOf(Relation rhs) {
		return rhs.isSuperSetOf(this);
	}

	public final boolean isSuperSetOf(Relation rhs) {
		final MyReadOnlyCollection s1 = this.getTupleCollectionBuffer().getTupleBufferCollection();
		final MyReadOnlyCollection s2 = rhs.getTupleCollectionBuffer().getTupleBufferCollection();
		// A smaller set cannot hold every tuple of a larger one, so the element scan is skipped.
		if (s1.size() < s2.size())
			return false;
		for (Iterator it = s2.iterator(); it.hasNext();)
			if (!s1.contains((TupleBuffer) it.next()))
				return false;
		return true;
	}

	public IRelation join(IRelation rhs) throws EvaluationException {
		return rhs.isProxy() ? rhs.join(this) : JOIN.computeJoin(this, (Relation) rhs);
	}

	public IRelation joinUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return rhs.isProxy() ? rhs.joinUsing(this, s) : JOIN.computeUsingJoin(this, (Relation) rhs, s);
	}

	public IRelation leftJoin(IRelation rhs, Map extenders) throws EvaluationException, ValidationException {
		// Matched tuples come from the join; tuples of this with no match come from semiminus,
		// widened by the extenders so they fit the join heading before the union.
		return this.join(rhs).union(this.semiminus(rhs).extend(extenders));
	}

	public IRelation leftJoinUsing(IRelation rhs, Map extenders, LinkedHashSet s) throws EvaluationException, ValidationException {
		return this.joinUsing(rhs, s).unionUsing(this.semiminusUsing(rhs, s).extend(extenders), s);
	}

	public IRelation minus(IRelation rhs) throws EvaluationException {
		// Difference is not symmetric, so a proxy rhs is asked for minusFrom(this), which by the
		// convention of minusFrom below computes this minus the proxy.
		return rhs.isProxy() ? rhs.minusFrom(this) : MINUS.computePlainDifference(this, (Relation) rhs);
	}

	public IRelation minusFrom(IRelation rhs) throws EvaluationException {
		// Mirror of minus: computes rhs minus this; when rhs is itself a proxy, it is asked for
		// rhs.minus(this).
		return rhs.isProxy() ? rhs.minus(this) : MINUS.computePlainDifference((Relation) rhs, this);
	}

	public IRelation minusUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return rhs.isProxy() ? rhs.minusUsingFrom(this, s) : MINUS.computeUsingDifference(this, (Relation) rhs, s);
	}

	public IRelation minusUsingFrom(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return rhs.isProxy() ? rhs.minusUsing(this, s) : MINUS.computeUsingDifference((Relation) rhs, this, s);
	}

	public IRelation pack(NameIdentifier... s) throws EvaluationException {
		return PACK.computePack(this, s);
	}

	public Relation project(NameIdentifier... a) throws EvaluationException {
		return PROJECT.computeProjection(this, a);
	}

	public Relation rename(Map s) throws EvaluationException {
		return RENAME.computeRename(this, s);
	}

	public Relation restrict(String s) {
		// This class does not implement RESTRICT, SUMMARIZE BY or TRANSFORM; each throws with a
		// localized message.
		throw new UnsupportedOperationException(Messages.getString("Relation.RestrictUnsupported")); //$NON-NLS-1$
	}

	public IRelation semijoin(IRelation rhs) throws EvaluationException, ValidationException {
		// Projecting rhs onto the shared attributes before joining keeps only the tuples of this
		// that match some rhs tuple, and adds no rhs-only attributes; for example, this {A,B} and
		// rhs {B,C} project rhs to {B}.
		return rhs.isProxy() ? rhs.semiJoinFor(this) : this.join(rhs.project(this.commonAttributes((Relation) rhs)));
	}

	public IRelation semiJoinFor(IRelation rhs) throws EvaluationException, ValidationException {
		// Reverses the operands to compute rhs SEMIJOIN this; it is the counterpart that semijoin
		// calls on a proxy right operand.
		return rhs.semijoin(this);
	}

	public IRelation semijoinUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException, ValidationException {
		return rhs.isProxy() ? rhs.semijoinUsingFor(this, s) : this.joinUsing(rhs.project(this.commonAttributes((Relation) rhs)), s);
	}

	public IRelation semijoinUsingFor(IRelation rhs, LinkedHashSet s) throws EvaluationException, ValidationException {
		return rhs.semijoinUsing(this, s);
	}

	public IRelation semiminus(IRelation rhs) throws EvaluationException, ValidationException {
		// Semiminus keeps the tuples of this with no match in rhs, found as this minus its own
		// semijoin with rhs.
		return rhs.isProxy() ? rhs.semiminusFor(this) : this.minus(this.semijoin(rhs));
	}

	public IRelation semiminusFor(IRelation rhs) throws EvaluationException, ValidationException {
		return rhs.semiminus(this);
	}

	public IRelation semiminusUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException, ValidationException {
		// Same as semiminus, with the USING set s passed to both the semijoin and the difference.
		return rhs.isProxy() ? rhs.semiminusUsingFor(this, s) : this.minusUsing(this.semijoinUsing(rhs, s), s);
	}

	public IRelation semiminusUsingFor(IRelation rhs, LinkedHashSet s) throws EvaluationException, ValidationException {
		return rhs.semiminusUsing(this, s);
	}

	public Relation summarizeby(Set s1, Map s2) {
		throw new UnsupportedOperationException(Messages.getString("Relation.SummarizebyUnsupported")); //$NON-NLS-1$
	}

	public Relation tclose(Map s) throws EvaluationException {
		return TCLOSE.computeTClose(this, s);
	}

	public IRelation transform(Map s) {
		throw new UnsupportedOperationException(Messages.getString("Relation.TransformUnsupported")); //$NON-NLS-1$
	}

	public Relation ungroup(NameIdentifier... rvas) throws EvaluationException {
		return UNGROUP.computeUngroup(this, rvas);
	}

	public IRelation union(IRelation rhs) throws EvaluationException {
		return rhs.isProxy() ? rhs.union(this) : UNION.computePlainUnion(this, (Relation) rhs);
	}

	public IRelation unionUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return rhs.isProxy() ? rhs.unionUsing(this, s) : UNION.computeUsingUnion(this, (Relation) rhs, s);
	}

	public IRelation unpack(NameIdentifier... s) throws EvaluationException {
		return UNPACK.computeUnpack(this, s);
	}

	public IRelation xminus(IRelation rhs) throws EvaluationException {
		// Symmetric difference is the tuples found in exactly one operand, built as the union of
		// both one-way differences.
		return this.minus(rhs).union(rhs.minus(this));
	}

	public IRelation xminusUsing(IRelation rhs, LinkedHashSet s) throws EvaluationException {
		return this.minusUsing(rhs, s).unionUsing(rhs.minusUsing(this, s), s);
	}
}
