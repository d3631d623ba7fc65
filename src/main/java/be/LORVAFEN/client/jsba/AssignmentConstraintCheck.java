package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.DbmsLongImplementation;
import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

/** 
 * An AssignmentConstraintCheck represents a tuple in the ASSIGNMENTCONSTRAINTCHECK relvar. 
 */
@Relvars(relvarNames = {"ASSIGNMENTCONSTRAINTCHECK"})
public final class AssignmentConstraintCheck
	extends AbstractUpdatableDBObject {
	/** The name of the updated relvar. */
	private String relvarName;
	/** The updated operation type. */
	private int operationType;
	/** The error code. */
	private long errorCode;
	/** The pre-update state. */
	private AssignmentConstraintCheck preUpdateState;

/**
 * Constructor for AssignmentConstraintCheck.
 * 
 * @param relvarName The name of the updated relvar.
 * @param operationType The updated operation type.
 * @param errorCode The error code.
 */
public AssignmentConstraintCheck(String relvarName, int operationType, long errorCode) {
	super();
	// Relvar names are stored upper-cased. A null name throws NullPointerException here.
	this.relvarName = relvarName.toUpperCase();
	this.operationType = operationType;
	this.errorCode = errorCode;
}

/** Constructor that creates an uninitialized object */
public AssignmentConstraintCheck() {
	// "", -1 and -1L mark an object not yet filled from the database.
	this("" , -1 , -1L);
}

/** Returns the error code.
 * @return The error code. */
@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "ERRORCODE", requiresEscaping = false, typeName = "LONG")} , relvarNames = {"ASSIGNMENTCONSTRAINTCHECK"})
public final long getErrorCode() {
	return errorCode;
}

/** Returns the operation type.
 * @return The operation type. */
@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "OPERATIONTYPE", requiresEscaping = false, typeName = "INT")}, relvarNames = {"ASSIGNMENTCONSTRAINTCHECK"})
public final int getOperationType() {
	return operationType;
}

/** Returns the pre-update state.
 * @return The pre-update state. */
@Override
public final UpdatableDBObject getPreUpdateState() {
	return preUpdateState;
}  

/** Returns the name of the updated relvar.
 * @return The name of the updated relvar. */
@GetterMethod(attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", requiresEscaping = false, typeName = "NAME")}, relvarNames = {"ASSIGNMENTCONSTRAINTCHECK"})
public final String getRelvarName() {
	return relvarName;
}

/** Sets the error code.
 * @param errorCode The error code. */
public final void setErrorCode(long errorCode) {
	this.errorCode = errorCode;
}

/** Sets the error code starting from an appropriate buffer.
 * @param errorCode The error code. */
@AttributeDef(attributeName = "ERRORCODE", requiresEscaping = false, typeName = "LONG")
public final void setErrorCode(ValueBuffer errorCode) {
	this.errorCode = DbmsLongImplementation.getJavaLong(errorCode);
}

/** Sets the operation type.
 * @param operationType The operation type. */
public final void setOperationType(int operationType) {
	this.operationType = operationType;
}

/** Sets the operation type from an appropriate buffer.
 * @param operationType The operation type. */
@AttributeDef(attributeName = "OPERATIONTYPE", requiresEscaping = false, typeName = "INT")
public final void setOperationType(ValueBuffer operationType) {
	this.operationType = DbmsIntImplementation.getJavaInt(operationType);
}
/** Stores a copy of current object as the preupdatestate for the object. */
@Override
public final void setPreUpdateState() {
	// The snapshot goes through the constructor, which upper-cases the name again. Its own
	// preUpdateState stays null.
	this.preUpdateState = new AssignmentConstraintCheck(relvarName , operationType , errorCode);
}
/** Sets the name of the updated relvar.
 * @param relvarName The name of the updated relvar. */
public final void setRelvarName(String relvarName) {
	// Names set as a String are upper-cased, matching the constructor. A null argument throws
	// NullPointerException.
	this.relvarName = relvarName.toUpperCase();
}

/** Sets the name of the updated relvar from an appropriate buffer.
 * @param relvarName The name of the updated relvar. */
@AttributeDef(attributeName = "RELVARNAME", requiresEscaping = false, typeName = "NAME")
public final void setRelvarName(ValueBuffer relvarName) {
	// The decoded name is stored as DbmsNameImplementation returns it. Only the String setter and
	// the constructor apply toUpperCase.
	this.relvarName = DbmsNameImplementation.getJavaString(relvarName);
}
}
