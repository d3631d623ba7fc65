/*
 * Implements a possible representation whose components are computed by expressions over a type's
 * physical possrep, not stored. The constructor reads a definition tuple and parses one expression
 * per component over the physical components, then one selector expression per named entry over
 * the new components. Reading a value binds its physical components and evaluates component
 * expressions. Building a value binds the given components, evaluates the selectors and hands
 * their results to the physical possrep. Each call evaluates in a new local transaction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

final class NonPhysicalPossRep implements PossRepImplementation
{
    /**
     * Keys are escaped component names; each expression is parsed over the physical components,
     * and its type gives the component's type.
     */
    private Map componentExpressions = new IntersectableHashMap(); // name:String -> Expression
    /**
     * Returned as is by getComponentNameMap, so callers see each component's domain name rather
     * than its type object.
     */
    private Map componentTypes = new IntersectableHashMap(); // component name:String -> component type name:String
    private String name;
    /**
     * Evaluated over this possrep's components; their results, keyed by these names, become the
     * input to the physical possrep's valueFromComponentValues.
     */
    private Map valueSelectors = new IntersectableHashMap(); // component name -> selector expression

    private AbstractDataType udtType;
    /**
     * Heading over the physical possrep's components, bound to a value's physical components
     * before component expressions run.
     */
    private ColumnResolver inputContext;
    /**
     * Heading over this possrep's components, bound to incoming component values before selectors
     * run.
     */
    private ColumnResolver componentContext;

    NonPhysicalPossRep(AbstractDataType valuetype, Tuple def, Transaction tx, boolean analyseOnly)
    {
        Tuple2 tup = (Tuple2) def;

        name = tup.stringValue("POSSREPNAME");

        udtType = valuetype;

        // The type's possrep is cast to PhysicalPossRep, so the type must carry a physical
        // possrep.
        inputContext = new ColumnResolver(new Heading2(((PhysicalPossRep) valuetype.getPossRep()).getComponentDescriptors()));
        
        // first, parse the components
        Set componentIds = new LinkedHashSet();

        Relation comps = (Relation) ((RelationBuffer) tup.attributeValue("COMPONENTS").getValue()).getRelation();

        // One interner is shared by every expression parsed for this possrep.
        StringInterner interner = new StringInterner();

        for (Tuple tuple : (Iterable<Tuple>) comps)
        {
            Tuple2 t = (Tuple2) tuple;

            TypedValue componentTypeNameTypedName = t.attributeValue("COMPONENTNAME");

            String componentTypeNameTypedNameEscaped = componentTypeNameTypedName.getEscapedExternalRepresentation();

            TypedValue escapedExpression = t.attributeValue("SP_EXPRESSION");

            String escapedExpressionString = escapedExpression.getEscapedExternalRepresentation();

            Expression3 componentExpr = Expression3.parse(escapedExpressionString, tx, new Scope(null, inputContext), null, interner, analyseOnly);

            componentExpressions.put(componentTypeNameTypedNameEscaped, componentExpr);

            // A component's type is the type of its parsed expression, so the one expression
            // defines both the component's value and its type.
            AbstractDataType componentType = componentExpr.getScope();

            componentTypes.put(componentTypeNameTypedNameEscaped, componentType.getDomainName());

            // Components go into an insertion-ordered set, so the heading built for
            // componentContext follows the iteration order of the COMPONENTS relation.
            componentIds.add(new Component(componentTypeNameTypedName, componentType, componentType.getMaxSize()));
        }

        // so, we have the components, now grab the SELECTORS.
        componentContext = new ColumnResolver(new Heading2(componentIds));
        Scope componentScope = new Scope(null, componentContext);

        Relation vselectors = (Relation) ((RelationBuffer) tup.attributeValue("PPRVALUESELECTORS").getValue()).getRelation(); // component
        // names,
        // expression
        // strings
        for (Tuple tuple : (Iterable<Tuple>) vselectors)
        {
            Tuple2 vsTup = (Tuple2) tuple;
            String name = vsTup.attributeValue("COMPONENTNAME").getEscapedExternalRepresentation();
            String vsexpr = vsTup.attributeValue("SP_EXPRESSION").getEscapedExternalRepresentation();
            // Selectors are parsed after the loop over components, because their scope needs the
            // complete component heading.
            valueSelectors.put(name, Expression3.parse(vsexpr, tx, componentScope, null, interner, analyseOnly));
        }
    }

    @Override
    public Map getComponentNameMap()
    {
        return componentTypes;
    }

    @Override
    public ValueBuffer getComponentValue(String componentName, ScalarValueBuffer value)
    {
        Expression3 componentExpr = (Expression3) componentExpressions.get(componentName);

        PhysicalPossRep ppr = (PhysicalPossRep) udtType.getPossRep();

        // The stored value is split into its physical components, which are bound to inputContext
        // so the component expression can refer to them.
        IntersectableMap bindings = ppr.getComponents(value);

        Transaction tx = new LocalTransaction(getClass().getSimpleName() + getPossrepName(), true);
        tx.bind(inputContext, bindings);

        return componentExpr.evaluate(tx, null).getValue();
    }

    @Override
    public String getPossrepName()
    {
        return name;
    }

    @Override
    public ValueBuffer valueFromComponentValues(final HashMap componentValues, final int mode)
    {
        // make ianame/value tuple
        IntersectableMap ianames2themap = new IntersectableHashMap();

        // Each incoming value is wrapped with the type of its component expression, so every key
        // must be a name in componentExpressions.
        for (Iterator c = componentValues.entrySet().iterator(); c.hasNext();)
        {
            Entry e = (Entry) c.next();

            ianames2themap.put((String) e.getKey(), new TypedValue(((Expression3) componentExpressions.get(e.getKey())).getScope(), (ValueBuffer) e.getValue()));
        }

        HashMap selectorValues = new HashMap();

        Transaction tx = new LocalTransaction(getClass().getSimpleName() + getPossrepName(), true);

        for (Iterator e = valueSelectors.entrySet().iterator(); e.hasNext();)
        {
            Entry entry = (Entry) e.next();
            String iname = (String) entry.getKey();

            // The same component bindings are applied before each selector, so every selector sees
            // all of the given components.
            tx.bind(componentContext, ianames2themap);
            Expression3 exp = (Expression3) entry.getValue();
            TypedValue value = exp.evaluate(tx, null);
            selectorValues.put(iname, value.getValue());
        }

        // Mode 1 is passed here whatever mode the caller gave.
        return udtType.getPossRep().valueFromComponentValues(selectorValues, 1);
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String representation) throws InvalidValueException
    {
        NameValueResult result;
        int index = 0;
        HashMap buffers = new HashMap();

        // Reads name(value) pairs back to back until the string is used up, for example X(1)Y(2),
        // and parses each value with its component's type. A repeated name overwrites the earlier
        // value. Unknown names and bracket or escape errors become InvalidValueException.
        while (index < representation.length()) {
            try {
                result = BracketParser.getNameValueFromEscaped(representation, index);
                index = result.getNextParsePos();
                NameValuePair pair = result.getNameValuePair();

                String valueName = pair.getName();
                if (!componentExpressions.containsKey(valueName)) {
                    throw new InvalidValueException(MyMessageFormat.format(Messages.getString("UDTNonPhysicalPossrep.InvalidComponentName"),
                            new String[]{valueName, componentExpressions.keySet().toString()}));
                }
                String externalRep = pair.getValue();
                TypedValue value = ((Expression3) componentExpressions.get(valueName)).getScope().parseValue(externalRep);

                buffers.put(valueName, value.getValue());
            } catch (NoClosingBracketException e) {
                throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
            } catch (InvalidEscapedCharacterException e) {
                throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
            } catch (MissingEscapedCharacterException e) {
                throw new InvalidValueException(Messages.getString("UDTPhysicalPossrep.BracketParseProblem"), e);
            }
        }

        // The parsed buffers then go through the selectors, as if supplied by
        // valueFromComponentValues.
        return valueFromComponentValues(buffers, 1);
    }

    @Override
    public ValueBuffer valueFromExternalRepresentation(String representation, int mode) throws InvalidValueException
    {
        // The mode is not used; parsing goes through the one-argument overload.
        return valueFromExternalRepresentation(representation);
    }

    @Override
    public String valueToEscapedExternalRepresentation(ValueBuffer value)
    {
        // Produces name(value) for each component in the map's iteration order, for example
        // X(1)Y(2), which is the form valueFromExternalRepresentation reads back.
        StringBuilder buffer = new StringBuilder();
        IntersectableMap ianames2theDataItems = new IntersectableHashMap();

        // The physical components are bound as input and the component expressions are evaluated
        // in a local transaction.
        ianames2theDataItems.put("V", new TypedValue(udtType, value));
        IntersectableMap bindings = ((PhysicalPossRep) udtType.getPossRep()).getComponents((ScalarValueBuffer) value);
        Transaction tx = new LocalTransaction(getClass().getSimpleName() + getPossrepName(), true);
        tx.bind(inputContext, bindings);

        for (Iterator elements = componentExpressions.entrySet().iterator(); elements.hasNext();)
        {
            Entry e = (Entry) elements.next();
            Expression3 expr = (Expression3) e.getValue();
            String name = (String) e.getKey();
            TypedValue res = expr.evaluate(tx, null);
            buffer.append(name)
                  .append('(')
                  .append(res.getEscapedExternalRepresentation())
                  .append(')');
        }

        return buffer.toString();
    }

    @Override
    public String valueToExternalRepresentation(ValueBuffer value)
    {
        // Produces the same text as valueToEscapedExternalRepresentation, including escaped
        // component values.
        StringBuilder buffer = new StringBuilder();
        IntersectableMap ianames2theDataItems = new IntersectableHashMap();

        ianames2theDataItems.put("V", new TypedValue(udtType, value));
        IntersectableMap bindings = ((PhysicalPossRep) udtType.getPossRep()).getComponents((ScalarValueBuffer) value);
        Transaction tx = new LocalTransaction(getClass().getSimpleName() + getPossrepName(), true);
        tx.bind(inputContext, bindings);

        for (Iterator elements = componentExpressions.entrySet().iterator(); elements.hasNext();)
        {
            Entry e = (Entry) elements.next();
            Expression3 expr = (Expression3) e.getValue();
            String name = (String) e.getKey();
            TypedValue res = expr.evaluate(tx, null);
            buffer.append(name)
                  .append('(')
                  .append(res.getEscapedExternalRepresentation())
                  .append(')');
        }

        return buffer.toString();
    }
}
