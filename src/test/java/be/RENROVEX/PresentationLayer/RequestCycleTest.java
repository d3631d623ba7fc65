package be.RENROVEX.PresentationLayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import be.RENROVEX.example.ExampleServer;

/**
 * The request cycle of the example application (be.RENROVEX.example) in an embedded Jetty:
 * logon redirect, form, mandatory field, presentation logic, logoff; and the framework's Logon rules.
 * Each test has a fresh server.
 */
class RequestCycleTest {

	/**
	 * The fields are static but are set again for each test by start.
	 */
	private static Server server;
	private static URI base;
	private static final HttpClient client = HttpClient.newHttpClient(); // follows no redirects

	/**
	 * A fresh server per test also resets the failed-logon count that logonRules counts from zero.
	 */
	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port; the port taken is read back from the connector.
		server = ExampleServer.start(0);
		base = URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/shop/Order");
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
	}

	private static HttpResponse<String> get(URI uri) throws Exception {
		return client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(URI uri, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static URI redirect(HttpResponse<String> response) {
		// The body becomes the failure message when the status is no redirect.
		assertEquals(302, response.statusCode(), response.body());
		// Location may be relative, so it is resolved against base.
		return base.resolve(response.headers().firstValue("Location").orElseThrow());
	}

	private static String find(String regex, String text) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		assertTrue(matcher.find(), text);
		return matcher.group(1);
	}

	@Test
	void requestCycle() throws Exception {
		// Without a session the request is sent to Logon, with a new session id and the return URL.
		URI logon = redirect(get(base));
		assertEquals("/shop/Logon", logon.getPath());
		String sessionID = find("USERSESSIONID=(\\d+)", logon.getQuery());
		// getQuery decodes the query, so the return URL must be encoded again for the form body.
		String logonForm = "USERSESSIONID=" + sessionID + "&return=" + URLEncoder.encode(find("return=(.*)", logon.getQuery()), StandardCharsets.UTF_8);
		assertTrue(post(logon, logonForm + "&UserID=alice&Password=wrong").body().contains("The password is not valid."));

		// After logon the function's form comes back as HTML.
		URI function = redirect(post(logon, logonForm + "&UserID=alice&Password=secret"));
		assertEquals(base.getPath(), function.getPath());
		// The token can be negative, hence the optional minus sign.
		String session = "USERSESSIONID=" + sessionID + "&USERSESSIONTOKEN=" + find("USERSESSIONTOKEN=(-?\\d+)", function.getQuery());
		String page = get(function).body();
		assertTrue(page.contains("<H1>Order an article</H1>"), page);
		assertTrue(page.contains("<INPUT type=\"text\" name=\"Article\" size=\"20\" tabindex=\"1\" value=\"\">"), page);
		assertTrue(page.contains("<INPUT type=\"text\" name=\"Quantity\" size=\"5\" tabindex=\"2\" value=\"1\">"), page);
		assertTrue(page.contains("<INPUT type=\"submit\" name=\"Action\" value=\"OK\" tabindex=\"30021\">"), page);
		// The session id is carried in the form of the page.
		assertTrue(page.contains("name=\"USERSESSIONID\" value=\"" + sessionID + "\""), page);

		// A mandatory field left empty, and a number that is none, give the code's own messages.
		assertTrue(post(base, session + "&Action=OK&Article=&Quantity=3").body().contains("The field Article is mandatory."));
		assertTrue(post(base, session + "&Action=OK&Article=Pen&Quantity=three").body().contains("The value \"three\" is not a valid GenericLong"));

		// OK runs the function's presentation logic.
		page = post(base, session + "&Action=OK&Article=Pen&Quantity=3&Express=on").body();
		assertTrue(page.contains("<TD>3 x Pen (express)</TD>"), page);
		// The checkbox stays checked in the answer to the post.
		assertTrue(page.contains("name=\"Express\" tabindex=\"3\" checked>"), page);

		// A value with an unclosed "[[" still gives the page.
		HttpResponse<String> reply = post(base, session + "&Action=OK&Article=" + URLEncoder.encode("Pen [[blue", StandardCharsets.UTF_8) + "&Quantity=2");
		// The page must come back with status 200, not an error.
		assertEquals(200, reply.statusCode(), reply.body());

		// Logoff ends the session: the application root follows, and the session is gone.
		assertEquals("/shop", redirect(post(base, session + "&Action=Logoff")).getPath());
		// The ended session yields status 500, not a new redirect to Logon.
		assertEquals(500, get(URI.create(base + "?" + session)).statusCode());
	}

	@Test
	void logonRules() throws Exception {
		// Three wrong passwords are invalid, the fourth disables the user, who is then refused.
		URI logon = redirect(get(base));
		String form = "USERSESSIONID=" + find("USERSESSIONID=(\\d+)", logon.getQuery()) + "&return="
			+ URLEncoder.encode(find("return=(.*)", logon.getQuery()), StandardCharsets.UTF_8) + "&UserID=alice&Password=";
		// Each of the first three wrong passwords only gives the invalid-password message.
		for (int attempt = 1; attempt <= 3; attempt++) {
			assertTrue(post(logon, form + "wrong").body().contains("The password is not valid."));
		}
		assertTrue(post(logon, form + "wrong").body().contains("Too many invalid passwords were entered for user alice; the user is disabled."));
		// The right password no longer helps once the user is disabled.
		assertTrue(post(logon, form + "secret").body().contains("The user alice is disabled."));
	}
}
