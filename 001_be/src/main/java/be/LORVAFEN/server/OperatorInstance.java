/*
 * Models one invocation of a join-style operator as a left relational expression, an optional
 * right one and a PredicateInfo holding the result heading, predicate text and attribute list.
 * isSimple mirrors the operator's isSymmetric, and every traversal here visits the left part and
 * visits the right part only when the invocation is not simple. No constructor sets the right
 * part, so for a non-symmetric operator setRightPart must run before those traversals, isDone,
 * isAvailable or toString. When built from text, subclasses build the PredicateInfo through
 * createRelation.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Represents an invocation of, or part thereof, a JoinOperatorBase
 */
abstract class OperatorInstance
{
    /**
     * Heading, predicate text and attribute list of the result, read by getHeading, getPredicate
     * and getTuples; both constructors set it.
     */
    private PredicateInfo primaryPart;
    private RelationOperator leftPart;
    /**
     * Scope the expressions were parsed in; stays null when built from a relvar.
     */
    private Scope context;
    private JoinOperatorBase operator;
    /**
     * Set only through setRightPart and ignored whenever isSimple is true.
     */
    private RelationOperator rightPart;

    /**
     * The left part references the relvar, and the predicate info takes its heading and predicate
     * plus a new LinkedList of its attribute map values, so later changes to that map do not alter
     * getTuples.
     */
    OperatorInstance(ServerOperator operator, Relvar relvar)
    {
        this.operator = operator;
        setLeftPart(new RelvarReference(relvar));
        primaryPart = new PredicateInfo(relvar.getHeading(), relvar.getPredicate(), new LinkedList(relvar.getAttributeMap().values()));
    }

    /**
     * The parsed left expression is cast to RelationOperator, which fails with ClassCastException
     * for a non-relational expression. For special-case operators the predicate is first rewritten
     * by qualifyPredicate with the operator's name; both branches then hand the text to
     * createRelation.
     */
    OperatorInstance(String expression, String predicate, SessionState session, JoinOperatorBase operator, Scope scope,
                     IntersectableHashMap bindings, NameResolver resolver, boolean b) 
    {
        this.operator = operator;
        this.context = scope;
        setLeftPart ((RelationOperator)Expression3.parse(expression, session, scope, bindings, resolver, b));
        if (operator.isSpecialCase()) {
            predicate = qualifyPredicate(predicate, operator.getName());
            primaryPart = createRelation(predicate, session, bindings, resolver, b);
        }
        else
            primaryPart = createRelation(predicate, session, bindings, resolver, b);
    }
    
    
    /**
     * Decides whether to wrap the predicate as name(predicate). With name UNION: "A" has no comma
     * and stays as is, and so does any text whose only comma is at position 0; "A, B" has no
     * parenthesis and becomes "UNION(A, B)"; "A, F(B)" has its comma first and is wrapped too.
     * When the first parenthesis precedes the first comma, a name with a bracketed value is parsed
     * from position 0, and the predicate is wrapped only if non-blank text remains where parsing
     * stopped.
     */
    private String qualifyPredicate(String predicate, String name)
    {
        int paranthese = predicate.indexOf('(');
        int comma = predicate.indexOf(',');
        
        if (comma < 1) {
            // No comma after the first position: leave the predicate as it is
            return predicate;
        }
        
        if (paranthese == -1) {
            // No parenthesis: wrap the predicate in the operator name
            return name + '(' + predicate + ')';
        }
        else {
            if (comma < paranthese) {
                // The comma precedes the first parenthesis: wrap as well
                return name + '(' + predicate + ')';
            }
                
           try {
                NameValueResult nvr = BracketParser.getNameAndMandatoryValueFromEscaped(predicate, 0);
                String sub = predicate.substring(nvr.getNextParsePos()).trim();
                // wrap only if something follows the bracketed value
                if (sub.length()>0) return name + '(' + predicate + ')';
                else return predicate;
            } 
            catch (NoOpeningBracketException ex) {
                // Every bracket-parsing failure, whatever its kind, becomes the same DbmsException
                // code 300 carrying the predicate text and the original cause.
                throw new DbmsException(300L, new String[]{predicate}, ex);
            }
            catch (NoClosingBracketException ex) {
                throw new DbmsException(300L, new String[]{predicate}, ex);
            } 
            catch (InvalidEscapedCharacterException ex) {
                throw new DbmsException(300L, new String[]{predicate}, ex);
            }
            catch (MissingEscapedCharacterException ex)
            {
                throw new DbmsException(300L, new String[]{predicate}, ex);
            }
        }
    }

    /**
     * The subclass's own sources are added before those of the left and right parts.
     */
    void collectAllSources(Set sources)
    {
        collectOwnSources(sources);
        collectSources(sources);
    }

    abstract void collectOwnSources(Set sources);

    final void collectIdentifiers(Set identifiers)
    {
        leftPart.collectIdentifiers(identifiers);
        
        if (!isSimple()){
            rightPart.collectIdentifiers(identifiers);
        }
        
    }

    abstract PredicateInfo createRelation(String predicate, SessionState session, IntersectableHashMap bindings, NameResolver res, boolean b);

    final void removeNames(Set names)
    {
        leftPart.removeNames(names);
        
        if (!isSimple()) {
            rightPart.removeNames(names);
        }
        
    }

    final void collectValues(Map bindings)
    {
       leftPart.collectValues(bindings);
       
       if (!isSimple()) {
           rightPart.collectValues(bindings);
       }
    }

    abstract boolean isCacheable();

    abstract boolean isSatisfiable();

    final void collectFrom(PredicateLookup lookup, Set result)
    {
       leftPart.collectFrom(lookup, result);
       if (!isSimple()) {
           rightPart.collectFrom(lookup, result);
       }
    }

    abstract void fillMap(HashMap result, boolean key);

    abstract void fillMapDefault(HashMap map);

    abstract void fillGenericMap(Map map);

    abstract void fillKeys(HashMap result);

    /**
     * Splits a comma-separated list into trimmed, upper-cased attribute-name values. Example: " a
     * , B,c " gives A, B and C, while "a, A" fails with code 520 because duplicates are found
     * after upper-casing. Blank input yields an empty set, and a comma at position 0 of the
     * remaining text is not a separator, so the rest becomes one name.
     */
    final Set parseAttributes(String str)
    {
        Set attributes = new HashSet();
        String rest = str.trim();
        
        while (rest.length() > 0) {
            
            int comma = rest.indexOf(',');
            String dAttr;
            if (comma < 1) {
                dAttr = rest.toUpperCase().trim(); 
                rest = "";
            }
            else {
                dAttr = rest.substring(0, comma).trim().toUpperCase(); 
                rest = rest.substring(comma+1).trim();
            }
            Value attrib = ServerEngine.attributeNameType.createValue(new String(dAttr));
            if (attributes.contains(attrib)) {
                // @attrib contained in string representation @str is not unique
                throw new DbmsException(520L, new String[]{attrib.getEscapedExternalRepresentation(), str});
            }
            attributes.add(attrib);
        }
        
        return attributes;
    }

    abstract Statistics lookupAttribute(String name) throws NotFoundException;

    abstract String describe();

    abstract String getExpressionKind();

    abstract long getCost();

    final Heading2 getHeading()
    {
        return primaryPart.getRelation();
    }

    RelationOperator getLeftPart()
    {
        return leftPart;
    }

    final LinkedList getTuples()
    {
        return primaryPart.getAttributes();
    }

    Scope getContext()
    {
        return context;
    }

    JoinOperatorBase getOperator()
    {
        return operator;
    }
    
    abstract Filter createChecker(SessionState session);

    abstract Operator2 createEvaluation(Set commonnames, AttributeSet mapping, boolean joinnullable, SessionState session, Options options) throws StorageException;

    final String getPredicate()
    {
        return primaryPart.getPredicate();
    }

    RelationOperator getRightPart()
    {
        return rightPart;
    }

    /**
     * Done when the left part is, when a non-simple invocation's right part is, or when the
     * subclass reports it satisfiable; isSatisfiable runs only if neither part is done.
     */
    final boolean isDone()
    {
        return leftPart.isDone() || (!isSimple() && rightPart.isDone()) || isSatisfiable();
    }

    /**
     * Needs the left part available, the right part too unless simple, and the subclass to report
     * the invocation cacheable.
     */
    boolean isAvailable()
    {
        if (getLeftPart().isAvailable()) {
            if (isSimple() || getRightPart().isAvailable()) {
                if (isCacheable()) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * A symmetric operator makes the invocation simple, so only the left part takes part in the
     * traversals here.
     */
    final boolean isSimple()
    {
        return operator.isSymmetric();
    }

    void collectSources(Set sources)
    {
        getLeftPart().setKeys(sources);
        if (!isSimple()){
            getRightPart().setKeys(sources);
        }
    }

    final void setLeftPart(RelationOperator leftPart)
    {
        this.leftPart = leftPart;
    }

    final void setRightPart(RelationOperator rightPart)
    {
        this.rightPart = rightPart;
    }

    /**
     * Renders "Invocation of NAME left right"; for symmetric operators the right part is left out
     * and the text ends with a space.
     */
    @Override
    public final String toString()
    {
        StringBuilder b = new StringBuilder("Invocation of ");
        
        b.append(operator.getName());
        b.append(' ');
        b.append(getLeftPart());
        b.append(' ');
        
        if (operator.isSymmetric()) {
            b.append("");
        }
        else {
            b.append(getRightPart().toString());
        }
        
        return b.toString();
    }
    
    /**
     * Truncate input string to len and return
     */
    protected String truncate(String input, int len){
        
        // For zero or less a zero length string is returned
        len = Math.max(0, len);
        
        // only truncate if necessary
        len = Math.min(input.length(), len);
        
        // Example: truncate("abcdef", 3) gives "abc", a length of 10 gives "abcdef", and -2 gives
        // the empty string.
        return input.substring(0, len);
    }
}
