/*
 * Builds the main Swing window, with one tab per opened server, and ties together the settings,
 * command history and server windows. The constructor lays out the frame and menus, then sizes the
 * shared CommandHistory and loads it; closing the window saves it again to the user's home
 * directory. Every ServerWindow receives the same CommandHistory and the same
 * metaDataProjectionAttributeNames set, and the metadata option check boxes add or remove names in
 * that set. Selecting a tab copies that server's host and ports into
 * ClientSideTypeImplementationsManagerProperties.
 */
package be.LORVAFEN.dbrowser;

import be.LORVAFEN.client.ClientSideTypeImplementationsManagerProperties;
import be.LORVAFEN.client.NAMES;
import be.LORVAFEN.util.MyHashSet;
import be.LORVAFEN.util.MyResource;
import be.LORVAFEN.util.NotFoundException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DBrowser {

  //The filename to store the command history in
  private static final String COMMANDS_HISTORY_TXT = ".commandshistory.txt";

  /**
   * Reads the configured history size, falling back to DBrowserSettings.COMMANDHISTORYSIZEDEFAULT
   * when the setting is not an integer.
   */
  private static int getCommandHistorySize() {
    int commandHistorySize;
    String dbrowserSettingValue = DBrowserSettings.getInstance().getProperty(DBrowserSettings.COMMANDHISTORYSIZE, DBrowserSettings.COMMANDHISTORYSIZEDEFAULT);
    try {
      commandHistorySize = Integer.parseInt(dbrowserSettingValue);
    }
    catch (NumberFormatException e) {
      // The default always parses, so a bad setting such as "abc" yields 150 rather than an
      // exception.
      commandHistorySize = Integer.parseInt(DBrowserSettings.COMMANDHISTORYSIZEDEFAULT);
    }
    return commandHistorySize;
  }

  /**
   * Launch the application.
   */
  public static void main(String[] args) {
    // The window is created and shown on the event dispatch thread, where Swing components are
    // meant to be built.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          DBrowser window = new DBrowser();
          window.frmLorvafenDatabaseBrowser.setVisible(true);
        }
        catch (Exception e) {
          // If construction fails, the trace is printed and no window appears.
          e.printStackTrace();
        }
      }
    });
  }
  private JMenuItem closeMenuItem;
  /**
   * A single history object is shared by every server tab, so commands typed in one tab appear in
   * all of them.
   */
  private CommandHistory commandHistory = new CommandHistory();
  private JFrame frmLorvafenDatabaseBrowser;
  /**
   * Starts with three projection names; the metadata option check boxes add or remove further
   * names in this same set object.
   */
  private Set<String> metaDataProjectionAttributeNames = MyHashSet.createSet(new String[]{"TYPENAME", NAMES.VARIOUSNAMES._NONSCALARHEADING.getString(), NAMES.VARIOUSNAMES._INFERREDKEYS.getString()});

  private JTabbedPane serverTabs;
  /**
   * Tabs are appended here in the order they are opened, so showTypeNamesMenuItemItemStateChanged
   * can reach each window.
   */
  private LinkedList<ServerWindow> serverWindows = new LinkedList<>();;
  private JCheckBoxMenuItem showDatabaseConstraintAnalysisMenuItem;
  private JCheckBoxMenuItem showInsertsDeletesInvocationsMenuItem;
  private JCheckBoxMenuItem showInvolvedValueSelectorAnalysisMenuItem;
  private JCheckBoxMenuItem showReferencedParametersMenuItem;
  private JCheckBoxMenuItem showReferencedRelvarsMenuItem;
  private JCheckBoxMenuItem showTypeNamesMenuItem;

  /**
   * Create the application.
   */
  public DBrowser() {
    // initialize builds the frame and menus first; the history cap is then set before loading,
    // because CommandHistory.load reads nothing while its cap is still 0.
    initialize();
    final int commandHistorySize = getCommandHistorySize();
    commandHistory.setSize(commandHistorySize);
    //load the command history from its resource, if present
    try (final InputStream input = MyResource.getResourceInputStream(DBrowserSettings.class.getName() + COMMANDS_HISTORY_TXT)) {
      commandHistory.load(input);
    }
    catch (IOException | NotFoundException ex) {
      //if the resource is not there, ignore it quietly
    }
  }

  private void closeMenuItemActionPerformed() {
    // With no tabs open this does nothing; the selected component can be cast because
    // openMenuItemActionPerformed only adds ServerWindow tabs.
    if (serverTabs.getTabCount() > 0) {
      final ServerWindow closeTab = (ServerWindow) serverTabs.getSelectedComponent();
      // The window is closed before its tab is removed, while it is still the selected component.
      closeTab.close();
      serverTabs.remove(serverTabs.getSelectedIndex());
      // Close stays disabled until openMenuItemActionPerformed adds a tab again.
      if (serverTabs.getTabCount() == 0){
        closeMenuItem.setEnabled(false);
      }
    }
  }

  /**
   * The WINDOW_CLOSING event makes the frame act as if the user closed it: the windowClosing
   * listener saves the history, and the frame then applies its EXIT_ON_CLOSE default operation.
   */
  private void exitMenuItemActionPerformed() {
    //TODO: check whether all connectionsm are closed properly !!!
    frmLorvafenDatabaseBrowser.dispatchEvent(new WindowEvent(frmLorvafenDatabaseBrowser, WindowEvent.WINDOW_CLOSING));
    frmLorvafenDatabaseBrowser.dispose();
  }

  /**
   * Initialize the contents of the frame.
   */
  private void initialize() {
    // The look and feel is set before any component is created, so all menus and tabs pick it up.
    try {
      //set the System's look & feel in order to get the OS feeling when ever possible
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
      //if that fails, do it default
    }
    frmLorvafenDatabaseBrowser = new JFrame();
    frmLorvafenDatabaseBrowser.setTitle(I18N.getString("DBrowser.title"));
    frmLorvafenDatabaseBrowser.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Saving here covers both the window's close button and the Exit menu item, which
        // dispatches the same event.
        saveCommandHistory();
      }
    });

    // The minimum size is the full bounds of the first screen device, e.g. 1920x1080, so the frame
    // cannot be made smaller than that screen.
    final Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
    frmLorvafenDatabaseBrowser.setMinimumSize(new Dimension(screenBounds.width, screenBounds.height));
    frmLorvafenDatabaseBrowser.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    final JMenuBar menuBar = new JMenuBar();
    frmLorvafenDatabaseBrowser.setJMenuBar(menuBar);

    final JMenu fileMenu = new JMenu(I18N.getString("DBrowser.FileMenuItemLabel"));
    fileMenu.setMnemonic('F');
    menuBar.add(fileMenu);

    final JMenuItem openMenuItem = new JMenuItem(I18N.getString("DBrowser.OpenMenuItemLabel"));
    openMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        openMenuItemActionPerformed();
      }
    });
    // Ctrl+O opens the new-server dialog.
    openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
    openMenuItem.setMnemonic('O');
    fileMenu.add(openMenuItem);

    closeMenuItem = new JMenuItem(I18N.getString("DBrowser.CloseMenuItemLabel"));
    // Disabled at start because no server tab exists yet.
    closeMenuItem.setEnabled(false);
    closeMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        closeMenuItemActionPerformed();
      }
    });
    // Ctrl+F4 closes the selected server tab.
    closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_MASK));
    closeMenuItem.setMnemonic('C');
    fileMenu.add(closeMenuItem);

    final JMenuItem exitMenuItem = new JMenuItem(I18N.getString("DBrowser.ExitMenuItemLabel"));
    exitMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        exitMenuItemActionPerformed();
      }
    });
    exitMenuItem.setMnemonic('x');
    fileMenu.add(exitMenuItem);

    final JMenu optionsMenu = new JMenu(I18N.getString("DBrowser.OptionsMenuItemLabel"));
    optionsMenu.setMnemonic('O');
    menuBar.add(optionsMenu);

    showTypeNamesMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.ShowTypeNamesMenuItemLabel"));
    showTypeNamesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
    showTypeNamesMenuItem.setMnemonic('y');
    // Uses an ItemListener, so the handler runs once for each real selection change and pushes the
    // new value to every server window.
    showTypeNamesMenuItem.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        showTypeNamesMenuItemItemStateChanged();
      }
    });
    optionsMenu.add(showTypeNamesMenuItem);

    final JMenu metadataOptionsMenu = new JMenu(I18N.getString("DBrowser.MetaDataOptions"));
    optionsMenu.add(metadataOptionsMenu);

    showDatabaseConstraintAnalysisMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.DBCAnalysis"));
    // A ChangeListener also fires on arm and rollover changes, which only repeats the same add or
    // remove on the set and so leaves it unchanged.
    showDatabaseConstraintAnalysisMenuItem.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        showDatabaseConstraintMenuItemStateChanged();
      }
    });
    metadataOptionsMenu.add(showDatabaseConstraintAnalysisMenuItem);

    showInsertsDeletesInvocationsMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.InsertsDeleteAnalysis"));
    showInsertsDeletesInvocationsMenuItem.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        showInsertsDeletesInvocationsMenuItemStateChanged();
      }
    });
    metadataOptionsMenu.add(showInsertsDeletesInvocationsMenuItem);

    showInvolvedValueSelectorAnalysisMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.ValueSelectorAnalysis"));
    showInvolvedValueSelectorAnalysisMenuItem.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        showInvolvedValueSelectorAnalysisMenuItemStateChanged();
      }
    });
    metadataOptionsMenu.add(showInvolvedValueSelectorAnalysisMenuItem);

    showReferencedRelvarsMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.ShowReferencedRelvars"));
    // The box is selected before its listener is attached, so this initial selection on its own
    // does not add the name to metaDataProjectionAttributeNames.
    showReferencedRelvarsMenuItem.setSelected(true);
    showReferencedRelvarsMenuItem.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        showReferencedRelvarsMenuItemStateChanged();
      }
    });
    metadataOptionsMenu.add(showReferencedRelvarsMenuItem);

    showReferencedParametersMenuItem = new JCheckBoxMenuItem(I18N.getString("DBrowser.ShowReferencedParameters"));
    showReferencedParametersMenuItem.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        showReferencedParametersMenuItemStateChanged();
      }
    });
    metadataOptionsMenu.add(showReferencedParametersMenuItem);

    final JPanel mainPanel = new JPanel();
    frmLorvafenDatabaseBrowser.getContentPane().add(mainPanel, BorderLayout.CENTER);

    serverTabs = new JTabbedPane(JTabbedPane.TOP);
    // Each change of the selected tab, including add and remove, refreshes the shared client
    // properties.
    serverTabs.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        serverTabsStateChanged();
      }
    });
    // The tab pane fills mainPanel after a 1-pixel gap at the top and left; 441 and 251 are
    // preferred sizes, and Short.MAX_VALUE lets it grow with the frame.
    GroupLayout gl_mainPanel = new GroupLayout(mainPanel);
    gl_mainPanel.setHorizontalGroup(
            gl_mainPanel.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_mainPanel.createSequentialGroup()
                    .addGap(1)
                    .addComponent(serverTabs, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))
    );
    gl_mainPanel.setVerticalGroup(
            gl_mainPanel.createParallelGroup(Alignment.LEADING)
            .addGroup(gl_mainPanel.createSequentialGroup()
                    .addGap(1)
                    .addComponent(serverTabs, GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
    );
    mainPanel.setLayout(gl_mainPanel);
  }

  private void serverTabsStateChanged() {
    final int index = serverTabs.getSelectedIndex();
    // The index is -1 once the last tab is removed, and in that case the properties keep the
    // previous server's values.
    if (index >= 0) {
      final ServerWindow selectedServerWindow = (ServerWindow) serverTabs.getComponentAt(index);
      // Copies the server, port and monitor port of the tab now in front into the client-wide
      // properties, with the ports stored as decimal strings.
      ClientSideTypeImplementationsManagerProperties.getInstance().setProperty("HOST",  selectedServerWindow.getDbConnectionFactory().getServer());
      ClientSideTypeImplementationsManagerProperties.getInstance().setProperty("PORT", Integer.toString( selectedServerWindow.getDbConnectionFactory().getPort()));
      ClientSideTypeImplementationsManagerProperties.getInstance().setProperty("MONITORPORT", Integer.toString( selectedServerWindow.getDbConnectionFactory().getMonitorPort()));
    }
  }

  private void openMenuItemActionPerformed() {
    // A temporary frame owns the NewServer dialog and is disposed at the end, whether or not a
    // server was opened.
    final JFrame openDialogFrame = new JFrame();
    final NewServer newServer = new NewServer(openDialogFrame);
    newServer.setVisible(true);
    // A tab is added only when the dialog produced a connection factory.
    if (newServer.getDBConnectionFactory() != null) {
      // The new window gets the current show-type-names state, the shared projection set and the
      // shared command history.
      final ServerWindow serverWindow = new ServerWindow(
              newServer.getDBConnection(),
              newServer.getUserID(),
              newServer.getDBConnectionFactory(),
              showTypeNamesMenuItem.isSelected(),
              metaDataProjectionAttributeNames,
              commandHistory
      );
      serverWindows.addLast(serverWindow);
      // The tab title is server and port joined by a colon, e.g. "localhost:50000".
      serverTabs.addTab(newServer.getServer() + ':' + Integer.toString(newServer.getPort()), serverWindow);
      closeMenuItem.setEnabled(true);
    }
    openDialogFrame.dispose();
  }

  /**
   * This handler and the four below it each add or remove one NAMES entry in the shared set;
   * because it is a set, repeated adds or removes of the same name are harmless.
   */
  private void showDatabaseConstraintMenuItemStateChanged() {
    if (showDatabaseConstraintAnalysisMenuItem.isSelected()) {
      metaDataProjectionAttributeNames.add(NAMES.VARIOUSNAMES._DBCCHECKS.getString());
    }
    else {
      metaDataProjectionAttributeNames.remove(NAMES.VARIOUSNAMES._DBCCHECKS.getString());
    }
  }

  private void showInsertsDeletesInvocationsMenuItemStateChanged() {
    if (showInsertsDeletesInvocationsMenuItem.isSelected()) {
      metaDataProjectionAttributeNames.add(NAMES.VARIOUSNAMES._INSERTSDELETESINVOCATIONS.getString());
    }
    else {
      metaDataProjectionAttributeNames.remove(NAMES.VARIOUSNAMES._INSERTSDELETESINVOCATIONS.getString());
    }
  }

  private void showInvolvedValueSelectorAnalysisMenuItemStateChanged() {
    if (showInvolvedValueSelectorAnalysisMenuItem.isSelected()) {
      metaDataProjectionAttributeNames.add(NAMES.VARIOUSNAMES._INVOLVEDTYPES.getString());
    }
    else {
      metaDataProjectionAttributeNames.remove(NAMES.VARIOUSNAMES._INVOLVEDTYPES.getString());
    }
  }

  private void showReferencedParametersMenuItemStateChanged() {
    if (showReferencedParametersMenuItem.isSelected()) {
      metaDataProjectionAttributeNames.add(NAMES.VARIOUSNAMES._REFERENCEDPARAMETERS.getString());
    }
    else {
      metaDataProjectionAttributeNames.remove(NAMES.VARIOUSNAMES._REFERENCEDPARAMETERS.getString());
    }
  }

  private void showReferencedRelvarsMenuItemStateChanged() {
    if (showReferencedRelvarsMenuItem.isSelected()) {
      metaDataProjectionAttributeNames.add(NAMES.VARIOUSNAMES._REFERENCEDRELVARS.getString());
    }
    else {
      metaDataProjectionAttributeNames.remove(NAMES.VARIOUSNAMES._REFERENCEDRELVARS.getString());
    }
  }

  private void showTypeNamesMenuItemItemStateChanged() {
    // The new state is applied to every window opened so far, and the tabs are then repainted to
    // show it.
    for (ServerWindow serverWindow: serverWindows){
      serverWindow.setShowTypeNames(showTypeNamesMenuItem.isSelected());
    }
    serverTabs.repaint();
  }

  private void saveCommandHistory() {
    //resize the command history and store to a file in the user's home directory if allowed
    final int commandHistorySize = getCommandHistorySize();
    commandHistory.setSize(commandHistorySize);
    // Writes to the user's home directory, e.g.
    // ~/be.LORVAFEN.dbrowser.DBrowserSettings.commandshistory.txt; if the file cannot be opened or
    // written, the history is not saved and no error is reported.
    try (final OutputStream output = new BufferedOutputStream(new FileOutputStream(System.getProperty("user.home") + File.separatorChar + DBrowserSettings.class.getName() + COMMANDS_HISTORY_TXT))) {
      commandHistory.save(output);
    }
    catch (IOException e) {
    }
  }
}
