package be.fenlanix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * A java.util.Properties class meant to be extended:
 * <ul>
 * <li>Autoload on construction, from a resource named after the extending
 * class with a ".properties" suffix.
 * <li>Optionally expands ${...} references in the loaded values by their
 * System.getProperty values.
 * <li>The constructor with a SKIPAUTOLOAD parameter skips the autoload.
 * </ul>
 **/
public abstract class MyProperties extends Properties {
	private static final long serialVersionUID = 4230868963188380737L;
	public static final String SUFFIX = ".properties";
	/**
	 * "properties" without the leading dot, the form ensureExtension expects.
	 */
	private static final String resourceType = SUFFIX.substring( 1 );

	private static void loadProperties( Properties properties ) {
		// The runtime class is used, so each subclass loads its own resource: for com.x.Foo the
		// name becomes "com.x.Foo.properties", read as "/com/x/Foo.properties".
		Class propkeeper = properties.getClass();
		String propName = getPropertiesBaseName( propkeeper );
		try {
			// If nothing is found, the properties stay empty and only an info message is logged.
			final InputStream propFile = MyResource.getResourceInputStream( propkeeper, propName );

			try {
				properties.load( propFile );
			} catch (IOException e) {

				Logger.getLogger( properties.getClass().getName() ).log(
						Level.SEVERE,
						MyMessageFormat.format( "IO Exception loading properties for {0}", new String[] { propName } ),
						e );

			} finally {
				try {
					// Closed in finally so the stream is released whether or not load failed.
					propFile.close();
				} catch (IOException e) {
					Logger.getLogger( properties.getClass().getName() ).log(
							Level.SEVERE,
							MyMessageFormat.format( "IO Exception closing properties stream for {0}", new String[] { propName } ),
							e );
				}
			}

		} catch (NotFoundException e) {

			Logger.getLogger( properties.getClass().getName() ).info(
					MyMessageFormat.format( "No resource found to load {0} from.",
							new String[] { properties.getClass().getName() } ) );
		}
		return;
	}

	protected static String getPropertiesBaseName( Class propkeeper ) {
		return MyResource.getResourceBaseName( propkeeper, resourceType );
	}

	/**
	 * Replace all keywords between ${ and } by the System.getProperty() call on
	 * those keywords.
	 *
	 * @param string
	 *            The String to expand.
	 * @return The expanded String.
	 */
	public static String resolveSystemPropertyRefs( String string ) {
		// Each pass scans from the start again, so a substituted value that itself contains ${...}
		// is expanded too. An unknown key becomes "". A "${" with no later "}" ends the loop and
		// is left as is.
		while (true) {
			int b = string.indexOf( "${" );
			int e = string.indexOf( '}', b );
			if (b >= 0 && e > b) {
				String keyword = string.substring( b + 2, e );
				string = string.substring( 0, b ) + System.getProperty( keyword, "" ) + string.substring( e + 1 );
			} else {
				return string;
			}
		}
	}

	/**
	 * This constructor just instantiates an empty Properties object that has
	 * loading disabled.
	 */
	public MyProperties( MyProperties$SKIPAUTOLOAD skip ) {
		super();
		// rejects a null marker
		skip.getClass();
	}

	public MyProperties() {
		this( false );
	}

	public MyProperties( boolean expandSystemRefs ) {
		super();
		// Loading calls put() before subclass field initializers have run, so overridden put()
		// must not depend on initialized subclass fields.
		MyProperties.loadProperties( this );
		if (expandSystemRefs) {
			expandSystemPropertyRefs();
		}
	}

	public MyProperties( Properties defaults ) {
		this( defaults, false );
	}

	public MyProperties( Properties defaults, boolean expandSystemRefs ) {
		super( defaults );
		loadProperties( this );
		if (expandSystemRefs) {
			expandSystemPropertyRefs();
		}
	}

	/**
	 * Expands system properties in all values of the loaded properties.
	 */
	private void expandSystemPropertyRefs() {
		for( Map.Entry<Object, Object> entry : entrySet() ) {
			// Values that are not Strings throw ClassCastException. Only existing keys are
			// replaced, so the entry set is not structurally changed while iterating.
			setProperty( (String) entry.getKey(), resolveSystemPropertyRefs( (String) entry.getValue() ) );
		}
	}
}
