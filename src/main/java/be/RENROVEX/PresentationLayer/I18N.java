package be.RENROVEX.PresentationLayer;

import be.LORVAFEN.util.MyProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This class provides the localized texts of the architecture: "I18N.properties" holds the texts
 * of the default language, and "I18N_<language>.properties" may hold those of another language.
 */
final class I18N extends MyProperties {
	private static final long serialVersionUID = 3361797914328211872L;
	/**
	 * Created eagerly when the class loads; the texts of every language default to this one.
	 */
	private static I18N instance = new I18N();
	/**
	 * One Properties per language code, built lazily; the lock on this map covers both lookup and
	 * insert.
	 */
	private static final HashMap<String, Properties> languageTexts = new HashMap<String, Properties>();

	/**
	 * @return the texts of the locale's language, falling back to the default texts.
	 */
	private static Properties getTexts(Locale locale) {
		String language = locale.getLanguage();
		synchronized (languageTexts) {
			Properties texts = languageTexts.get(language);
			if (texts == null) {
				// The default texts back this object, so any key the language file lacks falls
				// back to them.
				texts = new Properties(instance);
				InputStream is = I18N.class.getResourceAsStream("I18N_" + language + SUFFIX); //$NON-NLS-1$
				if (is != null) {
					try {
						try {
							texts.load(new InputStreamReader(is, StandardCharsets.UTF_8));
						} finally {
							is.close();
						}
					} catch (IOException e) {
						Logger.getLogger(I18N.class.getName()).warning(e.toString());
					}
				}
				// The entry is cached even when no language file exists, so each language is
				// looked up only once.
				languageTexts.put(language, texts);
			}
			return texts;
		}
	}

	/**
	 * Retrieve the localized message specified by the given key.<br/>
	 * If no message is found, the "Messages.NotFound" message followed by
	 * the key is returned.
	 */
	static String getString(Locale locale, String key) {
		String message = getTexts(locale).getProperty(key);
		if (message == null) {
			// Without this guard a missing "Messages.NotFound" key would make getString call
			// itself without end.
			if (key.equals("Messages.NotFound")) { //$NON-NLS-1$
				Logger.getLogger(I18N.class.getName()).severe("Problem with messages ..."); //$NON-NLS-1$
				message = ""; //$NON-NLS-1$
			} else {
				message = getString(locale, "Messages.NotFound") + key; //$NON-NLS-1$
			}
		}
		return message;
	}

	private I18N() {
		super();
	}
}
