/*
 * Pairs a set with an optional label. The count is fixed when the object is built, so later
 * changes to the set do not update it.
 */
package be.LORVAFEN.server;

import java.util.Set;

final class NamedSet
{
	private String label;
	private int count;
	private Set members;
	
	NamedSet(Set members, String label)
    {
		this.count = members.size() + ( label == null ? 0 : 1);     // members plus the label, if any
		this.members = members;
		this.label = label;
    }
	
	String getLabel()
	{
		return label;
	}
	
	int getCount()
	{
		return count;
	}
	
	Set getMembers()
	{
		return members;
	}
}
