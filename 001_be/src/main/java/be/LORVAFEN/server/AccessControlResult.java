package be.LORVAFEN.server;

/**
 * The result of an AC check, made of a part subject to AC and a part bypassing AC.
 * After normalisation the bypassing part is disjoint from the subject part.
 */
final class AccessControlResult
{
	private Relation bypassingResult;	//Rows which bypass subject-based AC.
	private Relation subjectResult;	//Rows which are subject-based.
	private Relation combinedResult;	//Combination of both variants - only constructed when needed.
	
	
	/**
	 * Creates a new AccessControlResult object.
	 * At least one of the given relations must be non-null.
	 */ 
	AccessControlResult (Relation subject, Relation bypassing)
	{
		// At least one part must be non-null, because select and getCombined borrow a heading from
		// whichever part is present.
		if (subject == null && bypassing == null)
			throw new IllegalArgumentException();
		subjectResult = subject;
		bypassingResult = bypassing;
		normalize();
		combinedResult = null;
	}
	
	
	/**
	 * If both parts are non-empty, removes the subject part's rows from the bypassing part.
	 * An empty resulting bypassing part is nullified.
	 */
	private void normalize()
	{
		// The subtraction only happens when both parts are non-empty; it reassigns the bypassing
		// part to bypassing minus subject, and an empty result becomes null.
		if (bypassingResult != null && bypassingResult.size() > 0
			&& subjectResult != null && subjectResult.size() > 0)
		{
			final KeyIndex heading = (KeyIndex) bypassingResult.getHeading ();
			
			// Ordered headings use the period difference.
			if (heading.isOrdered())
			{
				bypassingResult = PeriodCoalesceOperator.minus (bypassingResult, subjectResult, heading);
			}
			else
			{
				bypassingResult = RelationUnion.subtractTuples (bypassingResult, subjectResult, heading);
			}
			
			if (bypassingResult.size() == 0)
			{
				bypassingResult = null;
			}
		}
	}
	
	
	/**
	 * Returns the bypassing AC part, or null if empty.
	 */
	Relation getBypassing()
	{
		return bypassingResult;
	}
	
	
	/**
	 * Returns the subject part, or null if empty.
	 */
	Relation getSubject()
	{
		return subjectResult;
	}
	
	
	/**
	 * Returns true if both parts are null.
	 */
	boolean isEmpty()
	{
		return bypassingResult == null && subjectResult == null;
	}
	
	
	/**
	 * If new part is null or empty, the part is nullified. The Relation is stored internally.
	 */
	final void setBypassing (Relation acresult)
	{
		// Empty relations are stored as null, so a null check is enough to test emptiness
		// elsewhere.
		bypassingResult = (acresult != null && acresult.size() == 0) ? null : acresult;
		normalize();
		// The cached combination is cleared on every change, since it was built from the old
		// parts.
		combinedResult = null;
	}
	
	
	/**
	 * If new part is null or empty, the part is nullified. The Relation is stored internally.
	 */
	final void setSubject (Relation acresult)
	{
		subjectResult = (acresult != null && acresult.size() == 0) ? null : acresult;
		normalize();
		combinedResult = null;
	}
	
	
	/**
	 * Returns the combined result of the two result relations.
	 * If one of them is null, the other one is returned.
	 * The result is cached.
	 * 
	 * @throws ExecutionException when both underlying Relations are null.
	 */
	Relation getCombined()
	{
		if (combinedResult == null)
		{
			if (subjectResult == null)
			{
				if (bypassingResult == null)
				{
					// This can only happen after both parts have been set to null or empty.
					throw new ExecutionException();
				}
				combinedResult = bypassingResult;
			}
			else
			{
				if (bypassingResult == null)
				{
					combinedResult = subjectResult;
				}
				else
				{
					// The heading is taken from the bypassing part, so both parts are expected to
					// share it.
					final KeyIndex heading = (KeyIndex) bypassingResult.getHeading();
					
					if (heading.isOrdered())
					{
						combinedResult = OrderedUnion.union (bypassingResult, subjectResult, heading);
					}
					else
					{
						combinedResult = UnionOperation.union (bypassingResult, subjectResult, heading);
					}
				}
			}
		}
		
		return combinedResult;
	}
	
	
	public String toString()
	{
		return
			(subjectResult == null ? "" : "SubjectToAC " + subjectResult.size())
			+ (bypassingResult == null ? "" : "BypassingAC " + bypassingResult.size());
	}
	
	
	/**
	 * Returns the Relation indicated by selector.
	 * If the selected part is null, an empty relation with the
	 * other part's heading is returned.
	 */
	Relation select (AccessControlSelector selector)
	{
		// Kind 1 selects the bypassing part, kind 2 the subject part and kind 3 both; any other
		// kind is rejected.
		switch (selector.getKind())
		{
			case 1 :
				// When the selected part is null, an empty relation with the other part's heading
				// is returned instead.
				return bypassingResult != null ? bypassingResult
					: new Relation (subjectResult.getHeading());
			case 2 :
				return subjectResult != null ? subjectResult
					: new Relation (bypassingResult.getHeading());
			case 3 :
				return getCombined();
			default :
				throw new IllegalArgumentException (selector.toString());
		}
	}
}
