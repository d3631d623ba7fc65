/*
 * Visitor base that receives a relvar name, owner name, index name and index type with an action
 * context.
 */
package be.LORVAFEN.server;

abstract class IndexSpaceInserter {

	IndexSpaceInserter() {
		super();
	}

	abstract void visit(TypedValue relvarName, TypedValue ownerName, TypedValue indexName, TypedValue indextype, ActionContext context);
}
