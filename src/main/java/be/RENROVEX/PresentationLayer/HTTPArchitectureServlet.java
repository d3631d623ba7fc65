/*
 * Handles every HTTP request for the application's presentation functions. Each request names a
 * session with the USERSESSIONID and USERSESSIONTOKEN parameters; without them a new session is
 * made. If the session has no user data, the request is redirected to Logon. Each session keeps a
 * stack of functions with the current one on top: a request with no Action starts a new function
 * or resumes a suspended one, and a request with an Action is dispatched to the top function. A
 * finished function is popped and the browser is redirected to its caller. When no function is
 * left, the session is dropped and the browser is sent to the application root.
 */
package be.RENROVEX.PresentationLayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTPArchitectureServlet is the abstract super-class of the application servlets.
 * It will handle all incoming HTTP-requests and call the relevant presentation logic.
 */
public abstract class HTTPArchitectureServlet extends HttpServlet implements Servlet {
	private static final long serialVersionUID = -7925812282659471814L;
	/**
	 * Set in init and used by process to create new user sessions, so init must run before any
	 * request is served.
	 */
	private Architecture architecture;
	
	/**
	 * Process the 'Action' that was returned from the presentation.
	 */
	private OnLinePresentationFunction processAction(HttpServletRequest req, HttpServletResponse resp, UserSession userSession, String action) throws ServletException {
		// Every action acts on the function at the top of the session stack; the value returned is
		// the function whose page process writes, or null when the session should end.
		PresentationFunctionStack functionStack=userSession.getFunctionStack();
		OnLinePresentationFunction userFunction=(OnLinePresentationFunction)functionStack.getLast();
		try {
			// Action names are compared ignoring case, so "ok" and "OK" both take this branch.
			if (action.equalsIgnoreCase("OK")) { //$NON-NLS-1$
				userFunction.fillInPresentationValuesIgnoringDefaults(req);
				userFunction.setPresentationMessage(""); //$NON-NLS-1$
				userFunction.doPresentationLogic();
				userFunction.endPresentationLogic();
				// Only after the presentation logic has run is the function asked whether it is
				// finished; if it is, control goes back to its caller.
				if (userFunction.leaveFunctionOnExit()) {
					userFunction=processReturn(req, resp, userSession, functionStack);
				}
			}
			else if (action.equalsIgnoreCase("Cancel")) { //$NON-NLS-1$
				// Cancel always leaves the function, whatever its logic returns.
				userFunction.doCancel();
				userFunction=processReturn(req, resp, userSession, functionStack);
			}
			else if (action.equalsIgnoreCase("Help")) { //$NON-NLS-1$
				// Help stays in the same function and switches to the presentation named with a
				// "Help" suffix, for example OrdersHelp for Orders.
				userFunction.setPresentation(new StringBuilder(String.valueOf(userFunction.getPresentation().getName())).append("Help").toString()); //$NON-NLS-1$
			}
			else if (action.equalsIgnoreCase("Main")) { //$NON-NLS-1$
				// Empties the whole stack; the last function removed is the bottom one, and it is
				// pushed back, unsuspended, as the only entry.
				while (functionStack.size()>0) {
					userFunction.doCancel();
					userFunction=(OnLinePresentationFunction)functionStack.removeLast();
				}
				if (userFunction.isSuspended()) {
					userFunction.unSuspend();
				}
				functionStack.addLast(userFunction);
			}
			else if (action.equalsIgnoreCase("Logoff")) { //$NON-NLS-1$
				// Cancels and pops until the stack is empty and userFunction is null, which makes
				// process drop the session.
				do {
					userFunction.doCancel();
					if (functionStack.size()>0) {
						userFunction=(OnLinePresentationFunction)functionStack.removeLast();
					}
					else {userFunction=null;}
				} while (userFunction!=null);
			}
			else {
				// Any other action name is passed to the function itself.
				userFunction.doActionLogic(action);
			}
		}
		catch (WaarException e1) {
			// A business error keeps the current function and shows the exception as its message
			// on the page it writes again.
			log(e1.getMessage(),e1);
			userFunction.setPresentationMessage(e1);
		}
		return userFunction;
	}

	/**
	 * Process initialization or resume.
	 */
	private OnLinePresentationFunction processInitOrResume(HttpServletRequest req, String applicationName, String functionName, UserSession userSession, UserData userData) throws ServletException {
		// When the top function is suspended, it is resumed and no new function is made. Otherwise
		// a new function is created and pushed above the current one.
		PresentationFunctionStack functionStack=userSession.getFunctionStack();
		OnLinePresentationFunction userFunction=null;
		String returnPath="";
		String returnParms="";
		if (functionStack.size()>0) {
			userFunction=(OnLinePresentationFunction)functionStack.getLast();
			// A suspended top means a called function has returned to it, so resuming it takes the
			// place of starting the requested function.
			if (userFunction.isSuspended()) {
				userFunction.unSuspend();
				return userFunction;
			}
			// The current function's path and query become the new function's return target, used
			// later by processReturn.
			returnPath=userFunction.getServletPath();
			returnParms=userFunction.getQueryString();
		}
		String prefix=this.getClass().getPackage().getName();
		// For a request to /Orders.wfn from a servlet in package p, the loaded class is p.Orders.
		String userFunctionName=new StringBuilder(prefix).append(".").append(functionName).toString(); //$NON-NLS-1$
		OnLinePresentationFunction newUserFunction;
		try {
			newUserFunction=(OnLinePresentationFunction)this.getClass().getClassLoader().loadClass(userFunctionName).newInstance();
		} catch (InstantiationException e) {
			log(e.getMessage(),e);
			// Any failure to load or create the class ends both the HTTP session and the user
			// session before the request fails.
			req.getSession().invalidate();
			Architecture.dropUserSession(userSession.getSessionID());
			throw new ServletException(e);
		} catch (IllegalAccessException e) {
			log(e.getMessage(),e);
			req.getSession().invalidate();
			Architecture.dropUserSession(userSession.getSessionID());
			throw new ServletException(e);
		} catch (ClassNotFoundException e) {
			log(e.getMessage(),e);
			req.getSession().invalidate();
			Architecture.dropUserSession(userSession.getSessionID());
			throw new ServletException(e);
		}
		newUserFunction.initialize(applicationName, req.getQueryString(), userData, returnPath,returnParms, functionName,req,this);
		if (userFunction!=null) {
			// The caller is suspended only after the new function has been initialized.
			userFunction.suspend();
		}
		String functionStartupMode=req.getParameter("FUNCTIONSTARTUPMODE"); //$NON-NLS-1$
		if (functionStartupMode!=null) {
			if (functionStartupMode.equalsIgnoreCase("XFER")) { //$NON-NLS-1$
				// The new function still keeps the removed function's path as its return target,
				// taken from it before removal.
				if (functionStack.size()>0) {
					// A transfer replaces the current function instead of stacking on top of it.
					functionStack.removeLast();
				}
			}
		}
		functionStack.addLast(newUserFunction);
		return newUserFunction;
	}
	
	/**
	 * Process the return from a called presentation.
	 */
	private OnLinePresentationFunction processReturn(HttpServletRequest req, HttpServletResponse resp, UserSession userSession, PresentationFunctionStack functionStack) throws ServletException{
		OnLinePresentationFunction returnToUserFunction;
		// The finished function is always popped. If nothing is below it, null is returned and
		// process ends the session.
		OnLinePresentationFunction abandonedUserFunction=(OnLinePresentationFunction)functionStack.removeLast();
		if (functionStack.size()==0) {
			returnToUserFunction=null;
		}
		else {				
			returnToUserFunction=(OnLinePresentationFunction)functionStack.getLast();
			// Lets the caller find out which function class it is returning from.
			returnToUserFunction.saveInFunctionContext("__WRETURNFROM",abandonedUserFunction.getClass().getSimpleName());
			String returnPath=abandonedUserFunction.getReturnPath();
			String returnParms=abandonedUserFunction.getReturnParms();
			// The session id and token are added when missing so the redirected request passes the
			// checks in process. For example, "a=1" becomes
			// "a=1&USERSESSIONID=42&USERSESSIONTOKEN=7", and an empty string gets no leading "&".
			if (returnParms.indexOf("USERSESSIONID=")<0) { //$NON-NLS-1$
				if (returnParms.length()>0) {
					returnParms=new StringBuilder(returnParms).append("&USERSESSIONID=").append(userSession.getSessionID()).append("&USERSESSIONTOKEN=").append(userSession.getSessionVerificationToken()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					returnParms=new StringBuilder("USERSESSIONID=").append(userSession.getSessionID()).append("&USERSESSIONTOKEN=").append(userSession.getSessionVerificationToken()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// When the redirected request reaches this servlet without an Action,
			// processInitOrResume finds the caller suspended at the top and resumes it.
			String encodedRedirectURL=resp.encodeRedirectURL(new StringBuilder("/").append(returnPath).append("?").append(returnParms).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				resp.sendRedirect(encodedRedirectURL);
			} catch (IOException e2) {
				log(e2.getMessage(),e2);
				req.getSession().invalidate();
				Architecture.dropUserSession(userSession.getSessionID());
				throw new ServletException(e2.getMessage());
			}
		}
		return returnToUserFunction;
	}
	
	/**
	 * Process HTTP Get.
	 */
	@Override
	public final void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
		// GET and POST are handled the same way.
		process(req,resp);
	}
	
	/**
	 * Process HTTP Post.
	 */
	@Override
	public final void doPost(HttpServletRequest req, HttpServletResponse resp)throws ServletException {
		process(req,resp);
	}

	/**
	 * Returns the class name and the string form of this servlet.
	 */
	@Override
	public final String getServletInfo() {
		return new StringBuilder(this.getClass().getName()).append(" - ").append(this.toString()).toString(); //$NON-NLS-1$
	}
	
	/**
	 *  Initialize architecture and resources.
	 */
	@Override
	public final void init() throws ServletException {
		super.init();
		architecture=Architecture.getInstance();
	}
	
	/**	
	 * Process incoming HTTP-request.
	 */
	private void process(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
		// The request encoding is set only when the client sent none. It must be set before any
		// parameter is read, or it has no effect on those parameters.
		resp.setContentType("text/html;charset=UTF-8"); //$NON-NLS-1$
		resp.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		if (req.getCharacterEncoding()==null) {
			try {
				req.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace(System.err);
			}
		}
		// For context path /shop and servlet path /Orders.wfn, the application name is shop and
		// the function name is Orders.
		String applicationName=req.getContextPath().substring(1);
		String functionName=req.getServletPath().substring(1);
		if (functionName.endsWith(".wfn")) { //$NON-NLS-1$
			functionName=functionName.substring(0,functionName.length()-4);
		}
		UserSession userSession;		
		String userSessionIDText=req.getParameter("USERSESSIONID"); //$NON-NLS-1$
		String sessionToken=req.getParameter("USERSESSIONTOKEN"); //$NON-NLS-1$
		// A request without a session id always starts a fresh user session; a later request must
		// send back both the id and the matching token.
		if (userSessionIDText==null) {
			userSession=architecture.newUserSession();
		}
		else {
			long userSessionID=Long.parseLong(userSessionIDText);
			userSession=Architecture.getUserSession(userSessionID);
			if (userSession==null) {
				log(new StringBuilder("User Session no longer active : ").append(req.getRequestURL()).toString()); //$NON-NLS-1$
				req.getSession().invalidate();
				throw new ServletException("User Session no longer active."); //$NON-NLS-1$
			}
			// A token that does not match also drops the user session itself, not just the HTTP
			// session.
			if (Long.parseLong(sessionToken)!=userSession.getSessionVerificationToken()) {
				log(new StringBuilder("Session token verification failed : ").append(req.getRequestURL()).toString()); //$NON-NLS-1$
				req.getSession().invalidate();
				Architecture.dropUserSession(userSession.getSessionID());
				throw new ServletException("Session token verification failed."); //$NON-NLS-1$
			}
		}
		try {
			UserData userData=userSession.getUserdata();
			if (userData==null) {
				// The full request URL is passed as return, together with the session id, so Logon
				// can bind the user to this session.
				String encodedRedirectURL=resp.encodeRedirectURL(new StringBuilder("/").append(applicationName).append("/Logon?USERSESSIONID=").append(userSession.getSessionID()).append("&return=").append(req.getRequestURL()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				resp.sendRedirect(encodedRedirectURL);
			}
			else {
				OnLinePresentationFunction userFunction=null;
				String action=req.getParameter("Action"); //$NON-NLS-1$
				if (action==null) {
					userFunction=processInitOrResume(req, applicationName, functionName, userSession, userData);
				}
				else {
					userFunction=processAction(req, resp, userSession, action);
				}
				if (userFunction!=null) {
					resp.getWriter().write(userFunction.getHTMLOutput());
				}
				else {
					Architecture.dropUserSession(userSession.getSessionID());
					String encodedRedirectURL=resp.encodeRedirectURL(new StringBuilder("/").append(applicationName).toString()); //$NON-NLS-1$
					resp.sendRedirect(encodedRedirectURL);
				}
			}
			
		} catch (IOException e) {
			// I/O and runtime failures end both sessions and are rethrown as ServletException.
			log(e.getMessage(),e);
			req.getSession().invalidate();
			Architecture.dropUserSession(userSession.getSessionID());
			throw new ServletException(e);
		} catch (RuntimeException e) {
			log(e.getMessage(),e);
			req.getSession().invalidate();
			Architecture.dropUserSession(userSession.getSessionID());
			throw new ServletException(e);
		}
	}
}
