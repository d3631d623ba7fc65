/*
 * Represents one OPERATOR tuple: an invocation name, a return type name and an operand signature.
 * The signature is held as an ordered list of type names but is exchanged as a RELATION of
 * (ORDINAL, TYPENAME) tuples. getOperandSignatureJSBA turns the list into that relation's escaped
 * external form, and setOperandSignature(ValueBuffer) rebuilds the list from a relation, sorting
 * by ORDINAL. setPreUpdateState records the current values for getPreUpdateState.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsRelationImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.MyReadOnlyEntry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

@Relvars(relvarNames = {"OPERATOR"})
public final class Operator extends AbstractUpdatableDBObject {

	// A single shared heading with an INT attribute ORDINAL and a NAME attribute TYPENAME; it is
	// used to render every operand-signature relation.
	private static final Heading operandHeading =
		new Heading(MyHashMap.createMap(
		new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I, TypeDeclaration.INT),
		new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I, TypeDeclaration.NAME)), false);
	private String invocationName;
	// Entry k (counting from 0) is the type name of operand k+1. The field is null after the
	// no-argument constructor.
	private LinkedList operandSignature;
	private Operator preUpdateSnapshot;
	private String/*NAME*/returnTypeName;

	public Operator() {
	}

	/** Constructs a new Operator object */
	public Operator(String invocationName, LinkedList operandSignature, String returnTypeName) {
		this.invocationName = invocationName;
		this.operandSignature = operandSignature;
		this.returnTypeName = returnTypeName;
	}

	@GetterMethod(relvarNames = {"OPERATOR"},
		attributeDefs = {@AttributeDef(attributeName = "OPERATORINVOCATIONNAME", typeName = "NAME", requiresEscaping = false)})
	public String getInvocationName() {
		return invocationName;
	}

	// Returns the stored list itself, so changes made through it alter this object.
	public LinkedList getOperandSignature() {
		return operandSignature;
	}
	@GetterMethod(relvarNames = {"OPERATOR"},
		attributeDefs = {@AttributeDef(attributeName = "OPERANDSIGNATURE", typeName = "RELATION", requiresEscaping = false)})
	public String getOperandSignatureJSBA() {
		// A set carries no order, so operand position survives only through the ORDINAL attribute
		// of each tuple.
		Set resultTupleBufferSet = new HashSet();

		//make the tuples
		int i = 1;
		// For a signature ["INT", "NAME"] this builds the tuples (ORDINAL 1, TYPENAME INT) and
		// (ORDINAL 2, TYPENAME NAME); an empty list gives an empty relation, and a null list
		// throws NullPointerException.
		for (Iterator it = operandSignature.iterator(); it.hasNext();) {
			String typeName = (String) it.next();

			TupleBuffer tupleBuffer = new TupleBuffer(MyHashMap.createMap(new MyReadOnlyEntry[]{
				new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.ORDINAL_I,
				DbmsIntImplementation.getValueBuffer(i++)),
				new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.TYPENAME_I,
				DbmsNameImplementation.getValueBufferWithoutException(typeName))}), 0);
			resultTupleBufferSet.add(tupleBuffer);
		}
		// The tuple set is wrapped as a relation and rendered against operandHeading, so each
		// tuple must carry exactly those two attributes.
		return DbmsRelationImplementation.getInstance().valueToEscapedExternalRepresentation(new RelationBuffer(resultTupleBufferSet), operandHeading);
	}
	/** Return the pre-update state of this object */
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	@GetterMethod(relvarNames = {"OPERATOR"},
		attributeDefs = {@AttributeDef(attributeName = "TYPENAME", typeName = "NAME", requiresEscaping = false)})
	public String getReturnTypeName() {
		return returnTypeName;
	}
	public void setInvocationName(String s) {
		invocationName = s;
	}
	@AttributeDef(attributeName = "OPERATORINVOCATIONNAME", typeName = "NAME", requiresEscaping = false)
	public void setInvocationName(ValueBuffer b) {
		invocationName = DbmsNameImplementation.getJavaString(b);
	}
	public void setOperandSignature(LinkedList l) {
		operandSignature = l;
	}
	@AttributeDef(attributeName = "OPERANDSIGNATURE", typeName = "RELATION", requiresEscaping = false)
	public void setOperandSignature(ValueBuffer b) {

		// Requires b to be a RelationBuffer; any other ValueBuffer fails the cast with
		// ClassCastException.
		MyReadOnlyCollection tupleBufferCollection = ((RelationBuffer) b).getTupleBufferCollection();
		// The TreeMap sorts by ordinal, so tuples can arrive in any order.
		TreeMap map = new TreeMap();
		for (Iterator it = tupleBufferCollection.iterator(); it.hasNext();) {
			TupleBuffer tbOperandInfo = (TupleBuffer) it.next();

			// Tuples that share an ordinal overwrite each other, so only one of them is kept.
			map.put(new Integer(DbmsIntImplementation.getJavaInt((ValueBuffer) tbOperandInfo.getAttributeIdentifierValueMap().get(NAMES$ATTRIBUTENAMES.ORDINAL_I))),
				DbmsNameImplementation.getJavaString((ValueBuffer) tbOperandInfo.getAttributeIdentifierValueMap().get(NAMES$ATTRIBUTENAMES.TYPENAME_I)));
		}

		// Gaps in the ordinals disappear: tuples with ordinals 3 and 1 for "NAME" and "INT" give
		// the list ["INT", "NAME"], and a later getOperandSignatureJSBA renumbers them 1 and 2.
		operandSignature = new LinkedList();
		//collect the type names in ordinal order
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			operandSignature.addLast((String) it.next());
		}
	}
	/** Create a snapshot as a new Operator object */
	@Override
	public final void setPreUpdateState() {
		// The snapshot refers to the same list object, so changes made inside that list also show
		// in the snapshot; setOperandSignature replaces the reference and leaves the snapshot's
		// list as it was.
		preUpdateSnapshot = new Operator(invocationName, operandSignature, returnTypeName);
	}
	public void setReturnTypeName(String s) {
		returnTypeName = s;
	}
	@AttributeDef(attributeName = "TYPENAME", typeName = "NAME", requiresEscaping = false)
	public void setReturnTypeName(ValueBuffer b) {
		returnTypeName = DbmsNameImplementation.getJavaString(b);
	}
}
