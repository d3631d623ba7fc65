/*
 * Extends the relational result details with what GROUP needs to build its tuples: the retained
 * attribute names, the map from each group name to its relation type declaration, and whether a
 * source key survived grouping. The constructor also derives a second map from each group name to
 * its heading's attribute name identifiers, which getGroupAttributesNI returns.
 */
package be.LORVAFEN.typeimplementations;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GROUPInvocationResultDetails extends RelationalOperatorInvocationResultDetails
{
	private final Set retainedAttributeNames;
	private final Map groupAttributes, groupAttributesNI = new HashMap();
	private final boolean keyRetainedAfterGroup;

	public GROUPInvocationResultDetails(Heading groupHeading, String predicate,
			Collection groupKeyDefs, Set retainedAttributeNames, Map groupAttributes, boolean keyRetainedAfterGroup)
	{
		super(groupHeading, predicate, groupKeyDefs);
		// The given set and map are stored as passed, without copying, so later changes by the
		// caller show through the getters.
		this.retainedAttributeNames = retainedAttributeNames;
		this.groupAttributes = groupAttributes;
		this.keyRetainedAfterGroup = keyRetainedAfterGroup;

		for (Iterator iterator = groupAttributes.entrySet().iterator(); iterator.hasNext();)
		{
			Entry entry = (Entry) iterator.next();
			this.groupAttributesNI.put(entry.getKey(), ((NonScalarTypeDeclaration) entry.getValue()).getHeading()
					.getAttributeNameIdentifiers());
		}
	}

	public Map getGroupAttributes()
	{
		return this.groupAttributes;
	}
	public final Map getGroupAttributesNI()
	{
		return this.groupAttributesNI;
	}
	public final Set getRetainedAttributeNames()
	{
		return this.retainedAttributeNames;
	}

	public boolean isKeyRetainedAfterGroup()
	{
		return this.keyRetainedAfterGroup;
	}
}
