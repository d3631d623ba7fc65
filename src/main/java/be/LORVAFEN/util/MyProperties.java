/*
 * An abstract Properties that loads itself on construction from a resource found through
 * MyResource by the concrete subclass's runtime class and the type "properties". It can then
 * replace ${name} references in every value with system properties. A missing resource or an
 * IOException is logged rather than thrown, so construction goes on. Static helpers read a
 * property that must or may be present, and the final instance methods apply them to this object.
 */
package be.LORVAFEN.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MyProperties extends Properties
{
    private static final String RESOURCETYPE = "properties";

    private static final long serialVersionUID = 4230868963188380737L;

    public static final String SUFFIX = "." + RESOURCETYPE;
    
    private static void loadProperties(Properties properties)
    {
        // getClass gives the concrete subclass, so each subclass finds its own resource; since
        // this runs inside the constructor, before subclass field initializers, any override that
        // load reaches sees a half-built subclass.
        Class resourceClass = properties.getClass();
        String baseName = getPropertiesBaseName(resourceClass);

        try
        {
            try
            (
                InputStream propsInputStream = MyResource.getResourceInputStream(resourceClass, baseName)
            )
            {
                properties.load(propsInputStream);
            }
            catch (IOException ex)
            {
                Logger.getLogger(properties.getClass().getName()).log(Level.SEVERE,
                         MyMessageFormat.format("IO Exception loading properties for {0}", new String[] { baseName }), ex);
            }
        }
        catch (NotFoundException notFoundException)
        {
            // NotFoundException is caught outside the inner try and only logged at INFO, leaving
            // the table without loaded entries.
            Logger.getLogger(properties.getClass().getName()).info(
                    MyMessageFormat.format("No resource found to load {0} from.  Assuming defaults as documented.", new String[] { properties.getClass().getName() }));
        }
    }

    public static String getOptionalProperty(Properties properties, String name) throws NotFoundException
    {
        String result = null;

        // containsKey looks only at this table, so a key supplied only by the defaults counts as
        // missing here and in getRequiredProperty.
        if (properties.containsKey(name))
        {
            result = properties.getProperty(name);
        }
        else
        {
            throw new NotFoundException();
        }

        return result;
    }

    public static String getPropertiesBaseName(Class resourceClass)
    {
        return MyResource.getResourceBaseName(resourceClass, RESOURCETYPE);
    }
    
    public static String getRequiredProperty(Properties properties, String name)
    {
        String result = null;

        if (properties.containsKey(name))
        {
            result = properties.getProperty(name);
        }
        else
        {
            throw new IllegalArgumentException("Required property " + name + " missing in " + properties.keySet());
        }

        return result;
    }

    public static String resolveSystemPropertyRefs(String s)
    {
        int positionOfPropertyReferenceBegin;
        int positionOfAfterPropertyReference;

        // Replaces the first ${name} each pass and rescans from the start, so references inside a
        // replacement are resolved too. With user.home set to /h, "a${user.home}/b" becomes
        // "a/h/b". An unset name becomes empty, and a "${" with no later "}" ends the loop.
        do
        {
            positionOfPropertyReferenceBegin =
                s.indexOf("${");

            // Without "${" the begin index is -1, which indexOf treats as 0; the loop still stops
            // on the begin test.
            positionOfAfterPropertyReference =
                s.indexOf('}', positionOfPropertyReferenceBegin);

            if ((positionOfPropertyReferenceBegin >= 0) && (positionOfAfterPropertyReference > positionOfPropertyReferenceBegin))
            {
                s = s.substring(0, positionOfPropertyReferenceBegin) + 
                        System.getProperty(s.substring(positionOfPropertyReferenceBegin + 2, positionOfAfterPropertyReference), "") +
                            s.substring(positionOfAfterPropertyReference + 1);
            }
        }
        while ((positionOfPropertyReferenceBegin >= 0) && (positionOfAfterPropertyReference > positionOfPropertyReferenceBegin));

        return s;
    }

    public MyProperties()
    {
        this(false);
    }
    
    public MyProperties(boolean resolvePropertyRefs)
    {
        loadProperties(this);
        
        if (resolvePropertyRefs)
        { 
            resolveAllPropertyRefs();
        }
    }

    public MyProperties(Properties defaultProperties)
    {
        this(defaultProperties, false);
    }
    
    public MyProperties(Properties defaultProperties, boolean resolvePropertyRefs)
    {
        super(defaultProperties);
        
        loadProperties(this);
        
        if (resolvePropertyRefs)
        { 
            resolveAllPropertyRefs();
        }
    }
    
    /**
     * Passing an instance of the marker type MyProperties$SKIPAUTOLOAD selects this constructor, which skips loading.
     */
    public MyProperties(MyProperties$SKIPAUTOLOAD ignoredForSignatureOnly)
    {
        // rejects a null marker
        ignoredForSignatureOnly.getClass();
    }
    
    private void resolveAllPropertyRefs()
    {
        // setProperty only replaces values of keys already present, so updating during this
        // iteration adds no entries. Non-String keys or values throw ClassCastException, and
        // defaults are not resolved.
        Set<Map.Entry<Object, Object>> entrySet = this.entrySet();

        for (Map.Entry<Object, Object> entry : entrySet)
        {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();

            setProperty(key, resolveSystemPropertyRefs(value));
        }
    }

    public final String getOptionalProperty(String name) throws NotFoundException
    {
        return getOptionalProperty(this, name);
    }

    public final String getRequiredProperty(String name)
    {
        return getRequiredProperty(this, name);
    }
}
