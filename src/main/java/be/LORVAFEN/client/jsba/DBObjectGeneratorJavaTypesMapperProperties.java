package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.MyProperties;

/**
 * Maps type names to Java type names (used by {@code DBObjectGenerator}).
 *
 */
final class DBObjectGeneratorJavaTypesMapperProperties extends MyProperties {
    private static DBObjectGeneratorJavaTypesMapperProperties getInstance ( ) {
    	return instance ;
    }
    /**
     * Built once at class initialisation and shared by all lookups.
     */
    private static final DBObjectGeneratorJavaTypesMapperProperties instance = new DBObjectGeneratorJavaTypesMapperProperties( );
	private static final long serialVersionUID = 5230656304518331114L;

    /**
     * @param sqlTypeName
     * @return the mapped Java type name, or "Object" if the type name is not mapped.
     */
    static String javaTypeName ( final String sqlTypeName ) {
        // Keys are looked up upper-cased, so callers may pass any case.
        final String result = getInstance( ).getProperty( sqlTypeName.toUpperCase( ) );
        // Unmapped type names fall back to Object, so generated code still compiles.
        return result == null ? "Object" : result;
    }
}
