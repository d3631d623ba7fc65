package be.RENROVEX.PresentationLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The architecture keeps the user sessions, finds the resources of the presentation functions,
 * knows the default and supported languages, and supplies the outer page ("Architecture.html")
 * and the values of its architecture fields.
 */
final class Architecture {

	private static final String ARCHITECTUREHTML = "Architecture.html"; //$NON-NLS-1$
	private static final String DEFAULTLANGUAGE = "EN"; //$NON-NLS-1$

	/**
	 * Initialised before the maps and the static block, so the constructor must not use them.
	 */
	private static Architecture instance = new Architecture();
	private static long lastSessionID = 0;
	private static final Map<String, String> languages = new LinkedHashMap<String, String>();
	/**
	 * Every access synchronizes on this map itself.
	 */
	private static final HashMap<Long, UserSession> userSessions = new HashMap<Long, UserSession>();

	/**
	 * The outer page of every presentation, with the tokens [[BODYHTML]], [[FORMHTML]] and
	 * [[ACTIONSHTML]] and the architecture fields written as [[name]].
	 */
	static String architectureHtml;

	static {
		// Language codes are upper case, as the ".labels.<LANG>" resources are named; the label is
		// the language's own name for itself.
		languages.put(DEFAULTLANGUAGE, new Locale(DEFAULTLANGUAGE).getDisplayLanguage(new Locale(DEFAULTLANGUAGE)));
		try {
			// A missing or unreadable page fails class initialisation, so every later use of
			// Architecture fails too.
			BufferedReader in = getResourceReader(ARCHITECTUREHTML, Architecture.class);
			try {
				StringBuilder html = new StringBuilder(8192);
				String line;
				while ((line = in.readLine()) != null) {
					// readLine strips line ends, so each line gets '\n' back; a page without a
					// final newline gains one.
					html.append(line).append('\n');
				}
				architectureHtml = html.toString();
			} finally {
				in.close();
			}
		} catch (ResourceNotFoundException e) {
			throw new IllegalStateException(ARCHITECTUREHTML + " resource not found."); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Architecture getInstance() {
		return instance;
	}

	private Architecture() {
	}

	/**
	 * Starts a session with a new id, without user data, and keeps it until it is dropped.
	 */
	UserSession newUserSession() {
		synchronized (userSessions) {
			// lastSessionID only changes under this lock, so ids are unique and rise from 1.
			UserSession userSession = new UserSession(++lastSessionID);
			userSessions.put(userSession.getSessionID(), userSession);
			return userSession;
		}
	}

	/**
	 * @return the active session with this id, or null when there is none.
	 */
	static UserSession getUserSession(long userSessionID) {
		synchronized (userSessions) {
			return userSessions.get(userSessionID);
		}
	}

	static void dropUserSession(long userSessionID) {
		synchronized (userSessions) {
			userSessions.remove(userSessionID);
		}
	}

	/**
	 * A resource is looked up relative to the class, i.e. in the class's package.
	 */
	static InputStream getResourceInputStream(String resourceName, Class<?> resourceClass) throws ResourceNotFoundException {
		// A name starting with '/' is looked up from the class path root instead;
		// getResourceAsStream returns null when nothing is found.
		InputStream is = resourceClass.getResourceAsStream(resourceName);
		if (is == null) {
			throw new ResourceNotFoundException();
		}
		return is;
	}

	/**
	 * The resource is read as UTF-8, the character set of the pages.
	 */
	static BufferedReader getResourceReader(String resourceName, Class<?> resourceClass) throws ResourceNotFoundException {
		return new BufferedReader(new InputStreamReader(getResourceInputStream(resourceName, resourceClass), StandardCharsets.UTF_8));
	}

	static GenericStringValue getDefaultLanguage() {
		return new GenericStringValue(DEFAULTLANGUAGE);
	}

	static Locale getDefaultLocale() {
		return new Locale(DEFAULTLANGUAGE);
	}

	/**
	 * @return the supported language codes with their names.
	 */
	static Map<String, String> supportedLanguages() {
		// The map itself is returned, so callers changing it change the supported languages.
		return languages;
	}

	/**
	 * Finds the presentation type named in a ".pres" line: a qualified class name, else a class of
	 * that name in the function's package, else one of the architecture's own types.
	 */
	static PresentationType getAttributeType(String typeName, Class<? extends OnLinePresentationFunction> presentationFunctionClass, Locale locale) throws WaarException {
		// E.g. "Date" tries the function's package first, then this package; a dotted name is
		// tried alone.
		String[] classNames = typeName.indexOf('.') >= 0
				? new String[] {typeName}
				: new String[] {presentationFunctionClass.getPackage().getName() + '.' + typeName, Architecture.class.getPackage().getName() + '.' + typeName};
		NotAPresentationAttributeTypeException notAType = null;
		// The first class that loads and is a PresentationType wins; only the last failure is
		// reported.
		for (String className : classNames) {
			try {
				return newAttributeType(className, presentationFunctionClass);
			} catch (NotAPresentationAttributeTypeException e) {
				notAType = e;
			}
		}
		throw new PresentationDefinitionsIOException(notAType, locale);
	}

	private static PresentationType newAttributeType(String className, Class<?> presentationFunctionClass) throws NotAPresentationAttributeTypeException {
		Object type;
		try {
			// The function's class loader finds types beside the function; a class without an
			// accessible no-argument constructor counts as not a type.
			type = Class.forName(className, true, presentationFunctionClass.getClassLoader()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new NotAPresentationAttributeTypeException(e);
		}
		if (!(type instanceof PresentationType)) {
			throw new NotAPresentationAttributeTypeException();
		}
		return (PresentationType) type;
	}

	/**
	 * @return the value of the architecture field of this name for the function.
	 */
	static String getArchitectureFieldValue(String fieldName, OnLinePresentationFunction userFunction) throws NotAnArchitectureFieldException {
		// An unknown field name throws rather than rendering as empty.
		ArchitectureValueGetter architectureValueGetter = PresentationArchitectureFieldMap.getInstance().get(fieldName);
		if (architectureValueGetter == null) {
			throw new NotAnArchitectureFieldException(fieldName, userFunction.getUserLocale());
		}
		return architectureValueGetter.getValue(userFunction);
	}
}
