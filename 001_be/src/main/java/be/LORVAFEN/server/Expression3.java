package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;
import be.LORVAFEN.util.NameValuePair;
import be.LORVAFEN.util.NameValueResult;
import be.LORVAFEN.util.NoClosingBracketException;
import be.LORVAFEN.util.NoOpeningBracketException;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

abstract class Expression3
{
	private String                     expressionText;	//The expression script as it has been parsed.
	private AbstractDataType                  scope;			//The type associated with this expression.
	private Relation              cachedOperator;	//Cached result of getRelation(SessionState).

	
	/**
	 * Creates a new expression from a parsed expression.
	 * @param expression_text This expression's lquel script.
	 * @param scope The type associated with this expression.
	 */
	Expression3 (String expression_text, AbstractDataType scope)
	{
		this.expressionText = expression_text.trim();
		this.scope = scope;
	}
	
	
	/**
	 * Parses a call to an operator.
	 * @param operator_name The name of the operator.
	 * @param arguments The arguments, trimmed.
	 * @param expression_text The whole expression.
	 * @param session The current session.
	 * @param scope The scope.
	 * @param parameters Parameters to be made available to the query.
	 * @param all_tables Used to normalize names.
	 * @param lquel_script The arguments, untrimmed.
	 * @param s_engine_functions Tells whether lookups go through the session rather than the server engine.
	 */
	private static Expression3 parseOperator (String operator_name, String arguments, String expression_text, SessionState session, Scope scope, IntersectableHashMap parameters, StringInterner all_tables, String lquel_script, boolean s_engine_functions)
	{
		Expression3 result;
		
		try
		{
			//Look the operator up either in the session or in the server engine.
			result = (s_engine_functions ? session.findOperator (all_tables.getName (operator_name)) : ServerEngine.findOperator (all_tables.getName (operator_name), session)).createNode (arguments, lquel_script, expression_text, scope, parameters, all_tables, session, s_engine_functions);
		}
		catch (NotFoundException e)
		{
			// An operator that cannot be found is not an error at parse time; it becomes an
			// unresolved call.
			result = UnresolvedCall.parse (expression_text, operator_name, arguments, session, scope, parameters, all_tables, s_engine_functions);
		}
		return result;
	}
	
	
	/**
	 * Parses the given lquel script into a relational expression.
	 * @param lquel_script The lquel script.
	 * @param session The current session.
	 * @param scope The scope.
	 * @param parameters Parameters to be made available to the query.
	 * @param all_tables Used to normalize names.
	 * @param s_engine_functions Tells whether lookups go through the session rather than the server engine.
	 */
	static Expression3 parse (String lquel_script, SessionState session, Scope scope, IntersectableHashMap parameters, StringInterner all_tables, boolean s_engine_functions)
	{
		//Split NAME(VALUE) into its name and its value.
		try
		{
			final NameValuePair nominal_expression = BracketParser.getNameAndMandatoryValueUntrimmedFromEscaped (lquel_script, 0).getNameValuePair();
			final String table_expression = nominal_expression.getValue();
			
			// The name is normalised through all_tables, while the arguments are passed both
			// trimmed and untrimmed so that later parsers can choose either form.
			return parseCall (all_tables.getName (nominal_expression.getName()), table_expression.trim(), lquel_script, session, scope, parameters, all_tables, table_expression, s_engine_functions);
		}
		catch (NoOpeningBracketException coulditbeapredicate)
		{
			// Text without brackets is first tried as a name bound in the enclosing scope, such as
			// a WITH variable, and only then as a relvar.
			if (scope != null)
				try
				{
					return scope.lookup (all_tables.getName (lquel_script));
				}
				catch (EngineException itwasnotapredicateafterall)
				{
				}
			try
			{
				// A name that matches nothing in scope falls through to a relvar reference; if no
				// such relvar exists, error 325 reports both the text and the scope.
				return new RelvarReference (lquel_script, session, s_engine_functions);
			}
			catch (IndexSpaceNotFoundException e)
			{
				throw new DbmsRuntimeException (325, new Object[] {lquel_script, scope}, e);
			}
			catch (IndexSpaceException e)
			{
				throw new DbmsRuntimeException (325, new Object[] {lquel_script, scope}, e);
			}
		}
		catch (NoClosingBracketException e)
		{
			throw new DbmsRuntimeException (300, new String[] {lquel_script}, e);
		}
		catch (InvalidEscapedCharacterException e)
		{
			throw new DbmsRuntimeException (300, new String[] {lquel_script}, e);
		}
		catch (MissingEscapedCharacterException e)
		{
			throw new DbmsRuntimeException (300, new String[] {lquel_script}, e);
		}
	}
	
	
	/**
	 * Parses a named call: a built-in, PARAMETER, WITH, or an operator invocation.
	 * @param relation_variable_name The name in front of the brackets.
	 * @param arguments The arguments, trimmed.
	 * @param expression_text The whole expression.
	 * @param session The current session.
	 * @param scope The scope.
	 * @param parameters Parameters to be made available to the query.
	 * @param all_tables Used to normalize names.
	 * @param lquel_script The arguments, untrimmed.
	 * @param s_engine_functions Tells whether lookups go through the session rather than the server engine.
	 */
	static Expression3 parseCall (String relation_variable_name, String arguments, String expression_text, SessionState session, Scope scope, IntersectableHashMap parameters, StringInterner all_tables, String lquel_script, boolean s_engine_functions)
	{
		try
		{
			//First check for built-in operators.
			return new BuiltInCall (arguments, expression_text, session, scope, parameters, all_tables, ServerEngine.findBuiltIn (relation_variable_name), s_engine_functions);
		}
		catch (NotFoundException notBuiltIn)
		{
			Expression3 result;
			
			if (relation_variable_name.equalsIgnoreCase ("PARAMETER"))
			{
				// PARAMETER is only allowed when the caller supplies a map to collect parameters
				// into; without one, error 356 is raised.
				if (parameters == null)
					throw new DbmsRuntimeException (356, new Object[] {arguments, expression_text});
				
				//This is an external parameter of this query, so register it by its name.
				result = (Expression3) ParameterParser.parse (arguments, expression_text, session, s_engine_functions, all_tables);
				
				// A second PARAMETER with the same name replaces the earlier entry in the map.
				parameters.put (((ParameterReference) result).getParameterName(), result);
			}
			else if (relation_variable_name.equalsIgnoreCase ("WITH"))
				//WITH is also a built-in.
				result = parseWith (arguments, expression_text, session, s_engine_functions, scope, parameters, all_tables);
			else
			try
			{
				//Not a built-in, so maybe it represents an operator.
				final Value relvar_name = ServerEngine.nameType.toValue (relation_variable_name);
				
				try
				{
					final KeyIndex operator_head = (s_engine_functions ? session.getOperatorDefinition (relvar_name) : ServerEngine.getOperatorDefinition (relvar_name, session)).getKeyIndex();
					
					try
					{
						final NameValuePair args = BracketParser.getNameAndMandatoryValueFromEscaped (arguments, 0).getNameValuePair();
						
						// An argument of the form BODY(...) is unwrapped, so the operator call
						// receives only the inner text.
						if (args.getName().equalsIgnoreCase ("BODY"))
							result = new OperatorCall (operator_head, args.getValue(), expression_text, session, parameters, all_tables, scope, s_engine_functions);
						else
							result = new OperatorCall (operator_head, arguments, expression_text, session, parameters, all_tables, scope, s_engine_functions);
					}
					catch (NoOpeningBracketException e)
					{
						result = new OperatorCall (operator_head, arguments, expression_text, session, parameters, all_tables, scope, s_engine_functions);	
					}
					catch (NoClosingBracketException e)
					{
						throw new DbmsRuntimeException (300, new String[] {arguments}, e);
					}
					catch (InvalidEscapedCharacterException e)
					{
						throw new DbmsRuntimeException (300, new String[] {arguments}, e);
					}
					catch (MissingEscapedCharacterException e)
					{
						throw new DbmsRuntimeException (300, new String[] {arguments}, e);
					}
				}
				catch (IndexSpaceNotFoundException notanoperator)
				{
					// A name with no operator definition is looked up as an operator; if that
					// fails too, parseOperator produces an unresolved call.
					result = parseOperator (relation_variable_name, arguments, expression_text, session, scope, parameters, all_tables, lquel_script, s_engine_functions);
				}
				catch (IndexSpaceException e)
				{
					throw new DbmsRuntimeException (523, new String[] {relation_variable_name}, e.getCause());
				}
				
			}
			catch (InvalidValueException e)
			{
				result = parseOperator (relation_variable_name, arguments, expression_text, session, scope, parameters, all_tables, lquel_script, s_engine_functions);
			}
			return result;
		}
	}
	
	
	/**
	 * Parses a WITH clause: a list of named expressions followed by one unnamed expression
	 * that is parsed with the named ones in scope.
	 * @param arguments The arguments of the WITH call.
	 * @param expression_text The whole expression.
	 * @param session The current session.
	 * @param s_engine_functions Tells whether lookups go through the session rather than the server engine.
	 * @param scope The scope.
	 * @param parameters Parameters to be made available to the query.
	 * @param all_tables Used to normalize names.
	 */
	static Expression3 parseWith (String arguments, String expression_text, SessionState session, boolean s_engine_functions, Scope scope, IntersectableHashMap parameters, StringInterner all_tables)
	{
		final Map map = new HashMap();
		arguments = arguments.trim();

		// Each pass consumes one NAME(VALUE) pair. Named pairs are added to the map, and the
		// single unnamed pair, which must come last, ends the loop. For example,
		// WITH(A(x)B(y)(expr)) binds A and B and then parses expr.
		for(;;)
		{
			// Running out of input before the unnamed final expression is reached gives error 551.
			if (arguments.length() <= 0)
				throw new DbmsRuntimeException (551, new String[0]);
		
			try
			{
				final NameValueResult nameandvalue = BracketParser.getNameAndMandatoryValueFromNonEscaped (arguments, 0);
				
				arguments = arguments.substring (nameandvalue.getNextParsePos()).trim();
				
				final NameValuePair assignment = nameandvalue.getNameValuePair();
				final String variablename = all_tables.getName (assignment.getName());
				final String lquelscript = assignment.getValue();
				
				if (variablename.length() > 0)
				{
					if (map.containsKey (variablename))
						throw new DbmsRuntimeException (550, new String[] {expression_text, variablename});
					
					// Each named expression is parsed in the outer scope, so it cannot refer to
					// names defined earlier in the same WITH.
					map.put (variablename, Expression3.parse (lquelscript, session, scope, parameters, all_tables, s_engine_functions));
				}
				else if (arguments.length() > 0)
					throw new DbmsRuntimeException (549, new String[] {expression_text, arguments});
				else
				{
					// With no names bound, no new scope is created.
					if (map.size() < 1)
						return Expression3.parse (lquelscript, session, scope, parameters, all_tables, s_engine_functions);
	
					return Expression3.parse (lquelscript, session, new Scope (scope, new PredicateMap (map)), parameters, all_tables, s_engine_functions);
				}
					
			}
			catch (NoOpeningBracketException e)
			{
				throw new DbmsRuntimeException (548, new String[] {expression_text}, e);
			}
			catch (NoClosingBracketException e)
			{
				throw new DbmsRuntimeException (548, new String[] {expression_text}, e);
			}
		}
	}
	
	
	/**
	 * Collects attributes of this expression into the given set.
	 */
	abstract void collectAttributes (Set attribute_list);
	
	
	/**
	 * Binds parameters using the given map.
	 * @param hash_map The map with the parameters.
	 */
	abstract void bindParameters (Map hash_map);
	
	
	/**
	 * Collects names used in this expression into the given set.
	 */
	abstract void collectNames (Set operator_list);
	
	
	/**
	 * Evaluates this expression.
	 * @param session The current session.
	 * @param variable_map Containing the variables that are available to this evaluation.
	 */
	abstract Value evaluate (SessionState session, IntersectableMap variable_map);
	
	
	/**
	 * Collects the predicates of this expression that match the specified lookup.
	 * @param lookup The lookup with which to match possible predicates.
	 * @param resultset The set to which the matches are added.
	 */
	abstract void collectPredicates (PredicateLookup lookup, Set resultset);
	
	
	/**
	 * Resolves the types of identifiers.
	 * @param parameter_types Associates types to parameters.
	 * @param determine_types Whether types that have not been specified explicitly are to be determined.
	 */
	abstract void resolveTypes (HashMap parameter_types, boolean determine_types);
	
	
	/**
	 * Resolves the types of identifiers.
	 * @param parameter_types Associates types to parameters.
	*/
	abstract void resolveTypes (HashMap parameter_types);
	
	
	/**
	 * Checks whether this expression contains a predicate matching the specified lookup.
	 * @param lookup The lookup with which to match possible predicates.
	 */
	abstract boolean containsPredicate (PredicateLookup lookup);
	
	
	/**
	 * Retrieves the compiled equivalent of this expression.
	 */
	abstract CompiledOperator getOperator (SessionState session);
	
	
	/**
	 * Checks if this expression can be replaced by a constant.
	 */
	abstract boolean isConstant();
	
	
	/**
	 * Checks if the calculation of this node is deterministic.
	 */
	abstract boolean isDeterministic();


	/**
	 * Returns the expression text.
	 */
	public String toString()
	{
		return expressionText;
	}


	/**
	 * Returns a relation that is evaluated from this expression's text. The result is cached.
	 * @param session The current session.
	 */
	Relation getRelation (SessionState session)
	{
		// The relation is computed once per instance; later calls return the cached result even if
		// the session differs.
		if (cachedOperator == null)
		{
			IntersectableMap parameters = new IntersectableHashMap ();
			
			//The expression text is passed as the SP_EXPRESSION parameter.
			try
			{
				// The STRING type is built in, so an InvalidValueException here is treated as an
				// internal failure.
				parameters.put ("SP_EXPRESSION", new Value (ServerEngine.getType ("STRING", null), DbmsStringImplementation.getValueBuffer (expressionText)));
			}
			catch (InvalidValueException e)
			{
				throw new RuntimeException (e);
			}
			cachedOperator = (Relation) ServerEngine.expressionOperator.evaluate (session, parameters, null);
		}
		return cachedOperator;
	}

	
	/**
	 * Returns the expression text.
	 */
	String getExpressionText()
	{
		return expressionText;
	}
	
	
	/**
	 * Returns the type associated with this expression.
	 */
	AbstractDataType getScope()
	{
		return scope;
	}
}
