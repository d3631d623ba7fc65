/*
 * Holds the already evaluated literal component values and compiled expressions for the remaining
 * components. On each evaluate it copies the literal map, puts each expression's result under its
 * component name using the same transaction and value map, and asks the PossRep to build the value
 * from the full map. A name present in both maps ends up with the evaluated value, because it is
 * put after the copy. An InvalidValueException from the PossRep becomes DbmsRuntimeException 557.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*Gecompileerde PossRep selector met niet-letterlijke componenten; de waarde wordt bij elke evaluatie opgebouwd.*/
final class DeferredPossRepValue extends CompiledExpression
{
    private HashMap literalComponents;
    private Map componentExpressions;
    private PossRepImplementation possRep;

    DeferredPossRepValue(HashMap literalComponents,Map componentExpressions, PossRepImplementation possRep)
    {
        this.literalComponents = literalComponents;
        this.componentExpressions = componentExpressions;
        this.possRep = possRep;
    }

    @Override
    ValueBuffer evaluate(Transaction ec,Map valueMap)
    {
        // Copying leaves literalComponents unchanged, so one instance can be evaluated any number
        // of times with different value maps.
        HashMap newComponentValues = new HashMap(literalComponents);
        for (Iterator iter = componentExpressions.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            newComponentValues.put( (String)entry.getKey(),((CompiledExpression)entry.getValue()).evaluate(ec,valueMap) );
        }
        try
        {
            return possRep.valueFromComponentValues(newComponentValues);
        }
        catch (InvalidValueException e)
        {
            throw new DbmsRuntimeException(557L, new String[0], e);
        }
    }

    @Override
    long count(Transaction ec)
    {
        return 0;
    }
}
