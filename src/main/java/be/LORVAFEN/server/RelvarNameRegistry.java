package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.InternalErrorException;
import be.LORVAFEN.util.NotFoundException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Maintains the names that can be bound to a relation in an expression:
 * the system-defined relvars and, once a database context is available,
 * the RelvarName values returned by the system-defined query
 * "Q_ALLREVARNAMES".
 */
final class RelvarNameRegistry implements ExpressionContext {
	/**
	 * A singleton instance, which is the context when no database
	 * is defined.
	 */
	private static final RelvarNameRegistry defaultInstance =
		         new RelvarNameRegistry();
	
	/**
	 * The instance built from the database's relvar names, created once.
	 */
	private static RelvarNameRegistry cachedInstance;
	
	/**
	 * Only the first call builds the instance, from that call's context; later calls return it
	 * whatever context they pass. The lock keeps two callers from building it twice.
	 */
	private static synchronized
	        RelvarNameRegistry createInstance(Transaction ec) {
		if (cachedInstance == null) {
			cachedInstance = new RelvarNameRegistry(ec);
		}
		
		return cachedInstance;
	}
	
	/**
	 * A null context gets the default instance, which knows only system-defined names.
	 */
	static RelvarNameRegistry forContext(Transaction ec) {
		if (ec == null) {
			return defaultInstance;
		} else
			return createInstance(ec);
	}
	
	/** The known relvar names. */
	private Set knownNames;
	
	/**
	 * Initializes a default instance in which only the system-defined
	 * relvar names are known.
	 */
	private RelvarNameRegistry() {
		// Both loops add bare name strings, so a name in both sources is held once.
		knownNames = new HashSet();
		
		/* Names of the relvar definition map */
		for (Iterator tc_i = (new RelvarDefinitionMap()).keySet().iterator();
		         tc_i.hasNext(); /**/) {
			NameIdentifier ni = (NameIdentifier) tc_i.next();
			
			knownNames.add(ni.getString());
		}

		/* Names of the system-defined virtual relvars */
		for (Iterator tc_i = (new SystemDefinedVirtualRelvarsProperties()).keySet().iterator();
		         tc_i.hasNext(); /**/) {
			String ni = (String) tc_i.next();
			knownNames.add(ni);
		}		
	}
	
	/**
	 * Builds an instance holding all relvar names returned by the
	 * system-defined query "Q_ALLREVARNAMES", plus the names of the
	 * default instance.
	 */
	private RelvarNameRegistry(Transaction ec) {
		knownNames = new HashSet();
		
		// The query is resolved against the default instance, since this instance is still being
		// built.
		RelationBuffer rbuf = (RelationBuffer)
			BaseExpression.fromText(
		      DatabaseLexicalScopeSystemDefinedQueries.getInstance()
		                        .getProperty("Q_ALLREVARNAMES"),
		      null, new ContextChain(null, defaultInstance), null, false, null, true)
		            .compileValue(ec).evaluate(ec, null);

		/* Add the names returned by the query. */
		Iterator tb_i = rbuf.getTupleBufferSet().iterator();
		// The names returned by the query are added first; the default names are merged in
		// afterwards.
		while (tb_i.hasNext()) {
			TupleBuffer tb = (TupleBuffer) tb_i.next();
			
			knownNames.add(DbmsNameImplementation.getJavaString(
				       tb.valueBuffer(NAMES$ATTRIBUTENAMES.RELVARNAME_I)));
		}
		
		/* Add the default set. */
		knownNames.addAll(defaultInstance.knownNames);
	}
	
	/**
	 * Registers a relvar name.
	 */
	void addName(String N) {
		// The set's own lock guards it here, in removeName and in findExpression, so names can
		// change while expressions are resolved.
		synchronized (knownNames) {
			knownNames.add(N);
		}
	}
	
	/**
	 * This is the counterpart of {@link #addName(String)}.
	 */
	void removeName(NameIdentifier N) {
		synchronized (knownNames) {
			knownNames.remove(N.getString());
		}
	}
	
	/** This registry holds no expressions. */
	@Override
	public boolean hasExpression(String X, Transaction cx) {
		return false;
	}
	
	/** The RelvarNameRegistry never defines attributes; therefore,
	 *  this always throws NotFoundException. 
	 */
	@Override
	public FrequencySample findAttribute(NameIdentifier X, Transaction cx)
				throws NotFoundException {
		throw new NotFoundException();
	}
	 
	@Override
	public long getEstimatedSize(String expr, Transaction cx) {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(
				NameIdentifier.get(expr), cx);
		} catch (DbmsRuntimeException e) {
			// An unknown relvar name yields the default cardinality estimate instead of an exception.
			return StoredRelvar.DEFAULT_CARDINALITY;
		}
			
		return de.estimatedSize(cx);
	}
	
	@Override
	public BaseExpression findExpression(NameIdentifier X, NameIdentifier targetRelvarName, 
			  boolean allowNameEvaluation, Transaction cx) throws ServerMessageException2 {
		String XS = X.getString();
		// A user relvar is known once its catalog definition has been read.
		if (cx != null && !knownNames.contains(XS)) try {
			ServerEngine.getRelvar(X, cx);
			synchronized (knownNames) {
				knownNames.add(XS);
			}
		} catch (DbmsRuntimeException e) {
			// no such relvar: refused below
		}
		synchronized (knownNames) {
			/* With allowNameEvaluation, a name that is unknown or held
			 * by the context as an attribute must be a relation of the
			 * context.
			 */
			if (allowNameEvaluation) {
				// A relation held by the context always passes. Otherwise the name must be known
				// and must not also be an attribute of the context.
				if ((!knownNames.contains(XS) || cx != null && cx.containsAttribute(X))
						&& (cx == null || !cx.containsRelation(X)))
					throw new ServerMessageException2(X.getString());
			} else if (!knownNames.contains(XS)) {
				throw new ServerMessageException2(X.getString());
			}
		}
		
		/* For the target relvar, compute the value with the pending
		 * deletes and inserts applied.
		 */
		if (targetRelvarName != null && X.equalsNameIdentifier(targetRelvarName)) {
			// For R this parses UNION(MINUS(R,DELETES(R)),INSERTS(R)) against this registry, which
			// gives R with its pending deletes and inserts applied.
			return BaseExpression.fromText( "UNION(" +
									 "MINUS(" + XS + ",DELETES(" + XS + ")),INSERTS(" + XS + "))", null, new ContextChain(null, this), null, allowNameEvaluation, cx, false);		
		} else try {
			/* In a context search, the reference must only
			 * be retrieved from the context. Otherwise, the system
			 * relvar is simply returned.
			 */
			return new RelvarReference(allowNameEvaluation ?
					cx.getRelation(X) :
				    ServerEngine.getRelvar(X, cx));
		} catch (ServerMessageException e) {
			// The name already passed the check above, so a lookup failure here is treated as an
			// internal error.
			throw new InternalErrorException(e);
		}
	}
	
	@Override
	public Collection getKeySpecifications(NameIdentifier X, Transaction cx) {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(X, cx);
		} catch (DbmsRuntimeException e) {
			// Unlike findRelvar, a missing relvar is reported as a bad argument that carries its
			// name.
			throw new IllegalArgumentException(
					    X.getString(), e);
		}
		return de.getConstraints().values();
	}	
	
	@Override
	public TupleMembershipCheck findRelvar(NameIdentifier X, Transaction cx) {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(X, cx);
			return de.newTupleCursor(cx);
		} catch (DbmsRuntimeException e) {
			throw new InternalErrorException(e);
		}
	}
	
	@Override
	public CompiledExpression buildComparison(NameIdentifier name, Set attributes, 
			ConditionMap suppliedConditions, boolean useSuppliedConditionsOnly, Transaction transaction, CollectionFactory collectionFactory) throws ServerException {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(name, transaction);
		} catch (DbmsRuntimeException e) {
			throw new InternalErrorException(e);
		}
		return de.compileAttributes(attributes, suppliedConditions, useSuppliedConditionsOnly, transaction, collectionFactory);
	}
	
	/**
	 * Returns the predicate of a relvar.
	 */
	@Override
	public String getAttributeText(NameIdentifier N, Transaction ec) {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(N, ec);
			return de.getPredicate();
		} catch (DbmsRuntimeException e) {
			throw new InternalErrorException(e);
		}
	}
	
	@Override
	public Set getNames() {
		// Returns the built-in names, not the relvar names held by this registry.
		return KeywordRegistry.getInstance().keySet();
	}
	 
	@Override
	public TypeDeclaration getTypeOf(NameIdentifier X, Transaction cx) {
		Relvar de;
		
		try {
			de = ServerEngine.getRelvar(X, cx);
			return TypeDeclaration.getTypeDeclaration(
					de.getHeading(), TYPENAMES.RELATION_I);
		} catch (DbmsRuntimeException e) {
			throw new IllegalArgumentException(
					X.getString(), e);
		}
	}
}
