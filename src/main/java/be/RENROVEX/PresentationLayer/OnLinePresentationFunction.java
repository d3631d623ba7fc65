package be.RENROVEX.PresentationLayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Superclass of all server-based WAAR applications. The subclass must
 * implement the methods {@link #getInitialPresentationName()},
 * {@link #doPresentationLogic()}, {@link #doInitialLogic()}, and
 * {@link #doResumeLogic()}.
 * </p>
 * 
 */
public abstract class OnLinePresentationFunction extends PresentationFunction {

	/**
	 * Set by initialize. Until then both log methods throw NullPointerException.
	 */
	private HttpServlet callingServlet;

	/**
	 * The getters test containsKey, so a key saved with a null value returns null instead of
	 * counting as absent.
	 */
	private HashMap<String, Object> functionUserContext = new HashMap<String, Object>();

	/**
	 * Every path that replaces the presentation also creates a new handler here, including the
	 * fallback path in setPresentation; keep the two together.
	 */
	private HTMLPresentationHandler htmlHandler;				    // Handler for HTML output

	private Presentation presentation;

	/**
	 * Used last-in, first-out through addLast and removeLast. It holds the Presentation objects
	 * themselves, so their values survive a popup.
	 */
	private LinkedList<Presentation> presentationStack = new LinkedList<Presentation>();

	private String queryString;

	private String returnParms;

	private String returnPath;

	private String servletPath;

	private boolean suspended = false;

	/**
	 * Private method to give the application an existing
	 * {@link Presentation} object.
	 */
	private void setPresentation(Presentation presentation) {
		this.presentation = presentation;
		htmlHandler = new HTMLPresentationHandler(this);
	}

	/**
	 * This method is executed if the function ends, and currently
	 * performs no logic.
	 */
	final void endPresentationLogic() {
	}

	/**
	 * Unlike the variant that applies defaults, this one declares MandatoryFieldMissingException.
	 */
	void fillInPresentationValuesIgnoringDefaults(
		HttpServletRequest req
	) throws InvalidAttributeValueException, MandatoryFieldMissingException {
		presentation.setPresentationValuesIgnoringDefaults(
			req, getUserData()
		);
	}

	void fillInPresentationValuesIncludingDefaults(
		HttpServletRequest req
	) throws InvalidAttributeValueException {
		presentation.setPresentationValuesIncludingDefaults(req, getUserData());
	}

	HttpServlet getCallingServlet() {
		return callingServlet;
	}

	/**
	 * Needs a presentation to have been set, since htmlHandler is null before that.
	 */
	String getHTMLOutput() {
		return htmlHandler.createOutputData(getUserLocale());
	}

	String getQueryString() {
		return queryString;
	}

	String getReturnParms() {
		return returnParms;
	}
	String getReturnPath() {
		return returnPath;
	}

	String getServletPath() {
		return servletPath;
	}

	/**
	 * Order matters. The application name comes before servletPath, which is built from it. User
	 * data and the calling servlet come before the presentation is loaded, since filling passes
	 * getUserData() and a failed load calls log, which uses callingServlet.
	 */
	void initialize(
		String applicationName,
		String queryString,
		UserData userData,
		String returnPath,
		String returnParms,
		String functionName,
		HttpServletRequest req,
		HttpServlet servlet
	) {
		setApplicationName(applicationName);
		// For example, application "shop" and servlet path "/Order" give "shop/Order"; a null name
		// becomes "null".
		servletPath = new StringBuilder(String.valueOf(applicationName))
			.append(req.getServletPath())
			.toString();

		this.queryString = queryString;
		setUserData(userData);
		this.returnPath = returnPath;
		this.returnParms = returnParms;
		callingServlet = servlet;
		String presentationName = getInitialPresentationName();
		// A subclass returning null starts on the presentation named after the function.
		if (presentationName == null) presentationName = functionName;
		// Any WaarException from loading, filling or the initial logic becomes the presentation's
		// message instead of escaping. A failure skips the later steps, so doInitialLogic does not
		// run when filling fails. When the load itself failed, the message lands on the
		// PresentationProblem presentation.
		try {
			setPresentation(presentationName);
			fillInPresentationValuesIncludingDefaults(req);
			doInitialLogic();
		} catch (WaarException e) {
			setPresentationMessage(e);
		}
	}

	boolean isSuspended() {
		return suspended;
	}

	/**
	 * Only the exception's message text is shown.
	 */
	final void setPresentationMessage(WaarException e) {
		presentation.setMessage(e.getMessage());
	}

	void suspend() {
		suspended = true;
	}

	/**
	 * The flag is cleared before the resume logic runs, so the function is no longer suspended
	 * even when that logic fails; the failure shows as the presentation's message.
	 */
	void unSuspend() {
		suspended = false;
		try {
			doResumeLogic();
		} catch (WaarException e) {
			setPresentationMessage(e);
		}
	}

	/**
	 * <p>
	 * Method performing the specific logic of the application that must be
	 * executed when requesting actions programmatically (by <em>not</em>
	 * using the {@link Presentation}'s buttons).
	 * </p><p>
	 * Overriding this method is useful when logic depends on pushing a
	 * button, because requesting the actions without using the
	 * {@link Presentation}'s buttons will be done internally, at processing
	 * time, whereas requesting the actions by using a
	 * {@link Presentation}'s button will actually have the user send his
	 * choice to the client, after which the client will send it back to the
	 * server as a new browser request, which will trigger a call to
	 * {@link #doActionLogic(String)}.
	 * </p><p>
	 * The default behaviour of this method is to raise an exception. To
	 * test whether this default behaviour is triggered, use the
	 * {@link ActionUnknownException} in a <code>catch</code> clause.
	 * </p>
	 *
	 * @param action the <code>String</code> denoting the action to
	 * be executed, as listed in the <code>*.pres</code> file specifying
	 * the <code>Presentation</code>.
	 */
	public void doActionLogic(
		String action
	) throws WaarException {
		throw new ActionUnknownException(
			action, getUserLocale()
		);
	}

	/**
	 * <p>
	 * Method used to &quot;wind down&quot; an application when either
	 * the Cancel button is pushed, or the
	 * {@link javax.servlet.http.HttpSession HttpSession} has expired.
	 * </p><p>
	 * The action taken by the default method is to perform nothing.
	 * </p><p>
	 * <b>IMPORTANT!</b> : this method may be called from within other
	 * methods in the architecture, so take care of possible errors !
	 * Exceptions are allowed.
	 * </p>
	 */
	public void doCancel() {
	}

	/**
	 * <p>
	 * The method to program the application's initial logic.
	 * </p>
	 * <p>
	 * The {@link #doPresentationLogic()} method is executed immediately after
	 * initialization, so all doPresentationLogic can be performed
	 * here. However, the value of {@link #doInitialLogic()} is that,
	 * <em>if</em> an application is set to reuse the same instance,
	 * it will hook into the {@link #unSuspend()} logic, and there
	 * only the {@link #doPresentationLogic()} method will be called.
	 * </p>
	 */
	public abstract void doInitialLogic() throws WaarException;

	/**
	 * <p>
	 * The method to program the application's logic when pushing the
	 * <code>Submit</code> or hyperlink buttons.
	 * </p><p>
	 * If the application completes, it should set the
	 * <em>next</em> {@link Presentation} only, and leave the architecture
	 * to continue processing.
	 * </p>
	 * <p>
	 * If, and only if, another (inner) function is to be called
	 * should <em>both</em> a Presentation be set <em>and</em> the inner function
	 * requested.
	 * </p><p>
	 * If an inner function has been requested, the {@link #unSuspend()}
	 * logic should determine whether to only call {@link #doPresentationLogic()}
	 * or {@link #doInitialLogic()} depending on whether the instance
	 * has been reused or re-created.
	 * </p>
	 * <p>
	 * Developers should realize that, at the point in time when the
	 * method is executed, all <em>required</em> fields have been checked,
	 * <em>if</em> the <code>Presentation</code> specifies initial
	 * definitions for its variables, they have been executed,
	 * and all (checked) variables have assigned values. They can be
	 * retrieved by using the <code>getPresentationValue(String)</code>
	 * method.
	 * </p>
	 * @see #doCancel
	 */
	public abstract void doPresentationLogic() throws WaarException;

	/**
	 * <p>
	 * The method to program the application's logic when the
	 * application is resumed.
	 * </p>
	 * <p>
	 * Developers should realize that, at the point in time when the
	 * method is executed, all <em>required</em> fields have been checked,
	 * <em>if</em> the <code>Presentation</code> specifies initial
	 * definitions for its variables, they have been executed,
	 * and all (checked) variables have assigned values. They can be
	 * retrieved by using the <code>getPresentationValue(String)</code>
	 * method.
	 * </p><p>
	 * It is recommended to design the logic in this method as a complement
	 * to what would be done in the constructor with respect to the
	 * application's
	 * variables. Not recommended is to just call {@link #doPresentationLogic()}
	 * from {@link #doResumeLogic()} because doing so would exactly duplicate
	 * logic that has been done before, which would make no sense, and also
	 * from {@link #doInitialLogic()} because doing so would execute the same
	 * logic twice if the instance was freshly created.
	 * </p>
	 */
	public abstract void doResumeLogic() throws WaarException;

	/**
	 * <p>
	 * Method to have an application save data from one request to another
	 * automatically, erased each time when performing a unique function.
	 * </p><p>
	 * These data will be saved to (and are retrieved from) the context
	 * stored automatically by the application to facilitate communication
	 * between applications. The set of these variables should be declared
	 * as <code>Parm</code>s taken as input parameters in the function.
	 * </p><p>
	 * This method throws an exception if the variable that is requested
	 * is not present in the application's function context.
	 * </p>
	 */
	public final Object getFromFunctionContextMandatory(
		String key
	) throws FunctionContextDoesNotHoldThisPropertyException {
		// containsKey, not a null test, separates a key saved as null from an absent key.
		if (functionUserContext.containsKey(key)) {
			return functionUserContext.get(key);
		} else {
			throw new FunctionContextDoesNotHoldThisPropertyException(
				key, getUserLocale()
			);
		}
	}

	/**
	 * <p>
	 * Method to have an application save data from one request to another
	 * automatically, erased each time when performing a unique function,
	 * and throwing an exception if the attribute is not present.
	 * </p><p>
	 * These data will be saved to the context
	 * stored automatically by the application to facilitate communication
	 * between applications. The set of these variables should be declared
	 * as <code>Parm</code>s taken as input parameters or return parameters
	 * in the function.
	 * </p><p>
	 * Unlike {@link #getFromFunctionContextMandatory(String)
	 * getFromFunctionContextMandatory}, this method throws a
	 * {@link NotFoundException} when the variable that is requested is not
	 * present in the application's function context.
	 * </p>
	 */
	public final Object getFromFunctionContext(
		String key
	) throws NotFoundException {
		// Thrown without a message or key, unlike the mandatory variant's localized exception.
		if (functionUserContext.containsKey(key)) {
			return functionUserContext.get(key);
		} else {
			throw new NotFoundException();
		}
	}

	/**
	 * <p>
	 * Method to save data between the current and any subsequent functions
	 * during the user's session. Typically useful if an application asks
	 * a user for information that might not be present in the database and
	 * which should always be displayed as initial suggestion.
	 * </p><p>
	 * This method returns the <code>null</code> value if the requested
	 * object is not yet present in the user's session context.
	 * </p><p>
	 * These data will be saved to the user's context, and removed
	 * automatically when the user's session expires. If the data should be
	 * saved only for this and the callback function, use the method
	 * {@link #saveInFunctionContext saveInFunctionContext} instead.
	 * </p><p>
	 * The set of these variables should not be declared
	 * as Parms in the function.
	 * </p>
	 */
	public final Object getFromSessionContext(
		String key
	) {
		// Stored in the user data, so the value outlives this function and its function context.
		return getUserData().getFromSessionContext(key);
	}

	/**
	 * Method that must be implemented by subclasses to define the initial
	 * <code>Presentation</code> to be displayed to the user when the
	 * function is called for the first time, i.e. at instantiation time.
	 */
	public abstract String getInitialPresentationName();

	/**
	 * After a failed setPresentation this is the PresentationProblem presentation.
	 */
	public final Presentation getPresentation() {
		return presentation;
	}

	/**
	 * Returns the description of this function in the given language (a
	 * language code such as "EN").
	 */
	public abstract String getPresentationFunctionDescription(String language);

	/**
	 * <p>
	 * Method to retrieve the current value of a <code>Presentation</code>'s
	 * variable during processing.
	 * </p>
	 *
	 * @param attributeName the name of the variable, according to its Parm
	 * specs, of course.
	 * @return the value, or <code>null</code> if none has been set.
	 */
	public final WaarValue getPresentationValue(
		String attributeName
	) {
		return presentation
			.getPresentationValues()
			.get(attributeName);
	}

	/**
	 * Default method to specify that the function's getting called
	 * is regarded as a positive exit. Override as necessary.
	 */
	public boolean leaveFunctionOnExit() {
		return true;
	}

	/**
	 * Method to log messages to the log file of the presentation server.
	 * @param message the <code>String</code> containing the message.
	 */
	public final void log(
		String message
	) {
		// Goes to the log of the servlet that called initialize.
		callingServlet.log(message);
	}

	/**
	 * Method to log messages to the log file of the presentation server.
	 * @param error the <code>Throwable</code> containing the message.
	 */
	public final void log(
		Throwable error
	) {
		// The throwable is passed along with its message, which may be null.
		callingServlet.log(error.getMessage(), error);
	}

	/**
	 * <p>
	 * Method to pop off the top element in the stack of the application's
	 * {@link Presentation}s.
	 * </p>
	 * @exception NoStackedPresentationException when popping off
	 * an empty stack.
	 */
	public final void popoffPresentation(
	) throws NoStackedPresentationException {
		// Checked first because removeLast on an empty LinkedList throws NoSuchElementException;
		// here the caller gets a localized exception instead.
		if (presentationStack.size() > 0) {
			Presentation revertToPresentation = presentationStack.removeLast();	// Retrieve last stacked presentation
			// Restores the same object, with the values it held before the popup; only the HTML
			// handler is new.
			setPresentation(revertToPresentation);
		} else {
			throw new NoStackedPresentationException(getUserLocale());
		}
	}

	/**
	 * <p>
	 * Method to activate a new {@link Presentation} for an application.
	 * The previous presentation will be stored on a LIFO Stack from which
	 * {@link #popoffPresentation()} can fetch it.
	 * </p>
	 * <p>
	 * This method and corresponding pop-off method are used to support logic
	 * in the following cases : what happens when a value must be retrieved
	 * from the database to support a certain field of a current
	 * {@link Presentation} ? For example, a label may have to be filled in,
	 * corresponding to a key value. Although browse buttons or lookup
	 * buttons can be used, some may prefer not to do lookups by pushing a
	 * key field and hitting the enter button, showing an intermediate
	 * screen, and pushing a button again.
	 * </p><p>
	 * This method and corresponding pop-off method also provide a
	 * framework for passing values back to lower-level Presentations,
	 * to support the &quot;paging&quot; technique used by WAAR for
	 * lists.
	 * </p>
	 * @exception PresentationNotSetException if the
	 * <code>Presentation</code> could not be set to the requested
	 * <code>Presentation</code>.
	 */
	public final void popupPresentation(
		String presentationName
	) throws PresentationNotSetException {
		// The current presentation is pushed before the new one loads. If loading fails, the stack
		// still holds it while PresentationProblem is shown, so popoffPresentation returns to it.
		presentationStack.addLast(presentation);	// Make the Presentation object be pushed onto the Stack
		setPresentation(presentationName);
	}

	/**
	 * <p>
	 * Method to have an application save data from one request to another
	 * that are erased each time when performing a unique function.
	 * </p><p>
	 * These data will be saved to the context
	 * stored automatically by the application to facilitate communication
	 * between applications. The set of these variables should be declared
	 * as <code>Parm</code>s taken as input parameters or return parameters
	 * in the function.
	 * </p>
	 */
	public final void saveInFunctionContext(
		String key, Object property
	) {
		functionUserContext.put(key, property);
	}

	/**
	 * <p>
	 * Method to save data between the current and any subsequent functions
	 * during the user's session. Typically useful if an application asks
	 * a user for information that might not be present in the database and
	 * which should always be displayed as initial suggestion.
	 * </p><p>
	 * These data will be saved to the user's context, and removed
	 * automatically when the user's session expires. If the data should be
	 * saved only for this and the callback function, use the method
	 * {@link #saveInFunctionContext saveInFunctionContext} instead.
	 * </p><p>
	 * The set of these variables should not be declared
	 * as Parms in the function.
	 * </p>
	 */
	public final void saveInSessionContext(
		String key, Object property
	) {
		getUserData().saveInSessionContext(key, property);
	}

	/**
	 * <p>
	 * Method to activate a new {@link Presentation} for an application.
	 * If the requested <code>Presentation</code> cannot be set, the
	 * architecture's <code>PresentationProblem</code> presentation is set
	 * instead and an exception is thrown.
	 * </p>
	 * @exception PresentationNotSetException if the
	 * <code>Presentation</code> could not be set to the requested
	 * <code>Presentation</code>.
	 * @param presentationName the name of the <code>Presentation</code> to set.
	 */
	public final void setPresentation(
		String presentationName
	) throws PresentationNotSetException {

		// Read once, so both attempts and the exception use the same locale.
		Locale locale = getUserLocale();
		try {
			// Nothing is assigned when construction throws; the catch below decides what replaces
			// the presentation.
			presentation = new Presentation(getClass(), presentationName, locale);
		} catch (WaarException e) {
			log(e);
			try {
				// Loaded for this class rather than the application's class, so the same problem
				// page serves every function. If even this fails, the RuntimeException keeps the
				// first error as its cause and both messages in its text.
				presentation = new Presentation(
					OnLinePresentationFunction.class, "PresentationProblem", locale
				);
			} catch (WaarException e1) {
				// RARE PROBLEM :
				// First exception is so serious that we should pass it on
				// after dealing with second exception, and throw a runtime
				// exception that shouldn't be taken care of.
				throw new RuntimeException(
					new StringBuilder(
						"Neither the application's requested presentation, nor ")
						.append("the architecture's presentation reporting this ")
						.append("problem, could be set.  Problem with application's ")
						.append("presentation was : ")
						.append(e.getMessage())
						.append(".  Problem with architecture's presentation was : ")
						.append(e1.getMessage())
						.toString(),
					e
				);
			}
			// The handler is rebuilt for the fallback page before throwing, so callers that catch
			// the exception can still render it.
			htmlHandler = new HTMLPresentationHandler(this);
			// Thrown although a presentation is now set; catching this means the problem page is
			// current.
			throw new PresentationNotSetException(
				presentationName, getApplicationName(), e.getMessage(), locale
			);
		}
		// Rebuilt after every successful load, since the presentation object is new.
		htmlHandler = new HTMLPresentationHandler(this);
	}

	/**
	 * <p>
	 * Method to assign localized message text to the message area
	 * of the <code>Presentation</code> object.
	 * </p>
	 */
	public final void setPresentationMessage(
		String message
	) {
		// The text is shown as given; no localization happens here.
		presentation.setMessage(message);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, boolean value
	) throws WaarException {
		// Conversion is left to the field's type. Logical accepts a boolean, while Name and
		// NumberedEnumerationType throw UnsupportedOperationException, which is unchecked.
		setPresentationValue(
			attributeName,
			getPresentation()
				.getPresentationField(attributeName, getUserLocale())
				.getType()
				.getWaarValue(value, getUserLocale())
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, char value
	) throws WaarException {
		// Goes through encode like any typed text, so the field's type parses it.
		setPresentationValue(
			attributeName, Character.toString(value)
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, double value
	) throws WaarException {
		// Double.toString gives forms like "1.5", and "1.0E7" for ten million; the field's encode
		// has to accept that form.
		setPresentationValue(
			attributeName, Double.toString(value)
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, float value
	) throws WaarException {
		// Float.toString is used, for example 0.1f gives "0.1", and large values use the E form as
		// for double.
		setPresentationValue(
			attributeName, Float.toString(value)
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, int value
	) throws WaarException {
		// For a NumberedEnumerationType this is the 1-based label number. Name stores the decimal
		// text, and Logical throws UnsupportedOperationException.
		setPresentationValue(
			attributeName,
			getPresentation()
				.getPresentationField(attributeName, getUserLocale())
				.getType()
				.getWaarValue(value, getUserLocale())
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, long value
	) throws WaarException {
		// Same mapping as for int. NumberedEnumerationType checks the range before narrowing to
		// int.
		setPresentationValue(
			attributeName,
			getPresentation()
				.getPresentationField(attributeName, getUserLocale())
				.getType()
				.getWaarValue(value, getUserLocale())
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName, String value
	) throws WaarException {
		// encode validates the text, so its result is stored without a further
		// checkValidWaarValue.
		presentation.getPresentationValues().put(
			attributeName,
			presentation
				.getPresentationField(attributeName, getUserLocale())
				.getType()
				.encode(value, getUserData(), getUserLocale())
		);
	}

	/**
	 * <p>
	 * Method to assign a value to a field value that is to be displayed in a
	 * <code>Presentation</code>.
	 * </p><p>
	 * This method immediately checks the value's validity according to the
	 * <code>Presentation</code>'s rules.
	 * </p>
	 * @param attributeName the name of the variable defined in the .pres
	 * <code>Presentation</code> specification file.
	 * @param value the value to be assigned to the attribute
	 */
	public final void setPresentationValue(
		String attributeName,
		WaarValue value
	) throws WaarException {
		// The value returned by the check is stored, not the argument.
		WaarValue checkedValue = presentation
			.getPresentationField(attributeName, getUserLocale())
			.checkValidWaarValue(
				value,
				getUserData()
			);
		presentation.getPresentationValues()
			.put(attributeName, checkedValue);
	}
}
