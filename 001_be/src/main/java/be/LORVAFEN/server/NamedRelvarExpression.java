/*
 * Resolves to the value bound to one relvar name in the caller's value map. A null map raises
 * error 317, and a missing or null entry raises error 318.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;

final class NamedRelvarExpression implements ValueExpression {

	private String relvarName;
	
	NamedRelvarExpression(String relvarName) {
		this.relvarName = relvarName;
	}
	
	public TypedValue resolveValue(Transaction tx, IntersectableMap values) {
		if (values == null) {
			throw new DbmsException(317L, new String [] {relvarName});
		}
		else {
			TypedValue tv = (TypedValue) values.get(relvarName);
			
			if (tv == null) {
				throw new DbmsException(318L, new String [] {relvarName});
			}
			else {
				return tv;	
			}
		}
	}

}
