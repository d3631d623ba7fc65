/*
 * Adds an optional boolean constraint to a physical possible representation of a user-defined
 * type. The constructor compiles the constraint text once, against a catalog built from the
 * component declarations. Each value built from identifier-keyed components is first assembled by
 * the parent class. It is then checked by loading the components into the evaluation context and
 * evaluating that compiled expression. A blank constraint text leaves both fields null, so no
 * check is made.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TYPENAMES;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.typeimplementations.UDTPhysicalPossrepImplementation;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.MyMessageFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class ConstrainedPhysicalPossrepImplementation extends UDTPhysicalPossrepImplementation {

	/**
	 * Stays null unless the constructor got non-blank constraint text;
	 * valueFromIdentifierComponentValues tests it before evaluating anything.
	 */
	private CompiledExpression constraintExpression;

	/**
	 * Catalog of the component declarations that the constraint reads. The same catalog receives
	 * the component values before each evaluation, so the expression's component references
	 * resolve to them.
	 */
	private TypeDeclarationCatalog constraintHeading;

	ConstrainedPhysicalPossrepImplementation(String typeName, String name, String constraintText, LinkedHashMap componentEntries,
			Transaction evaluationContext, boolean idTypesAllowed) {
		super(typeName, name, componentEntries);
		// Text made only of whitespace counts as no constraint.
		if (constraintText.trim().length() > 0) {
			this.constraintHeading = new TypeDeclarationCatalog(componentEntries);
			// Parsed with BOOLEAN as the expected type and with the component catalog as the only
			// entry of its context chain.
			BaseExpression expression = BaseExpression.fromTextTyped(constraintText, TypeDeclaration.getTypeDeclaration(null, TYPENAMES.BOOLEAN_I),
					null, new ContextChain(null, this.constraintHeading), null, idTypesAllowed, evaluationContext, false);
			this.constraintExpression = expression.compileValue(evaluationContext);
			AbstractTypeImplementation_V0105 returnTypeImplementation = expression.getReturnTypeImplementation();
			// The type manager makes its own BOOLEAN implementation, not the singleton, so the
			// class is compared. Any other result type is rejected with error 531.
			if (!(returnTypeImplementation instanceof DbmsBooleanImplementation)) {
				throw new DbmsRuntimeException(531L, new String[] { constraintText,
						returnTypeImplementation.getTypeName() });
			}
			// If collectNames reports any name at all, the constraint is rejected with error 553,
			// and the message lists those names.
			Set referencedNames = new HashSet();
			expression.collectNames(referencedNames);
			if (referencedNames.size() > 0) {
				throw new DbmsRuntimeException(553L, new String[] { constraintText, referencedNames.toString() });
			}
			// Likewise, if bindParameters puts any entry into the map, the constraint is rejected
			// with error 554.
			HashMap referencedVariables = new HashMap();
			expression.bindParameters(referencedVariables);
			if (referencedVariables.size() > 0) {
				throw new DbmsRuntimeException(554L, new String[] { constraintText, referencedVariables.toString() });
			}
		}
	}

	@Override
	public ValueBuffer valueFromIdentifierComponentValues(Map components) throws InvalidValueException {
		// The parent builds the value first, so its own checks run before the constraint, and a
		// failing build throws before any evaluation.
		ValueBuffer possrepVal = super.valueFromIdentifierComponentValues(components);
		if (this.constraintExpression != null) {
			Transaction evaluationContext = ServerEngine.getEvaluationContext();
			// Loading the components under the constraint catalog must come before evaluate,
			// because the compiled expression reads its inputs from the context.
			evaluationContext.putValues(this.constraintHeading, components);
			if (!DbmsBooleanImplementation.getJavaBoolean(this.constraintExpression.evaluate(evaluationContext, null))) {
				// Builds the violation text from each component's declared type name, a colon, its
				// external representation and a space; for example, two INTEGER components holding
				// 3 and 4 give "INTEGER:3 INTEGER:4 ". Non-scalar components pass their heading to
				// the formatter, and scalar ones pass null.
				StringBuilder buffer = new StringBuilder();
				Iterator i = this.getComponentIdentifierTypeDeclarationsMap().entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					TypeDeclaration attribute = (TypeDeclaration) entry.getValue();
					buffer.append(attribute.getTypeNameIdentifier().getString()).append(':');
					AbstractTypeImplementation_V0105 implementation = TypeImplementationsManager
							.getInstance()
							.getTypeImplementationWithoutException(NameIdentifier.get(attribute.getTypeNameIdentifier().getString()));
					String value = implementation.getDefaultPossrepImplementation().valueToExternalRepresentation(
							(ValueBuffer) components.get(entry.getKey()), attribute.isScalar() ? null : ((NonScalarTypeDeclaration) attribute).getHeading());
					buffer.append(value).append(' ');
				}
				throw new InvalidValueException(MyMessageFormat.format(Messages
						.getString("UDTPhysicalPossrep.PossrepConstraintViolation"), new String[] { buffer.toString(), this.getPossrepName() }));
			}
		}
		return possrepVal;
	}

}
