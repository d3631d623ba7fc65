package be.RENROVEX.PresentationLayer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The architecture's Logon, which an application maps at /&lt;application&gt;/Logon: {@link HTTPArchitectureServlet}
 * sends it a request whose session has no user, with USERSESSIONID and the "return" URL. A user id and password
 * that match an init parameter "user.&lt;id&gt;" (a {@link UserProperties} text) give the session its
 * {@link UserData}, and the browser is sent back to the return URL with the session id and token.
 * A disabled user is refused; a wrong password is a suspicious logon attempt, and the one past the maximum
 * disables the user.
 */
public class Logon extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Each user's properties, read from its init parameter at its first logon and kept for the life of the
	 * servlet, so that its suspicious logon attempts count from one request to the next.
	 */
	private final HashMap<String, UserProperties> users = new HashMap<String, UserProperties>();

	/**
	 * The form has no action attribute, so it posts back to this servlet's URL and reaches doPost.
	 * The hidden fields carry the session id and return URL across the retry. Each of the three
	 * values is passed through HTMLEntityRefs.toXML before it is written.
	 */
	private static void writePage(HttpServletResponse resp, String userSessionID, String returnURL, String message) throws IOException {
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write("<!DOCTYPE html><HTML><BODY><FORM method=\"post\">"
			+ "<INPUT type=\"hidden\" name=\"USERSESSIONID\" value=\"" + HTMLEntityRefs.toXML(userSessionID) + "\">"
			+ "<INPUT type=\"hidden\" name=\"return\" value=\"" + HTMLEntityRefs.toXML(returnURL) + "\">"
			+ "User <INPUT type=\"text\" name=\"UserID\"> Password <INPUT type=\"password\" name=\"Password\">"
			+ "<P>" + HTMLEntityRefs.toXML(message) + "</P><INPUT type=\"submit\" value=\"Logon\"></FORM></BODY></HTML>");
	}

	/**
	 * Accepts a relative URL with neither scheme nor authority, such as "/app/Main". Also accepts
	 * an http or https URL whose host equals the request's server name, ignoring case. Null or
	 * unparsable text gives false.
	 */
	private static boolean isLocalURL(HttpServletRequest req, String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null) {
				// A scheme-relative URL such as "//other/x" has an authority and is refused.
				return uri.getRawAuthority() == null;
			}
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(req.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		writePage(resp, req.getParameter("USERSESSIONID"), req.getParameter("return"), "");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		// A missing or non-numeric USERSESSIONID throws NumberFormatException here.
		UserSession userSession = Architecture.getUserSession(Long.parseLong(req.getParameter("USERSESSIONID")));
		if (userSession == null) {
			throw new ServletException("User Session no longer active.");
		}
		String userID = req.getParameter("UserID");
		Locale locale = Architecture.getDefaultLocale();
		try {
			UserProperties userProperties;
			// One lock covers lookup, creation and the attempt count. Concurrent requests for the
			// same user then share one entry and every failed attempt is counted.
			synchronized (users) {
				userProperties = users.get(userID);
				if (userProperties == null) {
					String userProperties_tx = getInitParameter("user." + userID);
					if (userProperties_tx == null) {
						throw new UnknownUserIDException(userID, locale);
					}
					userProperties = new UserProperties(userProperties_tx);
					users.put(userID, userProperties);
				}
				// Checked before the password, so once disabled even the right password is
				// refused.
				if (userProperties.isDisabled()) {
					throw new UserIDDisabledException(userID, locale);
				}
				if (!userProperties.getPassword().equals(req.getParameter("Password"))) {
					try {
						// The attempt past the maximum is reported under its own message, naming
						// the user; every earlier attempt gets the invalid-password message.
						userProperties.registerSuspiciousLogonAttempt();
					} catch (MaximumInvalidPasswordsExceededException e) {
						throw new MaximumInvalidPasswordsForUserExceededException(userID, locale);
					}
					throw new InvalidPasswordException(locale);
				}
			}
			// Reached only after the password matched, so a session never gets user data from a
			// failed logon.
			userSession.setUserData(new UserData(userID, "yyyy-MM-dd", "HH:mm:ss", new GenericStringValue(userProperties.getLanguage()), userSession));
		} catch (WaarException e) {
			// A logon error shows the form again with its message and the same hidden fields, so
			// the user can retry.
			writePage(resp, req.getParameter("USERSESSIONID"), req.getParameter("return"), e.getMessage());
			return;
		}
		// Checked only after a successful logon. The session id and token go only to URLs of this
		// server.
		if (!isLocalURL(req, req.getParameter("return"))) {
			throw new ServletException("Invalid return URL.");
		}
		// The target reads the session id and verification token from these query parameters.
		resp.sendRedirect(req.getParameter("return") + "?USERSESSIONID=" + userSession.getSessionID()
			+ "&USERSESSIONTOKEN=" + userSession.getSessionVerificationToken());
	}
}
