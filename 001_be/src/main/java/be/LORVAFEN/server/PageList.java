/*
 * Keeps Operator pages in insertion order and returns them by zero-based position; LinkedList.get
 * throws IndexOutOfBoundsException for positions outside the list.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;

final class PageList
{
	private LinkedList	pages= new LinkedList();
	
	
	void addPage(Operator page)
	{
		pages.addLast(page);
	}
	
	
	Operator getPage(int pageno)
	{
		return (Operator) pages.get(pageno);
	}
}
