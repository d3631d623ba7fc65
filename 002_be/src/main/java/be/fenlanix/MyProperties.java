/*
 * Fills a Properties subclass at construction from a resource named after its concrete class,
 * found on the class path or else as a file in the working or home directory. Every constructor
 * except the SKIPAUTOLOAD one calls load, then may replace each ${name} in the values with the
 * system property name. Because loading runs inside this constructor, put overrides in subclasses
 * run before the subclass's own fields are initialized.
 */
package be.fenlanix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MyProperties extends Properties {

	public static class SKIPAUTOLOAD {
		
	};

	private static final String PROPERTIES = "properties";
	public static final String SUFFIX = ".properties";

	private static final long serialVersionUID = 4230868963188380737L;
	
	private static void load(Properties properties) {
		@SuppressWarnings("unchecked")
		final Class<? extends Properties> propertiesClass = (Class<? extends Properties>) properties.getClass();
		// For a class be.fenlanix.AppProperties this yields be.fenlanix.App.properties, which is
		// looked up as /be/fenlanix/App.properties.
		String propertiesResourceName = getPropertiesBaseName(propertiesClass);
		try {
			InputStream propertiesStream = MyResource.getResourceInputStream(propertiesClass, propertiesResourceName);
			try {
				properties.load(propertiesStream);
			} catch (IOException e) {
				Logger.getLogger(properties.getClass().getName()).log(Level.SEVERE,
						MyMessageFormat.format("IO Exception loading properties for {0}", new String[]{propertiesResourceName}), e);
			}
            finally
            {
                try {
					propertiesStream.close();
				} catch (IOException e) {
					Logger.getLogger(properties.getClass().getName()).log(Level.SEVERE,
							MyMessageFormat.format("IO Exception closing properties stream for {0}", new String[]{propertiesResourceName}), e);
				}
            }
		}
		catch (NotFoundException e) {
			// A missing resource is not an error: the object keeps only its defaults, if any.
			Logger.getLogger(properties.getClass().getName()).
				info(MyMessageFormat.format(
						"No resource found to load {0} from.", new String[]{properties.getClass().getName()}));
		}
	}
	
	protected static String getPropertiesBaseName(Class<? extends Properties> propertiesClass) {
		return MyResource.getResourceBaseName(propertiesClass, PROPERTIES);
	}	
	
	public static String resolveSystemPropertyRefs(String propertyValue) {
		String resolvedPropertyValue = propertyValue;
parse:	while (true) {
			final int startIndex = resolvedPropertyValue.indexOf("${");
			final int endIndex = resolvedPropertyValue.indexOf('}', startIndex);
			// Stops when no ${ remains or it has no later closing brace; e.g. "${user.home}/x"
			// becomes the home path plus "/x", and an undefined name becomes empty.
			if (startIndex < 0 || endIndex <= startIndex)
				break parse;
			resolvedPropertyValue = resolvedPropertyValue.substring(0, startIndex)
					+ System.getProperty(resolvedPropertyValue.substring(startIndex + 2, endIndex), "")
					+ resolvedPropertyValue.substring(endIndex + 1);
		}
		return resolvedPropertyValue;
	}
	
	public MyProperties() {
		this(false);
	}
	
	public MyProperties(boolean resolveSystemPropertyReferences) {
		super();
		load(this);
		if (resolveSystemPropertyReferences)
			resolveSystemPropertyRefs();
	}

	public MyProperties(Properties defaults) {
		this(defaults, false);
	}

	public MyProperties(Properties defaults, boolean resolveSystemPropertyReferences) {
		super(defaults);
		load(this);
		if (resolveSystemPropertyReferences)
			resolveSystemPropertyRefs();
	}
	
	public MyProperties(final SKIPAUTOLOAD skipAutoLoad) {
		// A null marker throws NullPointerException here; nothing is loaded, so the table starts
		// empty.
		skipAutoLoad.getClass();
	}

	/**
	 * The casts require every key and value to be a String.
	 */
	private void resolveSystemPropertyRefs() {
		for (Map.Entry<Object, Object> me : this.entrySet())
			setProperty((String) me.getKey(), resolveSystemPropertyRefs((String) me.getValue()));
	}
}
