/*
 * Builds its input's relation, then applies Selection.select with the filter, the selected and
 * other names, the result heading and the factory mode, and reports the input's cardinality
 * unchanged.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Set;

class SelectionOperator2 extends Operator2
{
	private RelationFactory mode;
	private IntersectableHashMap filter;
	private Operator2 input;
	private Heading2 resultHeading;
	private Set otherNames;
	private Set selectedNames;
	
	SelectionOperator2(Operator2 input, Heading2 resultHeading, IntersectableHashMap filter, Set selectedNames, Set otherNames, RelationFactory mode)
	{
		this.input = input;
		this.resultHeading = resultHeading;
		this.filter = filter;
		this.selectedNames = selectedNames;
		this.otherNames = otherNames;
		this.mode = mode;
	}
	
	public Table buildRelation(Transaction transaction, IntersectableMap elements, IntersectableMap arguments)
	{
		// The input must build a Relation, or the cast fails.
		Relation source = (Relation) input.buildRelation(transaction, elements, arguments);
		return Selection.select(source, this.selectedNames, this.filter, this.resultHeading, this.otherNames, this.mode);
	}

	public long getCardinality()
	{
		return input.getCardinality();
	}

}
