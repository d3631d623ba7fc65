/*
 * Holds the outcome of a verification, made of two counts and two keyed maps, and renders it as
 * text.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableTreeMap;
import be.LORVAFEN.util.MyMessageFormat;

class DbVerifyReport implements Report
{
	final DbVerifier owner;

	private long leftCount;

	private long rightCount;

	private IntersectableTreeMap leftMap;

	private IntersectableTreeMap rightMap;

	DbVerifyReport(DbVerifier owner, IntersectableTreeMap leftMap, IntersectableTreeMap rightMap, long leftCount, long rightCount)
	{
		this.owner = owner;
		this.leftMap = leftMap;
		this.rightMap = rightMap;
		this.leftCount = leftCount;
		this.rightCount = rightCount;

	}

	@Override
	public String toString()
	{
		// Concatenates five localized messages: a header, the left count, the right count,
		// leftMap.minus applied to rightMap's key set, and the reverse.
		return Messages.getString(
			"DBVERIFY.12")
			+ MyMessageFormat.format(Messages.getString(
				"DBVERIFY.13"),
				new Long[] { new Long(leftCount)})
			+ MyMessageFormat.format(Messages.getString(
				"DBVERIFY.14"),
				new Long[] { new Long(rightCount)})
			+ MyMessageFormat.format(Messages.getString(
				"DBVERIFY.15"),
				new Object[] { leftMap.minus(rightMap.keySet())})
			+ MyMessageFormat.format(Messages.getString(
				"DBVERIFY.16"),
				new Object[] { rightMap.minus(leftMap.keySet())});

	}

}
