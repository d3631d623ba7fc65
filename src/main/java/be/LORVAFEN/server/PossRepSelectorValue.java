/*
 * Expression node for a PossRep selector, built in one of two forms: a constant parsed from a
 * type's escaped external representation, or a PossRep plus component expressions. Literal
 * components are evaluated once during construction; the others are kept as expressions and either
 * evaluated on each evaluate call or compiled by compileScalar into a DeferredPossRepValue. Tree
 * walks such as name collection, parameter binding, variable resolution and index registration
 * reach only the non-literal components. Whether an instance is a constant is decided solely by
 * literalValue being non-null.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*Expressie die de waarde van een PossRep selector oplevert. Een selector met enkel letterlijke componenten
 wordt bij de constructie meteen tot een constante waarde geevalueerd.*/
final class PossRepSelectorValue extends BaseExpression
{
    /*Niet-letterlijke componenten: componentnaam -> Expression*/
    private HashMap nonLiteralComponents = new HashMap();
    /*Letterlijke componenten: componentnaam -> geevalueerde waarde*/
    private HashMap literalComponents = new HashMap();
    /*De constante waarde van de selector, null indien de selector niet letterlijk is*/
    private ValueBuffer literalValue;

    /*De PossRep waarmee de waarde uit de componenten wordt opgebouwd*/
    private PossRepImplementation possRep;
    private TypeDeclaration typeDeclaration;
    /**
     * Set during construction once any non-literal component answers true to canEvaluateWith for
     * the constructing transaction; canEvaluateWith returns this stored answer whatever
     * transaction it is later given.
     */
    private boolean hasDependentComponent = false;

    /*Creates a constant selector from the escaped external representation of the value.*/
    PossRepSelectorValue(
        String selectorEscapedText,
        String fullExprText,
        TypeDeclaration typeDeclaration,
        Transaction monitor,
        boolean isMonitorAuthenticated)
    {
        // The type declaration goes to the superclass and is also kept in the typeDeclaration
        // field, so createReturnType() returns it for a constant built here.
        super(fullExprText, typeDeclaration);
        this.typeDeclaration = typeDeclaration;
        NameIdentifier selectorType = typeDeclaration.getTypeNameIdentifier();
        try
        {
            // isMonitorAuthenticated chooses whether the type implementation is found through the
            // given transaction or through TypeImplementationsManager; a text that cannot be
            // parsed gives error 430, an unknown type gives error 423.
            this.literalValue =
                ((isMonitorAuthenticated) ? monitor.findType(selectorType) :
                    TypeImplementationsManager.getInstance().getTypeImplementation(selectorType))
                    .valueFromEscapedExternalRepresentation(selectorEscapedText, null);

            // Clearing both maps marks a constant; each method that reads them checks isLiteral
            // first.
            this.literalComponents = null;
            this.nonLiteralComponents = null;
        }
        catch (InvalidValueException e)
        {
            throw new DbmsRuntimeException(430L, new Object[]{selectorEscapedText, typeDeclaration});
        }
        catch (NotFoundException e)
        {
            throw new DbmsRuntimeException(423L, new Object[] { selectorType }, e);
        }
    }

    PossRepSelectorValue(
        Map components,
        String fullExprText,
        TypeDeclaration relType,
        Transaction monitor,
        PossRepImplementation possRep)
    {
        super(fullExprText, relType);

        this.typeDeclaration = relType;
        this.possRep = possRep;
        for (Iterator iter = components.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry item = (Map.Entry)iter.next();

            String componentName = (String)item.getKey();
            BaseExpression componentValue = (BaseExpression)item.getValue();
            // A literal component is compiled and evaluated right away with the constructing
            // transaction and a null value map, so only its value is kept.
            if (componentValue.isLiteral())
            {
                // letterlijke componenten worden meteen geevalueerd
                this.literalComponents.put(componentName,
                    componentValue.compileValue(monitor).evaluate(monitor, null));
            }
            else
            {
                this.nonLiteralComponents.put(componentName, componentValue);
                // The |= keeps hasDependentComponent true once any component has set it.
                hasDependentComponent |= componentValue.canEvaluateWith(monitor);
            }
        }

        // Example: a selector whose components X and Y are both literals is built here into a
        // constant; if Y refers to an attribute, X is stored as a value and Y as an expression
        // evaluated on each call. When built here, literalValue is still null, so buildValue
        // copies the literal map before the maps and the PossRep are released.
        if (nonLiteralComponents.size() < 1)
        {
            /*instantiates a const selector*/
            this.literalValue = buildValue(null,null);

            this.literalComponents = null;
            this.nonLiteralComponents = null;
            this.possRep = null;
        }
    }

    /**
     * Called only while literalValue is null, from the constructor and from evaluate, so it works
     * on a copy and literalComponents stays intact between calls; an InvalidValueException from
     * the PossRep becomes error 557.
     */
    private ValueBuffer buildValue(Transaction ec,Map inputEntity)
    {
        HashMap componentValues = (isLiteral()) ? literalComponents : new HashMap(literalComponents);
        for(Iterator iter = nonLiteralComponents.entrySet().iterator();iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String componentName = (String)entry.getKey();

            ValueBuffer componentValue = ((BaseExpression)entry.getValue()).evaluate(ec,inputEntity);
            componentValues.put(componentName, componentValue);
        }

        try
        {
            return possRep.valueFromComponentValues(componentValues);
        }
        catch(InvalidValueException e)
        {
            throw new DbmsRuntimeException(557L, new String[0], e);
        }
    }

    @Override
    void applyTo(ConditionMap order, Transaction ec)
    {
    }

    @Override
    void collectNames(Set collect)
    {
        if (!isLiteral())
        {
            for (Iterator iter = nonLiteralComponents.values().iterator(); iter.hasNext();)
            {
                BaseExpression element = (BaseExpression)iter.next();
                element.collectNames(collect);
            }
        }
    }

    @Override
    void bindParameters(Map paramNameToValue)
    {
        if (!isLiteral())
        {
            Iterator iter = nonLiteralComponents.values().iterator();
                while(iter.hasNext())
                {
                    BaseExpression componentValue = (BaseExpression)iter.next();
                    componentValue.bindParameters(paramNameToValue);
                }
        }
    }

    @Override
    void collectRelVarNames(Set collect)
    {
        // Adds the type name of the selector's return type to the collected set.
        collect.add(getReturnTypeImplementation().getTypeName());
    }

    @Override
    Collection computeKeyDefs(Transaction ec)
    {
        return null;
    }

    @Override
    TypeDeclaration createReturnType()
    {
        return typeDeclaration;
    }

    @Override
    void addToIndex(ExpressionContext containingRel, Set wrappers)
    {
        if (!isLiteral())
        {
            for (Iterator iter = nonLiteralComponents.values().iterator(); iter.hasNext();)
            {
                BaseExpression element = (BaseExpression)iter.next();
                element.addToIndex(containingRel, wrappers);
            }
        }
    }

    @Override
    void setRelVarAccess(HashMap relVarNamesToTableAccess, boolean asVersion) { }

    @Override
    void resolveVariables(HashMap varNamesToDeclarations)
    {
        if (!isLiteral())
        {
            for (Iterator iter = nonLiteralComponents.values().iterator(); iter.hasNext();)
            {
                BaseExpression element = (BaseExpression)iter.next();
                element.resolveVariables(varNamesToDeclarations);
            }
        }
    }

    @Override
    void prepareRelVars(HashMap relVarNamesToTableMonitors) { }

    @Override
    FrequencySample lookupRelation(NameIdentifier nameToMatch, Transaction ec)
    {
        return null;
    }

    @Override
    String renderDbms()
    {
        return "";
    }

    @Override
    String renderDbmsAlt()
    {
        return "";
    }

    @Override
    long count(Transaction ec)
    {
        return 0;
    }

    @Override
    TupleMembershipCheck openCursor(Transaction ec)
    {
        return null;
    }

    @Override
    CompiledExpression compileAttributes(
        Set attributesToKeep,
        ConditionMap suppliedConditions,
        boolean useSuppliedConditionsOnly,
        Transaction ec,
        CollectionFactory eval)
    {
        // All compile parameters are ignored; the selector is always compiled as a scalar.
        return compileScalar(ec);
    }

    /**
     * A constant compiles to a ConstantValueSource; otherwise the non-literal components are
     * compiled and the literal map object itself is handed to DeferredPossRepValue, which copies
     * it on each evaluation.
     */
    @Override
    CompiledExpression compileScalar(Transaction ec)
    {
        if (isLiteral())
        {
            return new ConstantValueSource(literalValue);
        }
        // de niet-letterlijke componenten worden gecompileerd, de letterlijke worden hergebruikt
        Map compOExpressions = new HashMap();
        for(Iterator iter = nonLiteralComponents.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            compOExpressions.put( entry.getKey(), ((BaseExpression)entry.getValue()).compileValue(ec) );
        }

        return new DeferredPossRepValue(literalComponents,compOExpressions,possRep);
    }

    @Override
    String renderText(Transaction ec)
    {
        return null;
    }

    @Override
    boolean canUseIndex(ExpressionContext containingRel)
    {
        // For an interval type the answer depends on whether addToIndex registers any wrapper; a
        // constant interval registers none and so gives false.
        if(getReturnTypeImplementation() instanceof IntervalTypeImplementation)
        {
            Set wrappers = new HashSet();
            addToIndex(containingRel, wrappers);
            if (wrappers.size() > 0)
            {
                return true;
            }
            return false;
        }

        if (!isLiteral())
        {
            boolean retval = false;
            // The loop stops at the first non-literal component that can use the index.
            for (Iterator iter = nonLiteralComponents.values().iterator(); iter.hasNext() && retval == false;)
            {
                BaseExpression element = (BaseExpression)iter.next();
                retval = element.canUseIndex(containingRel);
            }
            return retval;
        }
        return false;
    }

    @Override
    boolean canEvaluateWith(Transaction ec)
    {
        return hasDependentComponent;
    }

    @Override
    boolean isNonDeterministic()
    {
        // True as soon as any non-literal component is nondeterministic; a constant is never
        // nondeterministic.
        if (!isLiteral())
        {
            for (Iterator iter = nonLiteralComponents.values().iterator(); iter.hasNext();)
            {
                BaseExpression elem = (BaseExpression)iter.next();
                if (elem.isNonDeterministic())
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    boolean isLiteral()
    {
        if (literalValue != null)
            return true;
        return false;
    }

    @Override
    protected void collectReferencedVars(Set referencedVarNames) { }

    @Override
    public ValueBuffer evaluate(Transaction ec, Map inputEntity)
    {
        // A constant returns the same stored buffer on every call; otherwise the value is rebuilt
        // from the input entity each time.
        return (isLiteral()) ? literalValue : buildValue(ec, inputEntity);
    }
}
