/*
 * Represents one RELVAR tuple: a relvar name and its predicate text. The name is exposed as
 * RELVARNAME (NAME) and the predicate as RELVARPREDICATE (STRING, marked for escaping). Names set
 * from Java strings are uppercased and the predicate keeps its case. setPreUpdateState captures
 * the pair, which getPreUpdateState returns.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.typeimplementations.DbmsNameImplementation;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;

@Relvars(relvarNames = {"RELVAR"})
public final class Relvar extends AbstractUpdatableDBObject {

	private String predicate;
	private Relvar preUpdateSnapshot;
	private String relvarName;

	public Relvar() {
		// Empty defaults keep the uppercasing in the main constructor away from null.
		this("", "");
	}

	public Relvar(String relvarName, String predicate) {
		this.relvarName = relvarName.toUpperCase();
		// The predicate is free text, so it is stored without case change, and null is accepted
		// here.
		this.predicate = predicate;
	}
	// Marked requiresEscaping = true because the predicate is arbitrary STRING text, unlike the
	// NAME-typed relvar name.
	@GetterMethod(relvarNames = {"RELVAR"}, attributeDefs = {@AttributeDef(attributeName = "RELVARPREDICATE", typeName = "STRING", requiresEscaping = true)})
	public String getPredicate() {
		return predicate;
	}
	@Override
	public UpdatableDBObject getPreUpdateState() {
		return preUpdateSnapshot;
	}
	@GetterMethod(relvarNames = {"RELVAR"}, attributeDefs = {@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)})
	public String getRelvarName() {
		return relvarName;
	}
	public void setPredicate(String predicate) {
		this.predicate = predicate;
	}
	@AttributeDef(attributeName = "RELVARPREDICATE", typeName = "STRING", requiresEscaping = true)
	public void setPredicate(ValueBuffer b) {
		predicate = DbmsStringImplementation.getJavaString(b);
	}
	@Override
	public final void setPreUpdateState() {
		// Rebuilds through the constructor, so a null relvar name at this point throws
		// NullPointerException.
		preUpdateSnapshot = new Relvar(relvarName, predicate);
	}
	public void setRelvarName(String s) {
		relvarName = s.toUpperCase();
	}
	@AttributeDef(attributeName = "RELVARNAME", typeName = "NAME", requiresEscaping = false)
	public void setRelvarName(ValueBuffer b) {
		relvarName = DbmsNameImplementation.getJavaString(b);
	}
}
