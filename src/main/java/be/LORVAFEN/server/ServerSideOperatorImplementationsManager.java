/*
 * Server side lookup of operator implementations. findImplementation first builds candidate class
 * names from the operator name combined with every mix of each input's type and its supertypes,
 * and loads the first that exists. If none loads, it makes a THE_ component operator, tries a
 * generic implementation, or finally compiles an ordering operator from the type's catalog entry
 * in the current transaction. Checked lookup failures are rethrown unchecked through sneakyThrow.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.AbstractTypeImplementation_V0105;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.MyPossrepImplementation;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.OPERATORNAMES;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0105;
import be.LORVAFEN.typeimplementations.OperatorImplementationsManager;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.ScalarOperatorGenerator_THE_;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeImplementationsManager;
import be.LORVAFEN.util.MyReadOnlyCollection;
import be.LORVAFEN.util.NotFoundException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ServerSideOperatorImplementationsManager extends
		OperatorImplementationsManager {

	private static final OperatorImplementationsManager instance =
		new ServerSideOperatorImplementationsManager();
	
	public static OperatorImplementationsManager getInstance() {return instance;}
	
	private ServerSideOperatorImplementationsManager() {}

	private static OperatorImplementation_V0105 createUdtOrderingOperator(
			NameIdentifier operatorName,
			List operatorInputs) {
		try {
			// Only GT_I with two inputs of the same type can be built here; any other shape
			// reports not found, naming the class that would have implemented it.
			if (!operatorName.equalsNameIdentifier(OPERATORNAMES.GT_I)) {
				throw new NotFoundException(getFullImplementingClassName(operatorName, operatorInputs));
			}
			if (operatorInputs.size() != 2) {
				throw new NotFoundException(getFullImplementingClassName(operatorName, operatorInputs));
			}
			NameIdentifier inputType = (NameIdentifier)operatorInputs.get(0);
			if (!inputType.equalsNameIdentifier((NameIdentifier)operatorInputs.get(1))) {
				throw new NotFoundException(getFullImplementingClassName(operatorName, operatorInputs));
			}
			// Without a current transaction the types relvar cannot be queried, so this case also
			// reports not found.
			Transaction p = ServerEngine.getCurrentTransaction();
			if (p == null) {
				throw new NotFoundException(getFullImplementingClassName(operatorName, operatorInputs));
			}
			// Restricts the types relvar to tuples whose __TYPENAME equals the input type; if none
			// match, the operator is not found.
			Map restrictionCondition = new TreeMap();
			restrictionCondition.put
				(
					"__TYPENAME",
					inputType.getValueBuffer()
				);
			RelationBuffer sp_types = (RelationBuffer)ServerEngine.typesRelvar.evaluate(p, restrictionCondition);
			MyReadOnlyCollection typeTuples = sp_types.getTupleBufferCollection();
			if (typeTuples.size() <= 0) {
				throw new NotFoundException(getFullImplementingClassName(operatorName, operatorInputs));
			}
			// The cast expects the type's default possrep to be a constrained physical one; its
			// component declarations form the catalog the expression is compiled against and that
			// the operator keeps.
			ConstrainedPhysicalPossrepImplementation cppi =
				(ConstrainedPhysicalPossrepImplementation)
					TypeImplementationsManager.getInstance().getTypeImplementation
						(inputType).getDefaultPossrepImplementation();
			Map cct = MyPossrepImplementation.getComponentIdentifierTypeDeclarationsMap(cppi);
			PrefixedComponentCatalog catalog = new PrefixedComponentCatalog(cct);
			// Only the first matching tuple's expression text is used.
			String operatorExpressionText =
				DbmsStringImplementation.getJavaString
				(
					((TupleBuffer)typeTuples.iterator().next()).valueBuffer(NAMES$ATTRIBUTENAMES.SP_EXPRESSION_I)
				);
			BaseExpression operatorExpression =
				BaseExpression.fromText
				(
					operatorExpressionText,
					null,
					new ContextChain(null,catalog),
					null,
					false,
					p,
					false
				);
			return new UDTOrderingOperatorImplementation
				(
					operatorExpression.compileValue(p),
					inputType.getString(),
					cppi,
					catalog
				);
		} catch (Throwable t) {
			// Every throwable, including NotFoundException and a failed cast, leaves unchanged and
			// undeclared.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected OperatorImplementation_V0105 findImplementation(
			NameIdentifier operatorName, List operatorInputs) {
		/*
		 * The candidate class names are the operator name
		 * followed by, for each input, its type name or one of its supertype names,
		 * separated by '_'.
		 */
		LinkedList<StringBuilder> abbreviationCandidates =
			new LinkedList<StringBuilder>(Arrays.asList(new StringBuilder(operatorName.getString())));
		// Example: operator PLUS with inputs A then B, where A's supertype is C, gives PLUS_A and
		// PLUS_C, then PLUS_A_B and PLUS_C_B; the count is the product of each input's chain
		// length.
		for (Iterator i=operatorInputs.iterator();i.hasNext();) {
			NameIdentifier operatorInput = (NameIdentifier)i.next();
			String operatorInputName = operatorInput.getString();
			LinkedList<String> inputTypeAndSubtypes =
				new LinkedList<String>(Arrays.asList(operatorInputName));
			try {
				AbstractTypeImplementation_V0105 operatorInputTypeImplementation =
					TypeImplementationsManager.getInstance().getTypeImplementation(operatorInput);
				// Climbs while the implementation is a possrep-constrained type, appending each
				// supertype name after the input's own name, so the more specific names come
				// first.
				while (operatorInputTypeImplementation instanceof PossrepConstrainedType) {
					operatorInputTypeImplementation
						= ((PossrepConstrainedType)operatorInputTypeImplementation).getSuperTypeImplementation();
					inputTypeAndSubtypes.add(operatorInputTypeImplementation.getTypeName());
				}
			} catch (NotFoundException e) {
				// An input type with no implementation stops the whole lookup with engine error
				// 423, which carries the type name.
				throw new DbmsRuntimeException(423L, new String[]{operatorInputName}, e);
			}
			// Each input builds a new list instead of changing the one being iterated; with no
			// inputs only the bare operator name remains.
			LinkedList<StringBuilder> old_abbreviationCandidates = abbreviationCandidates;
			abbreviationCandidates = new LinkedList<StringBuilder>();
			for (Iterator<StringBuilder> j=old_abbreviationCandidates.iterator();j.hasNext();) {
				StringBuilder abbreviationCandidate = j.next();
				for (
					Iterator<String> k=inputTypeAndSubtypes.iterator();
					k.hasNext();
				) {
					String inputType = k.next();
					abbreviationCandidates.add
						(new StringBuilder(abbreviationCandidate).append('_').append(inputType));
				}
			}
		}
		// Candidates are tried in list order, so exact type names win over supertype names; a
		// candidate that fails with NotFoundException is skipped.
		for (
			Iterator<StringBuilder> j=abbreviationCandidates.iterator();
			j.hasNext();
		) {
			try {
				return loadImplementation(j.next().toString());
			} catch (NotFoundException e) {
				continue;
			}
		}
		/*
		 * No candidate class was found.
		 * A possrep component operator THE_<component> is made for its operand's type;
		 * else try a generic operator implementation first if the name allows it,
		 * then a user-defined ordering operator.
		 */
		if (operatorName.getString().startsWith("THE_") && operatorInputs.size() == 1) {
			// The text after the four-character THE_ prefix is the component name; a failure here
			// is final and no further fallback is tried.
			try {
				return ScalarOperatorGenerator_THE_.getOperatorImplementation(operatorName.getString().substring(4), ((NameIdentifier) operatorInputs.get(0)).getString());
			} catch (NotFoundException e) {
				throw sneakyThrow(e);
			}
		}
		// A failed generic lookup still falls through to the ordering operator, which in turn
		// reports not found for anything but GT_I on two equal types.
		if (isPossibleGenericOperator(operatorName)) {
			try {
				return findGenericImplementation(operatorName, operatorInputs);
			} catch (NotFoundException e1) {
				return createUdtOrderingOperator(operatorName, operatorInputs);
			}
		} else {
			return createUdtOrderingOperator(operatorName, operatorInputs);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable propagates unchanged; the RuntimeException
		// return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
