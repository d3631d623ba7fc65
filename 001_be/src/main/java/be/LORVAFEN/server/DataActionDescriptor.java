/*
 * Holds the description of one data action as fixed fields: the action and relvar names converted
 * into catalog Values, the source and target assignment kinds, an action name kept as a plain
 * String, and two boolean settings. All conversion happens once in the constructor, and the
 * getters only return what it stored.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.InvalidValueException;

final class DataActionDescriptor {
		
	private Value dataActionName;
	private AssignmentKind sourceRelvarRef;	
	private Value relvarName;	
	private Value targetRelvarName;	
	private AssignmentKind targetRelvarRef;
	private String actionName;
	private boolean distinct;
	private boolean distinctFlag;
	
	DataActionDescriptor(String dataActionName,
			        String relvarName,
			        AssignmentKind sourceRelvarRef,
			        String targetRelvarName,
			        AssignmentKind targetRelvarRef,
			        String actionName,
			        boolean distinct,
			        boolean distinctFlag) {
		// A name rejected by its attribute's createValue raises InvalidValueException, which is
		// rethrown wrapped in ExecutionException, so no descriptor is ever built with a partly
		// converted name.
		try {
			this.dataActionName=ServerEngine.getAttribute("DATAACTIONNAME", (SessionState) null).createValue(dataActionName);
			this.relvarName=ServerEngine.getAttribute("RELVARNAME", (SessionState) null).createValue(relvarName);
			this.sourceRelvarRef=sourceRelvarRef;
			this.targetRelvarName=ServerEngine.getAttribute("RELVARNAME", (SessionState) null).createValue(targetRelvarName);
			this.targetRelvarRef=targetRelvarRef;
			this.actionName=actionName;
			this.distinct=distinct;
			this.distinctFlag=distinctFlag;
		} catch (InvalidValueException iver) {
			throw new ExecutionException(iver);
		}
	}
    
    final String getActionName() {
    	return actionName;
    }

	
	/**
	 * Returns distinctFlag, which is a separate value from the one isDistinct returns.
	 */
	final boolean isFlagSet() {
    	return distinctFlag;
    }
	
	final Value getDataActionName() {
		return dataActionName;
	}
	
	final AssignmentKind getSourceRelvarRef() {
		return sourceRelvarRef;
	}
	
	final Value getRelvarName() {
		return relvarName;
	}
	
	
	final Value getTargetRelvarName() {
		return targetRelvarName;
	}
	
	final AssignmentKind getTargetRelvarRef() {
		return targetRelvarRef;
	}

	final boolean isDistinct() {
   	 return distinct;
    }
    
}
