/*
 * Declares relational operators on a relation, nearly all returning IRelation so that calls chain,
 * as in r.join(s).project(a). Arguments arrive as another IRelation, Maps, a LinkedHashSet of
 * attributes for each Using variant, NameIdentifier varargs, or a String for restrict. Only
 * contains, containsUsing, getHostExpressionEvaluationText, getRelationBuffer and isProxy return
 * something other than IRelation.
 */
package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.Tuple;
import be.LORVAFEN.util.EvaluationException;
import be.LORVAFEN.util.ValidationException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public interface IRelation {
    /**
     * aggregate, extend, gtclose, restrict, summarizeby and transform are the IRelation-returning
     * methods that declare no checked exception, so callers need no try or throws clause for them.
     */
    IRelation aggregate(Map aggregations);

    boolean contains(IRelation other) throws EvaluationException;

    boolean contains(Tuple tuple) throws EvaluationException;

    /**
     * Every Using method takes its attributes as a LinkedHashSet, so the caller's insertion order
     * travels with the names rather than an unspecified set order.
     */
    boolean containsUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    boolean containsUsing(Tuple tuple, LinkedHashSet attributes) throws EvaluationException;

    /**
     * dividedyper, both leftJoin forms, the eight semijoin and semiminus forms, pack, project,
     * ungroup and unpack declare ValidationException as well as EvaluationException, so callers
     * must handle or declare both.
     */
    IRelation dividedyper(IRelation divisor, IRelation per) throws EvaluationException, ValidationException;

    IRelation extend(Map extensions);

    String getHostExpressionEvaluationText();

    RelationBuffer getRelationBuffer() throws EvaluationException;

    IRelation group(Map groupings) throws EvaluationException;

    IRelation gtclose(Map renames, Map aggregations);

    IRelation intersect(IRelation other) throws EvaluationException;

    IRelation intersectUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    boolean isProxy();

    IRelation join(IRelation other) throws EvaluationException;

    IRelation joinUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    IRelation leftJoin(IRelation other, Map defaults) throws EvaluationException, ValidationException;

    IRelation leftJoinUsing(IRelation other, Map defaults, LinkedHashSet attributes) throws EvaluationException, ValidationException;

    IRelation minus(IRelation other) throws EvaluationException;

    IRelation minusFrom(IRelation other) throws EvaluationException;

    IRelation minusUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    IRelation minusUsingFrom(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    /**
     * As varargs, these accept zero names or an existing NameIdentifier array, so pack() with no
     * arguments compiles.
     */
    IRelation pack(NameIdentifier... attributeNames) throws EvaluationException, ValidationException;

    IRelation project(NameIdentifier... attributeNames) throws EvaluationException, ValidationException;

    IRelation rename(Map renames) throws EvaluationException;

    IRelation restrict(String condition);

    IRelation semijoin(IRelation other) throws EvaluationException, ValidationException;

    IRelation semiJoinFor(IRelation other) throws EvaluationException, ValidationException;

    IRelation semijoinUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException, ValidationException;

    IRelation semijoinUsingFor(IRelation other, LinkedHashSet attributes) throws EvaluationException, ValidationException;

    IRelation semiminus(IRelation other) throws EvaluationException, ValidationException;

    IRelation semiminusFor(IRelation other) throws EvaluationException, ValidationException;

    IRelation semiminusUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException, ValidationException;

    IRelation semiminusUsingFor(IRelation other, LinkedHashSet attributes) throws EvaluationException, ValidationException;

    /**
     * byAttributes is a plain Set, unlike the LinkedHashSet of the Using methods, so its type
     * promises no iteration order.
     */
    IRelation summarizeby(Set byAttributes, Map summaries);

    /**
     * tclose takes only renames and declares EvaluationException, while gtclose also takes
     * aggregations and declares no checked exception.
     */
    IRelation tclose(Map renames) throws EvaluationException;

    IRelation transform(Map transformations);

    IRelation ungroup(NameIdentifier... attributeNames) throws EvaluationException, ValidationException;

    IRelation union(IRelation other) throws EvaluationException;

    IRelation unionUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;

    IRelation unpack(NameIdentifier... attributeNames) throws EvaluationException, ValidationException;

    IRelation xminus(IRelation other) throws EvaluationException;

    IRelation xminusUsing(IRelation other, LinkedHashSet attributes) throws EvaluationException;
}
