/*
 * Provides one shared MyPropertiesInInsertionOrder object, created when the class loads and
 * returned by getInstance. The private constructor stops any other instance from being made.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyPropertiesInInsertionOrder;

final class SystemDefinedSpaceCalcHintsProperties extends MyPropertiesInInsertionOrder
{
	private static final SystemDefinedSpaceCalcHintsProperties defaultInstance =
        new SystemDefinedSpaceCalcHintsProperties();

    private static final long serialVersionUID = 3571233994178425717L;

    static SystemDefinedSpaceCalcHintsProperties getInstance()
    {
        return defaultInstance;
    }

	private SystemDefinedSpaceCalcHintsProperties()
	{
	}
}
