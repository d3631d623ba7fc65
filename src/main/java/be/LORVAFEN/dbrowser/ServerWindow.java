package be.LORVAFEN.dbrowser;

import be.LORVAFEN.client.ConnectionClosedException;
import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.DBException;
import be.LORVAFEN.client.DBTransaction;
import be.LORVAFEN.client.ErrorMessageException;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyString;
import be.LORVAFEN.util.NotFoundException;
import be.LORVAFEN.util.UserPrivateKeyProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The tab of one server: a statement typed here runs on the server in a transaction of its own,
 * and the resulting relation or the server's error is shown under it. Every statement run goes
 * into the command history shared by all tabs, which the history button offers again.
 */
public class ServerWindow extends JPanel {

	private static final long serialVersionUID = -4410528127462395711L;

	private final DBConnectionFactory dbConnectionFactory;
	/**
	 * The kept connection, or null when a connection is opened per statement (keep-alive below one
	 * second) or none is open yet.
	 */
	private DBConnection dbConnection;
	private final String userID;
	/**
	 * Mirrors the setting of fancyResultPanel, and each new result panel is built with it.
	 */
	private boolean showTypeNames;
	/**
	 * Shared with DBrowser, whose metadata options change it; read at each expression info request.
	 */
	private final Set<String> metaDataProjectionAttributeNames;
	private final CommandHistory commandHistory;

	private final JTextArea statementTextArea = new JTextArea(5, 80);
	private final JPanel resultPanel = new JPanel(new BorderLayout());
	/**
	 * Replaced by every showResult, and never null once the constructor has run.
	 */
	private FancyResultPanel fancyResultPanel;
	/**
	 * Two spaces give the label a line of height, so the layout does not jump when a message
	 * appears.
	 */
	final JLabel messageLabel = new JLabel("  ");

	ServerWindow(DBConnection dbConnection, String userID, DBConnectionFactory dbConnectionFactory, boolean showTypeNames,
			Set<String> metaDataProjectionAttributeNames, CommandHistory commandHistory) {
		this.dbConnection = dbConnection;
		this.userID = userID;
		this.dbConnectionFactory = dbConnectionFactory;
		this.showTypeNames = showTypeNames;
		this.metaDataProjectionAttributeNames = metaDataProjectionAttributeNames;
		this.commandHistory = commandHistory;

		final JButton executeButton = new JButton(I18N.getString("ServerWindow.executeButtonLabel"));
		executeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				executeStatement(statementTextArea.getText());
			}
		});
		final JButton expressionInfoButton = new JButton(I18N.getString("ServerWindow.expressionInfoButtonLabel"));
		expressionInfoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showExpressionInfo(statementTextArea.getText());
			}
		});
		final JButton historyButton = new JButton(I18N.getString("ServerWindow.historyButtonLabel"));
		historyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHistory(historyButton);
			}
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(executeButton);
		buttonPanel.add(expressionInfoButton);
		buttonPanel.add(historyButton);

		final JPanel statementPanel = new JPanel(new BorderLayout());
		statementPanel.add(new JScrollPane(statementTextArea), BorderLayout.CENTER);
		statementPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Builds the first, empty result panel, which must exist before setShowTypeNames is
		// called.
		showResult(null);
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, statementPanel, resultPanel);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		// a long error text is cut at the window's edge instead of widening the tab
		messageLabel.setMinimumSize(new Dimension(0, 0));
		add(messageLabel, BorderLayout.SOUTH);
	}

	/**
	 * Closes the kept connection, if any.
	 */
	void close() {
		if (dbConnection != null) {
			// Nulled so that the next execute opens a new connection. A second close does nothing.
			dbConnection.close();
			dbConnection = null;
		}
	}

	DBConnectionFactory getDbConnectionFactory() {
		return dbConnectionFactory;
	}

	void setShowTypeNames(boolean showTypeNames) {
		// FancyResultPanel only accepts the setting it does not have yet.
		if (this.showTypeNames != showTypeNames) {
			this.showTypeNames = showTypeNames;
			fancyResultPanel.setShowTypeNames(showTypeNames);
		}
	}

	/**
	 * Runs the statement, adds it to the history and shows the relation it yields (an empty table
	 * for an assignment) or the error.
	 */
	void executeStatement(String statement) {
		// Added before running, so statements that fail are kept in the history too.
		commandHistory.add(statement);
		run(statement);
	}

	/**
	 * Shows what the server tells of the expression (its type, heading, inferred keys and what the
	 * metadata options ask for), projected on the metadata attribute names.
	 */
	void showExpressionInfo(String expression) {
		// The history keeps the expression as typed, not the INQUIRE command built from it.
		commandHistory.add(expression);
		// The set is read at each request, so a change in the metadata options applies to the next
		// one. Its names become a comma-separated list inside the PROJECT.
		run("INQUIRE PROJECT(__EXPRESSIONINFO(STRING(" + BracketParser.meta(expression) + ")),(" + MyString.asCSV(metaDataProjectionAttributeNames) + "))");
	}

	private void run(String commandText) {
		// The call below blocks this thread until the server answers, and the wait cursor covers
		// that time.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			final Relation result = execute(commandText);
			showResult(result);
			// A null relation means the command yields none, so the result area is emptied and the
			// executed message shown. A relation clears any old message.
			showMessage(result == null ? I18N.getString("ServerWindow.executed") : "  ", Color.BLACK);
		} catch (ErrorMessageException ex) {
			// the server's text already reads "Server error n: ..."
			showMessage(ex.getServerErrorMessage().getClientResponseText(), Color.RED);
		} catch (IOException | CommunicationProtocolException | DBException | ConnectionClosedException ex) {
			showMessage(MyMessageFormat.format(I18N.getString("ServerWindow.error"),
					new String[] {ex.getClass().getName(), ex.getMessage() == null ? "" : ex.getMessage()}), Color.RED);
		} finally {
			// Restored on every outcome, including unchecked exceptions.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Runs the command in a transaction of its own, on the kept connection or, with a keep-alive
	 * below one second, on a connection opened for it and closed afterwards (as NewServer decides).
	 */
	private Relation execute(String commandText) throws IOException, CommunicationProtocolException, DBException, ConnectionClosedException,
			ErrorMessageException {
		// A kept connection the server dropped after its idle time is replaced by a new one.
		if (dbConnection == null || !dbConnection.isOpen() || dbConnection.getExpiryTime() < System.currentTimeMillis()) {
			close();
			dbConnection = dbConnectionFactory.getDBConnection();
		}
		try {
			return startTransaction(dbConnection).execDmlCommandAndEndTransaction(commandText);
		} finally {
			// In per-statement mode the connection is closed whether the command succeeded or
			// threw.
			if (dbConnectionFactory.getConnectionKeepAlive() < 1000L) {
				close();
			}
		}
	}

	/**
	 * A transaction certified for the user when the user's key store allows it, else one without a
	 * user.
	 */
	private DBTransaction startTransaction(DBConnection connection) throws IOException, CommunicationProtocolException, DBException {
		// An empty user ID starts a transaction without a user and never looks for a key.
		if (userID.length() > 0) {
			try {
				return connection.startTransaction(userID, new UserPrivateKeyProvider(userID));
			} catch (NotFoundException nfe) {
				// no key for this user: fall back to a transaction without a user
			}
		}
		return connection.startTransaction();
	}

	private void showResult(Relation relation) {
		fancyResultPanel = relation == null ? new FancyResultPanel(showTypeNames) : new FancyResultPanel(relation, showTypeNames);
		resultPanel.removeAll();
		resultPanel.add(fancyResultPanel, BorderLayout.CENTER);
		resultPanel.revalidate();
		resultPanel.repaint();
	}

	private void showMessage(String text, Color color) {
		messageLabel.setForeground(color);
		messageLabel.setText(text);
	}

	/**
	 * Offers the past statements, newest first; choosing one puts it back in the statement area.
	 */
	private void showHistory(JButton historyButton) {
		final JPopupMenu historyMenu = new JPopupMenu();
		for (final String item : commandHistory.getItems()) {
			final JMenuItem menuItem = new JMenuItem(item);
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// This only fills the statement area, and the user still has to press Execute.
					statementTextArea.setText(item);
				}
			});
			historyMenu.add(menuItem);
		}
		// Opens the menu just below the button.
		historyMenu.show(historyButton, 0, historyButton.getHeight());
	}
}
