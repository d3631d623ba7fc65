/*
 * Edits the engine's catalog relvars (ATTRIBUTE, POSSREP, INDEX, CONSTRAINTMESSAGETEXT and others)
 * and chooses an upgrade step by version. Each helper builds a tuple or a parameter map keyed by a
 * name or a LONG error code, and passes the tuple, or every row a restriction plan returns, to
 * removeTuple or swapTuple on the relvar it names. The restriction plans come from expression
 * strings. Some are compiled once and kept in static fields, some are compiled on each call, and
 * some are read from ServerEngine or from static fields set elsewhere. The delete helpers cascade:
 * deleteRecordTypes calls deleteRecordTypeIndexes, which calls deleteIndex, and then calls
 * deleteRecordAttributes. forVersion returns the subclass for a version, and that subclass
 * implements upgrade and getVersion.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.PossRepImplementation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.NotFoundException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class Upgrader implements Runnable {
	/**
	 * Plan caches that start null. Each is filled by its own getter on the first call and then
	 * reused by every later caller, whatever session that caller passes.
	 */
	private static Operator2 assignmentCheckByError,constraintMessageByError,possRepComponentByType,possRepByType,typePropertiesByType,virtualRelvarByName,virtualRelvarRefsByName;
	/**
	 * constraintRelvarInvolvement and databaseConstraintByError are read without a null check, so
	 * they must be assigned before insertAssignmentConstraints or insertDatabaseConstraint runs.
	 * assignmentConstraintByError is also filled lazily by getAssignmentConstraintRestriction.
	 */
	static Operator2 assignmentConstraintByError,constraintRelvarInvolvement,databaseConstraintByError;
	/**
	 * Handles index i of relvar r. Every matching INDEXCOMPONENT row is passed to swapTuple first,
	 * then every matching INDEXATTRIBUTE row. Both plans are compiled again on each call, and the
	 * map keys match the PARAMETER names in the expressions.
	 */
	private static void deleteIndex(Value r,Value i,Session session) {
		IntersectableMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		m.put("INDEXNAME",i);
		IndexSpace trv = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("INDEXCOMPONENT"),null);
		for (Tuple2 t:(Iterable<Tuple2>)((RelationOperator)Expression3.compile("RESTRICT(INDEXCOMPONENT,AND(EQ(INDEXNAME,PARAMETER(INDEXNAME(NAME))),EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME)))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session).buildRelation(session,m,null)) trv.swapTuple(t,session);
		IndexSpace arv = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("INDEXATTRIBUTE"),null);
		for (Tuple2 t:(Iterable<Tuple2>)((RelationOperator)Expression3.compile("RESTRICT(INDEXATTRIBUTE,AND(EQ(INDEXNAME,PARAMETER(INDEXNAME(NAME))),EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME)))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session).buildRelation(session,m,null)) arv.swapTuple(t,session);
	}
	/**
	 * Takes the INDEX rows of record type t in relvar r and then its TUPLEINDEX rows, passing each
	 * row to swapTuple.
	 */
	private static void deleteRecordTypeIndexes(Value r,Value t,Session session) {
		IntersectableMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		m.put("RECORDTYPENAME",t);
		Operator2 trv = ((RelationOperator)Expression3.compile("RESTRICT(INDEX,AND(EQ(RECORDTYPENAME,PARAMETER(RECORDTYPENAME(NAME))),EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME)))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		IndexSpace r2 = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("INDEX"),null);
		for (Tuple2 t3:(Iterable<Tuple2>)trv.buildRelation(session,m,null)) {
			r2.swapTuple(t3,session);
			// The INDEXNAME read from the row just handled drives deleteIndex, so each index's
			// components and attributes are handled together with that index.
			deleteIndex(r,t3.attributeValue("INDEXNAME"),session);
		}
		Operator2 attv = ((RelationOperator)Expression3.compile("RESTRICT(TUPLEINDEX,AND(EQ(RECORDTYPENAME,PARAMETER(RECORDTYPENAME(NAME))),EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME)))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		IndexSpace r3 = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("TUPLEINDEX"),null);
		for (Tuple2 t3:(Iterable<Tuple2>)attv.buildRelation(session,m,null)) r3.swapTuple(t3,session);
	}
	/**
	 * Passes every RECORDATTRIBUTE row matching relvar r and record type t to swapTuple. The plan
	 * is compiled on each call.
	 */
	private static void deleteRecordAttributes(Value r,Value t,Session session) {
		IntersectableMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		m.put("RECORDTYPENAME",t);
		Operator2 trv = ((RelationOperator)Expression3.compile("RESTRICT(RECORDATTRIBUTE,AND(EQ(RECORDTYPENAME,PARAMETER(RECORDTYPENAME(NAME))),EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME)))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		IndexSpace rv = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("RECORDATTRIBUTE"),null);
		for (Tuple2 t3:(Iterable<Tuple2>)trv.buildRelation(session,m,null)) rv.swapTuple(t3,session);
	}
	/**
	 * Lazy getter. The session given on the first call is the one used to compile and plan the
	 * expression, and later calls return that same plan.
	 */
	private static Operator2 getConstraintMessageRestriction(Session session) {
		if (constraintMessageByError==null) constraintMessageByError=((RelationOperator)Expression3.compile("RESTRICT(CONSTRAINTMESSAGETEXT,EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		return constraintMessageByError;
	}
	private static Operator2 getAssignmentConstraintRestriction(Session session) {
		if (assignmentConstraintByError==null) assignmentConstraintByError=((RelationOperator)Expression3.compile("RESTRICT(ASSIGNMENTCONSTRAINT,EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		return assignmentConstraintByError;
	}
	private static Operator2 getAssignmentCheckRestriction(Session session) {
		if (assignmentCheckByError==null) assignmentCheckByError=((RelationOperator)Expression3.compile("RESTRICT(ASSIGNMENTCONSTRAINTCHECK,EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",session,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(session);
		return assignmentCheckByError;
	}
	/**
	 * Same lazy pattern as the getters above, but these take a SessionState rather than a Session.
	 */
	private static Operator2 getPossRepComponentRestriction(SessionState ss) {
		if (possRepComponentByType==null) possRepComponentByType=((RelationOperator)Expression3.compile("RESTRICT(POSSREPCOMPONENT,EQ(TYPENAME,PARAMETER(TYPENAME(NAME))))",ss,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(ss);
		return possRepComponentByType;
	}
	private static Operator2 getPossRepRestriction(SessionState ss) {
		if (possRepByType==null) possRepByType=((RelationOperator)Expression3.compile("RESTRICT(POSSREP,EQ(TYPENAME,PARAMETER(TYPENAME(NAME))))",ss,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(ss);
		return possRepByType;
	}
	private static Operator2 getTypePropertiesRestriction(SessionState ss) {
		if (typePropertiesByType==null) typePropertiesByType=((RelationOperator)Expression3.compile("RESTRICT(TYPEPROPERTIES,EQ(TYPENAME,PARAMETER(TYPENAME(NAME))))",ss,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(ss);
		return typePropertiesByType;
	}
	private static Operator2 getVirtualRelvarRestriction(SessionState ss) {
		if (virtualRelvarByName==null) virtualRelvarByName=((RelationOperator)Expression3.compile("RESTRICT(VIRTUALRELVAR,EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))))",ss,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(ss);
		return virtualRelvarByName;
	}
	private static Operator2 getVirtualRelvarReferencesRestriction(SessionState ss) {
		if (virtualRelvarRefsByName==null) virtualRelvarRefsByName=((RelationOperator)Expression3.compile("RESTRICT(VIRTUALRELVARREFERENCES,EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))))",ss,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(ss);
		return virtualRelvarRefsByName;
	}
	/**
	 * Builds catalog tuples for attribute a and passes them to removeTuple on ATTRIBUTE, on
	 * ATTRIBUTEPHYSICALLENGTH, and, for variable-length types only, on ATTRIBUTELOGICALLENGTH.
	 */
	static void insertAttribute(Attribute a,Session ss) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ATTRIBUTE"),null);
		IntersectableHashMap m = new IntersectableHashMap();
		Value n1 = a.getAttributeName();

		AttributeType t = a.getType();
		m.put("ATTRIBUTENAME", n1);
		// The (SessionState) cast on null picks which getAttribute overload is called. Each value
		// is parsed from text by that attribute's parser.
		m.put("TYPENAME", ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t.getName()));
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);

		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ATTRIBUTEPHYSICALLENGTH"),null);
		IntersectableHashMap m2 = new IntersectableHashMap();
		m2.put("ATTRIBUTENAME",n1);
		// The byte length is turned into decimal text and then parsed. For example, a length of 8
		// becomes the string "8" before parseValueOrFail.
		m2.put("PHYSICALLENGTH",ServerEngine.getAttribute("PHYSICALLENGTH",(SessionState)null).parseValueOrFail(Integer.toString(a.getByteLength())));
		master.removeTuple(new Tuple2(m2,master.getHeading()),ss);
		if(t.hasVariableLength()) {
			master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ATTRIBUTELOGICALLENGTH"),null);
			// Clearing drops TYPENAME, so the ATTRIBUTELOGICALLENGTH tuple holds only
			// ATTRIBUTENAME and LOGICALLENGTH.
			m.clear();
			m.put("ATTRIBUTENAME", n1);
			m.put("LOGICALLENGTH",ServerEngine.getAttribute("LOGICALLENGTH",(SessionState)null).parseValueOrFail(Integer.toString(a.getIndex())));
			master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		}
	}
	/**
	 * Passes an (INTERVALTYPENAME, TYPENAME) tuple to removeTuple on INTERVALTYPE and then hands o
	 * on to insertSystemDefinedType.
	 */
	static void insertIntervalType(OperatorDescriptor o,Session ss) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("INTERVALTYPE"),null);
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("INTERVALTYPENAME", ServerEngine.getAttribute("INTERVALTYPENAME",(SessionState)null).parseValueOrFail(o.getName()));
		m.put("TYPENAME", ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(o.getType().getName()));
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		// The cast requires o to also be an AttributeType at runtime, otherwise a
		// ClassCastException is thrown.
		insertSystemDefinedType((AttributeType)o, ss);
	}
	static void insertJavaBackedType(AttributeType t,Session ss) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("JAVABACKEDTYPE"),ss);
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("TYPENAME", ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t.getName()));
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		insertSystemDefinedType(t,ss);
	}
	/**
	 * Takes one TRIGGEREDDATAACTION tuple from the descriptor's fields and then one
	 * DATAACTIONREFERENCES tuple for each relvar referenced by its action expression, passing each
	 * to removeTuple.
	 */
	static void insertTriggeredAction(DataActionDescriptor t,Session ss) {
		String s = t.getActionName();
		Value a = t.getDataActionName();
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("RELVARNAME",t.getRelvarName());
		m.put("OPERATIONTYPE",t.getSourceRelvarRef().toScalar());
		m.put("TARGETRELVARNAME",t.getTargetRelvarName());
		m.put("TRIGGEREDOPERATIONTYPE",t.getTargetRelvarRef().toScalar());
		// The distinct flag and the bypass flag are turned into catalog scalars through
		// DistinctFlag and ApplyOrSkip.
		m.put("ISDISTINCT",DistinctFlag.of(t.isDistinct()).getValue());
		m.put("BYPASSASSGCONSTRAINTS",ApplyOrSkip.of(t.isFlagSet()).toScalar());
		m.put("DATAACTIONNAME",a);
		m.put("SP_EXPRESSION",ServerEngine.getAttribute("SP_EXPRESSION",(SessionState)null).parseValueOrFail(s));
		IndexSpace master =(IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("TRIGGEREDDATAACTION"),null);
		master.removeTuple(new Tuple2(m,master.getRelationHeading()),ss);
		
		// A set, so a relvar named several times in the expression yields only one reference
		// tuple.
		HashSet<Value> ref = new HashSet<Value>();
		// The action text is compiled again with a null parameter map, only to collect the relvar
		// names it refers to.
		Expression3.compile(s, ss, null, null, new NameResolver(), false).collectReferences(ref);

		IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("DATAACTIONREFERENCES"),null);
		// Clearing keeps only DATAACTIONNAME. Each loop pass then overwrites REFERENCEDRELVARNAME
		// before building its tuple.
		m.clear();
		m.put("DATAACTIONNAME",a);
		for (Value v:ref) {
			m.put("REFERENCEDRELVARNAME",v);
			r.removeTuple(new Tuple2(m,r.getHeading()),ss);
		}
	}
	/**
	 * Passes a TYPENAME-only tuple to removeTuple on SYSTEMDEFINEDTYPE. It then adds size limits
	 * and two flags to the same map for TYPEPROPERTIES, and finally runs insertPossRep for each
	 * possrep of the type's implementation.
	 */
	static void insertSystemDefinedType(AttributeType t,Session ss) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("SYSTEMDEFINEDTYPE"),null);
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("TYPENAME", ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t.getName()));
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("TYPEPROPERTIES"),null);
		Relvar r = master;
		// The map still holds TYPENAME, so the TYPEPROPERTIES tuple combines it with MINIMUMSIZE,
		// MAXIMUMSIZE, ISSCALAR and ISORDERED.
		m.put("MINIMUMSIZE", new Value(ServerEngine.getAttribute("MINIMUMSIZE",(SessionState)null).getType(),DbmsIntImplementation.getValueBuffer(t.getMinSize())));
		m.put("MAXIMUMSIZE", new Value(ServerEngine.getAttribute("MAXIMUMSIZE",(SessionState)null).getType(),DbmsIntImplementation.getValueBuffer(t.getMaxSize())));
		// The BOOLEAN type is looked up once and serves both flag values.
		AttributeType tp = ServerEngine.getType("BOOLEAN", null);
		m.put("ISSCALAR", new Value(tp,t.isScalar()?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue));
		m.put("ISORDERED", new Value(tp,t.isOrdered()?DbmsBooleanImplementation.trueValue:DbmsBooleanImplementation.falseValue));
		master.removeTuple(new Tuple2(m,r.getHeading()),ss);
		for (PossRepImplementation pri:(Set<PossRepImplementation>)t.getTypeImplementation().getPossrepImplementations()) {
			insertPossRep(ss, pri, t.getName());
		}
	}
	/**
	 * Passes a (TYPENAME, POSSREPNAME) tuple to removeTuple on POSSREP, then one POSSREPCOMPONENT
	 * tuple for each component.
	 */
	static void insertPossRep(Session ss,PossRepImplementation pri,String t) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("POSSREP"),null);
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("TYPENAME",ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t));
		m.put("POSSREPNAME",ServerEngine.getAttribute("POSSREPNAME",(SessionState)null).parseValueOrFail(pri.getPossrepName()));
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("POSSREPCOMPONENT"),null);
		// Each entry maps a component name to its component type name. The map keeps TYPENAME and
		// POSSREPNAME, and each pass overwrites the two component attributes.
		for (Map.Entry s:(Set<Map.Entry>)pri.getComponentNameMap().entrySet()) {
			m.put("COMPONENTNAME",ServerEngine.getAttribute("COMPONENTNAME",(SessionState)null).parseValueOrFail((String)s.getKey()));
			m.put("COMPONENTTYPENAME",ServerEngine.getAttribute("COMPONENTTYPENAME",(SessionState)null).parseValueOrFail((String)s.getValue()));
			master.removeTuple(new Tuple2(m,master.getHeading()),ss);
		}
	}
	/**
	 * Passes a (RELVARNAME, ATTRIBUTENAME) tuple to removeTuple on RELVARATTRIBUTE.
	 */
	static void deleteRelvarAttribute(Value r,Value a,Session ss) {
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		m.put("ATTRIBUTENAME",a);
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("RELVARATTRIBUTE"),null);
		master.removeTuple(new Tuple2(m,master.getHeading()),ss);
	}
	/**
	 * Runs deleteType for the interval type's own name, then deleteIntervalType for the pair of
	 * that name and its point type's name.
	 */
	static void insertIntervalTypeDetails(OperatorDescriptor o,Session ss) {
		deleteType(o.getName(),ss);
		deleteIntervalType(o.getName(), o.getType().getName(),ss);
	}
	/**
	 * Passes type t to swapTuple on JAVABACKEDTYPE and SYSTEMDEFINEDTYPE, then passes its rows
	 * from TYPEPROPERTIES, POSSREP and POSSREPCOMPONENT.
	 */
	static void deleteType(String t,Session s) {
		IntersectableMap m = new IntersectableHashMap();
		Value tr = ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t);
		m.put("TYPENAME",tr);
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("JAVABACKEDTYPE"),s);
		// One TYPENAME-only tuple is built with the JAVABACKEDTYPE heading and is passed to both
		// relvars.
		Tuple2 t1 = new Tuple2(m, master.getHeading());
		master.swapTuple(t1, s);
		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("SYSTEMDEFINEDTYPE"),null);
		master.swapTuple(t1, s);
		
		m.clear();
		m.put("TYPENAME",tr);
		Table tt = getTypePropertiesRestriction(s).buildRelation(s, m, null);
		// Only the first TYPEPROPERTIES row is passed, and only when at least one matches.
		if (tt.size()>0) {
			master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("TYPEPROPERTIES"),null);
			master.swapTuple((Tuple2)tt.iterator().next(),s);
		}
		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("POSSREP"),null);
		// Every POSSREP row of the type is passed, not just the first.
		for (Tuple tx:(Iterable<Tuple>)getPossRepRestriction(s).buildRelation(s, m, null)) master.swapTuple((Tuple2)tx,s);
		for (Tuple tx:(Iterable<Tuple>)getPossRepComponentRestriction(s).buildRelation(s, m, null)) {
			// The relvar is looked up again on each pass of the loop.
			master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("POSSREPCOMPONENT"),null);
			master.swapTuple((Tuple2)tx,s);
		}
	}
	/**
	 * Passes an (INTERVALTYPENAME, TYPENAME) tuple built from the two strings to swapTuple on
	 * INTERVALTYPE.
	 */
	static void deleteIntervalType(String i,String t,Session s) {
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("INTERVALTYPE"),null);
		IntersectableHashMap m =new IntersectableHashMap();
		m.put("INTERVALTYPENAME", ServerEngine.getAttribute("INTERVALTYPENAME",(SessionState)null).parseValueOrFail(i));
		m.put("TYPENAME", ServerEngine.getAttribute("TYPENAME",(SessionState)null).parseValueOrFail(t));
		Tuple t1 = new Tuple2(m,master.getHeading());
		master.swapTuple((Tuple2)t1,s);
	}
	/**
	 * Passes an ERRORCODE-only tuple to swapTuple on SYSTEMDEFINEDCONSTRAINT, then passes every
	 * CONSTRAINTMESSAGETEXT row with that code.
	 */
	static void insertSystemConstraint(long v,Session s) {
		IntersectableMap m=new IntersectableHashMap();
		// The long error code becomes a LONG Value through DbmsLongImplementation, and that Value
		// is both the tuple content and the restriction parameter.
		m.put("ERRORCODE", new Value(ServerEngine.getType("LONG",null),DbmsLongImplementation.getValueBuffer(v)));

		IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("SYSTEMDEFINEDCONSTRAINT"),null);
		r.swapTuple(new Tuple2(m,r.getRelationHeading()),s);

		r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("CONSTRAINTMESSAGETEXT"),null);
		for(Tuple2 t:(Iterable<Tuple2>)getConstraintMessageRestriction(s).buildRelation(s, m, null)) r.swapTuple(t,s);
	}
	/**
	 * For error code v, passes every matching row of ASSIGNMENTCONSTRAINT,
	 * ASSIGNMENTCONSTRAINTCHECK and CONSTRAINTINVOLVESRELVAR, in that order, to swapTuple.
	 */
	static void insertAssignmentConstraints(long v,Session s) {
		IntersectableMap m=new IntersectableHashMap();
		m.put("ERRORCODE", new Value(ServerEngine.getType("LONG",null),DbmsLongImplementation.getValueBuffer(v)));

		IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ASSIGNMENTCONSTRAINT"),null);
		for(Tuple2 t:(Iterable<Tuple2>)getAssignmentConstraintRestriction(s).buildRelation(s, m, null)) r.swapTuple(t,s);

		r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ASSIGNMENTCONSTRAINTCHECK"),null);
		for(Tuple2 t:(Iterable<Tuple2>)getAssignmentCheckRestriction(s).buildRelation(s, m, null)) r.swapTuple(t,s);

		r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("CONSTRAINTINVOLVESRELVAR"),null);
		// Uses the shared static plan directly, so a NullPointerException is thrown if it has not
		// been assigned.
		for(Tuple2 t:(Iterable<Tuple2>)constraintRelvarInvolvement.buildRelation(s, m, null)) r.swapTuple(t,s);
	}
	/**
	 * Runs ServerEngine.attributeDeletionPlan with the attribute name and a __POSTUPDATE relation
	 * value, and passes each resulting row to swapTuple on ATTRIBUTE.
	 */
	static void deleteAttribute(Value attributeName,Session s) {
		IntersectableMap t=new IntersectableHashMap();
		t.put("ATTRIBUTENAME", attributeName);
		// The plan takes a RELATION-typed parameter named __POSTUPDATE, built here from
		// ServerEngine.postUpdateHeading.
		t.put("__POSTUPDATE", new Value(ServerEngine.getType("RELATION",null),new RelationBuffer(ServerEngine.postUpdateHeading)));
		IndexSpace trv = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("ATTRIBUTE"),null);
		for (Tuple2 v:(Iterable<Tuple2>)(ServerEngine.attributeDeletionPlan.buildRelation(s,t,null))) trv.swapTuple(v,s);
	}
	/**
	 * Passes every CONSTRAINTMESSAGETEXT row with the given error code to swapTuple, looking up
	 * the relvar again for each row.
	 */
	static void deleteConstraintMessages(Session s,long errorCode) {
		IntersectableMap m=new IntersectableHashMap();
		m.put("ERRORCODE", new Value( ServerEngine.getType("LONG",null),DbmsLongImplementation.getValueBuffer(errorCode)));
		for (Tuple t:(Iterable<Tuple>)getConstraintMessageRestriction(s).buildRelation(s, m, null)) {
			IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("CONSTRAINTMESSAGETEXT"),null);
			r.swapTuple((Tuple2)t,s);
		}
	}
	/**
	 * Passes the DATABASECONSTRAINT rows and then the DATABASECONSTRAINTCHECK rows for the error
	 * code to swapTuple. The first set comes from the shared static plan, the second from a plan
	 * compiled on this call.
	 */
	static void insertDatabaseConstraint(long errorCode,Session s) {
		IntersectableMap m=new IntersectableHashMap();
		m.put("ERRORCODE", new Value( ServerEngine.getType("LONG",null),DbmsLongImplementation.getValueBuffer(errorCode)));
		IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("DATABASECONSTRAINT"),null);
		for(Tuple2 t:(Iterable<Tuple2>)databaseConstraintByError.buildRelation(s, m, null)) r.swapTuple(t,s);
		// The check restriction is compiled with a null first argument and planned with s, and it
		// is not cached.
		Operator2 r0 = ((RelationOperator)Expression3.compile("RESTRICT(DATABASECONSTRAINTCHECK,EQ(ERRORCODE,PARAMETER(ERRORCODE(LONG))))",null,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(s);
		IndexSpace r2 = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("DATABASECONSTRAINTCHECK"),null);
		for(Tuple2 t:(Iterable<Tuple2>)r0.buildRelation(s, m, null)) r2.swapTuple(t,s);
	}
	/**
	 * First runs insertDatabaseConstraint for the same code. It then passes an ERRORCODE-only
	 * tuple to swapTuple on SYSTEMDEFINEDCONSTRAINT.
	 */
	static void deleteSystemConstraint(long errorCode,Session s) {
		insertDatabaseConstraint(errorCode,s);
		IndexSpace r = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("SYSTEMDEFINEDCONSTRAINT"),null);
		IntersectableMap m=new IntersectableHashMap();
		m.put("ERRORCODE", new Value(ServerEngine.getType("LONG",null),DbmsLongImplementation.getValueBuffer(errorCode)));
		r.swapTuple(new Tuple2(m,r.getRelationHeading()),s);
	}
	/**
	 * For relvar r, passes each RECORDTYPE row to swapTuple and then cascades into that record
	 * type's indexes and attributes.
	 */
	static void deleteRecordTypes(Value r,Session s) {
		Operator2 trv = ((RelationOperator)Expression3.compile("RESTRICT(RECORDTYPE,EQ(RELVARNAME,PARAMETER(RELVARNAME(NAME))))",s,null,new IntersectableHashMap(),new NameResolver(),false)).buildPlan(s);
		IndexSpace r2 = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("RECORDTYPE"),null);
		IntersectableMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		for (Tuple2 t:(Iterable<Tuple2>)trv.buildRelation(s,m,null)) {
			r2.swapTuple(t,s);
			// The record type name read from the current row scopes both cascading calls, and
			// those calls run after the row itself has been passed.
			Value s0 = t.attributeValue("RECORDTYPENAME");
			deleteRecordTypeIndexes(r,s0,s);
			deleteRecordAttributes(r,s0,s);
		}
	}
	/**
	 * Unlike deleteRelvarAttribute, takes the name from the Relvar object and calls swapTuple
	 * rather than removeTuple on RELVARATTRIBUTE.
	 */
	static void deleteRelvarAttributeOf(Relvar r,Value a,Session s) {
		IntersectableHashMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r.getRelvarName());
		m.put("ATTRIBUTENAME",a);
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("RELVARATTRIBUTE"),null);
		master.swapTuple(new Tuple2(m,master.getHeading()),s);
	}
	/**
	 * Passes relvar r's SYSTEMDEFINEDRELVAR tuple, at most its first VIRTUALRELVAR row, and then
	 * all its VIRTUALRELVARREFERENCES rows to swapTuple.
	 */
	static void deleteRelvar(Value r,Session s) {
		IntersectableMap m = new IntersectableHashMap();
		m.put("RELVARNAME",r);
		IndexSpace master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("SYSTEMDEFINEDRELVAR"),null);
		master.swapTuple(new Tuple2(m,master.getHeading()),s);
		Table tt = getVirtualRelvarRestriction(s).buildRelation(s, m, null);
		if (tt.size()>0) {
			master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("VIRTUALRELVAR"),null);
			master.swapTuple((Tuple2)tt.iterator().next(),s);
		}
		master = (IndexSpace)ServerEngine.getRelvar(ServerEngine.nameType.parseValueOrFail("VIRTUALRELVARREFERENCES"),null);
		for(Tuple t:(Iterable<Tuple>)(getVirtualRelvarReferencesRestriction(s).buildRelation(s, m, null))) master.swapTuple((Tuple2)t,s);
	}
	/**
	 * Picks the upgrader by major and then minor version. For example, version 1.1 reaches case 1
	 * and then case 1, and returns VersionOneTwoUpgrader.getInstance().
	 */
	static Upgrader forVersion(Version v) throws NotFoundException {
		short major = v.getMajorVersion();
		short minor = v.getMinorVersion();
		switch(major) {
		case 1:
			switch(minor) {
			case 0: return EngineUpgrader1011.getInstance();
			case 1: return VersionOneTwoUpgrader.getInstance();
			case 2: return KeystoreUpgrader.getInstance();
			// Any major-1 minor version other than 0, 1 or 2 throws NotFoundException.
			default: throw new NotFoundException();
			}
		// Any major version other than 1 throws NotFoundException.
		default: throw new NotFoundException();
		}
	}
	abstract void upgrade();
	abstract Version getVersion();
}
