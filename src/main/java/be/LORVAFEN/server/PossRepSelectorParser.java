/*
 * Turns the text of a selector for a named type into a PossRepSelectorValue. createFromName looks
 * up the type implementation, reads the PossRep name from selectorName, parses the component texts
 * into NameIdentifier keys, checks them against that PossRep, converts each into a typed
 * expression, and only then merges the collected parameters into the caller's variables. When
 * selectorName carries no name, or the named path throws NotFoundException, createFallback builds
 * the selector from the type's default PossRep instead. createFromTypedName adds a check of the
 * result type against an expected declaration, while createFromTypeDeclaration only takes the type
 * name from a declaration. Escape and bracket errors are reported as DbmsRuntimeException 255 or
 * 300.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.IntervalTypeImplementation;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.POSSREPCOMPONENTNAMES;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.StringMapToNameIdentifierMapConverter;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.DuplicateNameException;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyReadOnlySet;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoValueCorrespondingToNameException;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.ReadOnlyMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*Het parsen van PossRep selectors tot PossRepSelectorValue objecten.*/
final class PossRepSelectorParser extends ExpressionFactory2
{
  /**
   * Read-only set holding only BEGIN; getComponentNames uses it as the required component set for
   * interval PossReps.
   */
  private static final Set beginOnlyComponentNames = new MyReadOnlySet(new HashSet(Arrays.asList(new NameIdentifier[]{POSSREPCOMPONENTNAMES.BEGIN_I})));

  private static ExpressionFactory2 instance = new PossRepSelectorParser();

  static ExpressionFactory2 getInstance()
  {
    return instance;
  }

  private PossRepSelectorParser()
  {
  }

  @Override
  BaseExpression createFromName(
      NameIdentifier selectorType
      ,String selectorEscapedText
      ,String selectorName
      ,String fullExprText
      ,NameIdentifier targetRelvarName
      ,ContextChain context
      ,HashMap variables
      ,boolean allowNameEvaluation
      ,Transaction ec
      ,boolean useLetOnly
  )
  {
    // Looked up once and shared by the named-PossRep path and both fallback calls.
    AbstractTypeImplementation_V0105 existingTypeImp = 
      TypeImplementationsManager.getInstance().getTypeImplementationWithoutException(selectorType);
    
    // The PossRep name is the key of the first name/value pair parsed from selectorName at
    // position 0, interned before use.
    try
    {
      // naam van de gekozen PossRep
      String selectorEscapedName = BracketParser.getNameAndMandatoryValueFromEscaped(selectorName,0).getNameValuePair().getKey().intern();
      try
      {
        Set selectorComponentNames; // namen van de componenten
        Map selectorComponents; // componentnaam -> tekst van de component

          // Component texts are parsed from selectorEscapedText and their keys converted to
          // NameIdentifier, so they can be compared with the PossRep's declared component names.
          selectorComponents =
            new StringMapToNameIdentifierMapConverter().transform(BracketParser.createMapFromEscapedString(selectorEscapedText,true));
        PossRepImplementation selectorPossRep =
          existingTypeImp.getPossrepImplementation(selectorEscapedName);

        // For an interval PossRep only BEGIN is required; for any other PossRep every declared
        // component is required.
        selectorComponentNames = getComponentNames(selectorPossRep);
        // alle verplichte componenten moeten aanwezig zijn en er mogen geen onbekende componenten zijn
        if (!selectorComponents.keySet().containsAll(selectorComponentNames)
        || !MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(selectorPossRep).keySet().containsAll(selectorComponents.keySet()))
        {
          // Example: for a PossRep with components A and B, text giving only A fails the first
          // check and text giving A, B and C fails the second; for an interval type, text giving
          // only BEGIN passes, provided every name it gives is declared.
          throw new DbmsRuntimeException(
              437L, new Object[]{
                  selectorName, selectorType, selectorComponentNames});
        }

        // infixSymMap collects parameters found while parsing the components. It is merged into
        // the caller's variables only after the selector has been built.
        HashMap infixSymMap = new HashMap();
        // map :  names -> expression
        Map selectorNonLiteralComponents = convertComponents(
            selectorComponents
            , MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(selectorPossRep)
            , targetRelvarName
            , context
            , infixSymMap
            ,allowNameEvaluation
            , ec
            ,useLetOnly);

        // The selector's type comes from selectorType; literal components among the parsed
        // expressions are evaluated during this constructor call, so an invalid literal value can
        // already fail here.
        PossRepSelectorValue selector =
          new PossRepSelectorValue(
            selectorNonLiteralComponents,
            fullExprText,
            TypeDeclaration.getTypeDeclaration(null, selectorType),
            ec,
            selectorPossRep);

        // The fallback paths below pass variables straight through, so parameters found there go
        // into the caller's map while parsing rather than after.
        if (infixSymMap.size() > 0) {
          variables.putAll(infixSymMap);
        }
        return selector;
      }
      catch (DuplicateNameException e)
      {
        // These inner catches take precedence over the outer ones, so a
        // NoValueCorrespondingToNameException raised while parsing the component text is reported
        // as error 255 rather than falling back to the default PossRep.
        throw new DbmsRuntimeException(255L, new String[] { selectorName, selectorType.getString(), e.getMessage() });
      }
      catch (NoClosingBracketException e)
      {
        throw new DbmsRuntimeException(255L, new String[] { selectorName, selectorType.getString(), e.getMessage() });
      }
      catch (InvalidEscapedCharacterException e)
      {
        throw new DbmsRuntimeException(255L, new String[] { selectorName, selectorType.getString(), e.getMessage() });
      }
      catch (MissingEscapedCharacterException e)
      {
        throw new DbmsRuntimeException(255L, new String[] { selectorName, selectorType.getString(), e.getMessage() });
      }
      catch (NoValueCorrespondingToNameException e)
      {
        throw new DbmsRuntimeException(255L, new String[] { selectorName, selectorType.getString(), e.getMessage() });
      }
      catch (NotFoundException e)
      {
        // geen PossRep met deze naam: val terug op de standaard PossRep
        return createFallback(selectorType, selectorName, fullExprText, targetRelvarName, context, variables, allowNameEvaluation,ec, existingTypeImp,useLetOnly);
      }
    }
    catch (NoValueCorrespondingToNameException e)
    {
      // geen PossRep naam opgegeven: val terug op de standaard PossRep
      return createFallback(selectorType, selectorName, fullExprText, targetRelvarName, context , variables , allowNameEvaluation ,ec, existingTypeImp, useLetOnly);
    }
    catch (NoClosingBracketException e)
    {
      // The outer catches cover the parsing of selectorName itself: a missing name falls back to
      // the default PossRep, while bracket and escape errors become error 300 naming the selector.
      throw new DbmsRuntimeException(300L, new String[] { selectorName }, e);
    }
    catch (InvalidEscapedCharacterException e)
    {
      throw new DbmsRuntimeException(300L, new String[] { selectorName }, e);
    }
    catch (MissingEscapedCharacterException e)
    {
      throw new DbmsRuntimeException(300L, new String[] { selectorName }, e);
    }

  }

  /**
   * The instanceof test is made on the PossRep implementation object, not on the type
   * implementation.
   */
  private static Set getComponentNames(PossRepImplementation selectorPossRep)
  {
    if(selectorPossRep instanceof IntervalTypeImplementation)
    {
      return beginOnlyComponentNames;
    }
    return MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(selectorPossRep).keySet();
  }

  /**
   * Callers pass selectorName as the second argument, so that text is what the STRING branch and
   * the single-component branch parse.
   */
  private static BaseExpression createFallback(NameIdentifier selectorType,
    String selectorEscapedText,String fullExprText, NameIdentifier targetRelvarName, ContextChain context, HashMap variables, boolean allowNameEvaluation, Transaction ec, AbstractTypeImplementation_V0105 existingTypeImp,boolean useLetOnly)
  {
    // For STRING the whole text is parsed as an escaped external representation into a constant;
    // allowNameEvaluation decides whether the type is found through the transaction or through
    // TypeImplementationsManager.
    if (TYPENAMES.STRING_I.equalsNameIdentifier(selectorType))
    {
      return new PossRepSelectorValue(
          selectorEscapedText
          , new String(fullExprText)
          , TypeDeclaration.getTypeDeclaration(null, selectorType),
          ec,
          allowNameEvaluation
      );
    }

    // de standaard PossRep mag hoogstens een component hebben
    PossRepImplementation defPossRep = existingTypeImp.getDefaultPossrepImplementation();
    Map possRepComps = MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(defPossRep);
    // A default PossRep with two or more components cannot be filled from a single text and is
    // rejected with error 430.
    if(possRepComps.size() > 1)
    {
      throw new DbmsRuntimeException(430L, new String[]{selectorEscapedText, existingTypeImp.getTypeName()});
    }
    else if(possRepComps.size() == 1)
    {
      TypeDeclaration componentDeclaration = (TypeDeclaration)possRepComps.values().iterator().next();

      // With exactly one component, the whole text is parsed as an expression of that component's
      // declared type, and the result is keyed by the component's name as a String.
      BaseExpression componentValueExpr =
        BaseExpression.fromTextTyped(
            selectorEscapedText,
            componentDeclaration,
            targetRelvarName,
            context,
            variables,
            allowNameEvaluation,
            ec,
            useLetOnly);

      Map componentValuesMap =
        MyHashMap.createMap(
            new MyReadOnlyEntry(((NameIdentifier)possRepComps.keySet().iterator().next()).getString(), componentValueExpr));
      return
        new PossRepSelectorValue(
            componentValuesMap,
            fullExprText,
            TypeDeclaration.getTypeDeclaration(null, existingTypeImp.getTypeNameIdentifier()),
            ec,
            defPossRep);
    }
    else
    {
      // With no components the map is empty, so PossRepSelectorValue builds the value immediately
      // and the selector becomes a constant.
      return
        new PossRepSelectorValue(
            new HashMap(),
            fullExprText,
            TypeDeclaration.getTypeDeclaration(null, existingTypeImp.getTypeNameIdentifier()),
            ec,
            defPossRep);
    }
  }

  private static Map convertComponents(
      Map selectorComponents,
      ReadOnlyMap posrepComponents,
      NameIdentifier targetRelvarName,
      ContextChain context,
      HashMap variables,
      boolean allowNameEvaluation,
      Transaction ec,
      boolean useLetOnly)
  {
    Map returnExpressionMap = new HashMap();
    // Iterates the PossRep's declared components, so only declared names are converted; a declared
    // component missing from the text, such as a non-BEGIN interval component, is simply left out
    // of the result.
    for(Iterator iter = posrepComponents.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry posrepEntry = (Map.Entry)iter.next();
      NameIdentifier componentName = ((NameIdentifier)posrepEntry.getKey());
      String componentExpression = (String)selectorComponents.get(componentName);
      if (componentExpression != null)
      {
        // The result is keyed by the component name as a String, the form PossRepSelectorValue
        // expects, and each expression is parsed against that component's declared type.
        returnExpressionMap.put(componentName.getString(),
            BaseExpression.fromTextTyped(
                componentExpression,
                (TypeDeclaration)posrepEntry.getValue(),
                targetRelvarName,
                context,
                variables,
                allowNameEvaluation,
                ec,
                useLetOnly));
      }
    }
    return returnExpressionMap;
  }

  @Override
  BaseExpression createFromTypedName(
      NameIdentifier selectorType,
      String selectorEscapedText,
      String selectorName,
      String expressionText,
      TypeDeclaration typeDeclaration,
      NameIdentifier targetRelvarName,
      ContextChain context,
      HashMap variables,
      boolean allowNameEvaluation,
      Transaction ec,
      boolean useLetOnly)
  {
    BaseExpression returnExpr =
      createFromName(
        selectorType,
        selectorEscapedText,
        selectorName,
        expressionText,
        targetRelvarName,
        context,
        variables,
        allowNameEvaluation,
        ec,
        useLetOnly);

    // The selector is built first; when its return type does not match the expected declaration,
    // error 564 reports the actual type, the expression text and the expected type.
    if (!returnExpr.getReturnTypeDeclaration().matchesExpectedTypeDeclaration(typeDeclaration))
    {
      throw new DbmsRuntimeException(
          564L,
          new String [] { returnExpr.getReturnTypeDeclaration().toString(),returnExpr.getExpressionText(),
              typeDeclaration.toString() });
    }
    return returnExpr;
  }

  @Override
  BaseExpression createFromTypeDeclaration(
      TypeDeclaration typeDeclaration,
      String selectorEscapedText,
      String selectorName,
      String expressionText,
      NameIdentifier targetRelvarName,
      ContextChain context,
      HashMap variables,
      boolean allowNameEvaluation,
      Transaction ec,
      boolean useLetOnly)
  {
    // Unlike createFromTypedName, no check is made that the built selector's type matches the
    // given declaration beyond using its type name.
    return
      createFromName(
          typeDeclaration.getTypeNameIdentifier(),
          selectorEscapedText,
          selectorName,
          expressionText,
          targetRelvarName,
          context,
          variables,
          allowNameEvaluation,
          ec,
          useLetOnly);
  }
}
