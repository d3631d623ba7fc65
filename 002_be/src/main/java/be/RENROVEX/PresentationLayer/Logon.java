package be.RENROVEX.PresentationLayer;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The example application's Logon, to which {@link HTTPArchitectureServlet} sends a request whose
 * session has no user, with USERSESSIONID and the "return" URL. A user id and password that match
 * an init parameter "user.&lt;id&gt;" (a {@link UserProperties} text) give the session its
 * {@link UserData}, and the browser is sent back to the return URL with the session id and token.
 * It stands in the architecture's package since a session takes its user data there only.
 */
public class Logon extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static void writePage(HttpServletResponse resp, String userSessionID, String returnURL, String message) throws IOException {
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write("<!DOCTYPE html><HTML><BODY><FORM method=\"post\">"
			+ "<INPUT type=\"hidden\" name=\"USERSESSIONID\" value=\"" + HTMLEntityRefs.toXML(userSessionID) + "\">"
			+ "<INPUT type=\"hidden\" name=\"return\" value=\"" + HTMLEntityRefs.toXML(returnURL) + "\">"
			+ "User <INPUT type=\"text\" name=\"UserID\"> Password <INPUT type=\"password\" name=\"Password\">"
			+ "<P>" + HTMLEntityRefs.toXML(message) + "</P><INPUT type=\"submit\" value=\"Logon\"></FORM></BODY></HTML>");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		writePage(resp, req.getParameter("USERSESSIONID"), req.getParameter("return"), "");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		UserSession userSession = Architecture.getUserSession(Long.parseLong(req.getParameter("USERSESSIONID")));
		if (userSession == null) {
			throw new ServletException("User Session no longer active.");
		}
		String userID = req.getParameter("UserID");
		String userProperties_tx = getInitParameter("user." + userID);
		Locale locale = Architecture.getDefaultLocale();
		try {
			if (userProperties_tx == null) {
				throw new UnknownUserIDException(userID, locale);
			}
			UserProperties userProperties = new UserProperties(userProperties_tx);
			if (!userProperties.getPassword().equals(req.getParameter("Password"))) {
				throw new InvalidPasswordException(locale);
			}
			userSession.setUserData(new UserData(userID, "yyyy-MM-dd", "HH:mm:ss", new GenericStringValue(userProperties.getLanguage()), userSession));
		} catch (WaarException e) {
			writePage(resp, req.getParameter("USERSESSIONID"), req.getParameter("return"), e.getMessage());
			return;
		}
		resp.sendRedirect(req.getParameter("return") + "?USERSESSIONID=" + userSession.getSessionID()
			+ "&USERSESSIONTOKEN=" + userSession.getSessionVerificationToken());
	}
}
