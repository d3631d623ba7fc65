/*
 * Shows a Swing form that collects the host, port, monitor port, connection count, year count and
 * optional backup host and ports for a license request. It checks them and, when every check
 * passes, writes a license request file. main schedules a launcher on the event thread with the
 * raw arguments. The constructor parses those arguments into commandLineParameters first, because
 * initialize reads field defaults from that map. The focus, action and launcher objects created
 * here receive this window. validateFields writes each accepted value back into the same map and
 * hands the whole map to ServerEngine.writeLicenseRequestFile only when no error message was set.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyCommandLineParameters;
import be.LORVAFEN.util.MyMessageFormat;
import be.LORVAFEN.util.MyProperties;
import be.LORVAFEN.util.NotFoundException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * Window for creating a license request file.
 */
public class RequestLicense_SW {

    /**
     * A command line argument key for identifying the requested number of incoming connections with this license.
     */
    public static final String CONNECTIONS_KEY = "CONNECTIONS";

    /**
     * A command line argument key for identifying the backup host (ip address) to use.
     */
    public static final String BACKUP_HOST_KEY = "BACKUPHOST";

    /**
     * A command line argument key for identifying the backup monitor port.
     */
    public static final String BACKUP_MONITOR_PORT_KEY = "BACKUPMONITORPORT";

    /**
     * A command line argument key for identifying the backup port.
     */
    public static final String BACKUP_PORT_KEY = "BACKUPPORT";

    /**
     * A command line argument key for identifying the date by which the license expires.
     */
    public static final String EXPIRES_AT_KEY = "EXPIRESAT";

    /**
     * A command line argument key for identifying the requested number of years.
     */
    public static final String YEARS_KEY = "YEARS";

    /**
     * Input fields, read only by validateFields; the host, port, monitor port and backup fields
     * start with any matching command-line value, while connections and years start at "1".
     */
    private JTextField backupHostField;
    private JTextField backupMonitorPortField;
    private JTextField backupPortField;
    private JTextField connectionsField;
    private JTextField hostField;
    private JTextField monitorPortField;
    private JTextField portField;
    private JTextField yearsField;

    /**
     * Only launches the app.
     * 
     * @param args Command line arguments.
     */
    public static void main(final String[] args) {
        // A failure to install the system look and feel is ignored on purpose, so the window still
        // opens with Swing's default look and feel.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final ClassNotFoundException e) {
        } catch (final InstantiationException e) {
        } catch (final IllegalAccessException e) {
        } catch (final UnsupportedLookAndFeelException e) {
        }

        // The launcher runs later on the event dispatch thread, and it gets the untouched
        // arguments to build the window there.
        EventQueue.invokeLater(new RequestLicenseLauncher(args));
    }

    /**
     * Field captions are package-visible so validateFields can colour the caption of a failing
     * field red; nothing in this class sets them back to another colour.
     */
    JLabel backupHostLabel;
    JLabel backupPortLabel;
    JLabel backupMonitorPortLabel;
    JLabel connectionsLabel;

    /**
     * Shows messages when validation fails.
     */
    JLabel messageLabel;
    /**
     * Caption of hostField; it turns red when the host name cannot be resolved.
     */
    JLabel hostLabel;

    /**
     * Caption for the license request file.
     */
    JLabel licenseFileLabel;

    /**
     * Shows the license request file after successful validation.
     */
    JLabel licenseFileValueLabel;

    /**
     * Captions of the monitor port, port and years fields, turned red by the matching range or
     * parse checks in validateFields.
     */
    JLabel monitorPortLabel;
    JLabel portLabel;
    JLabel yearsLabel;

    /**
     * The main frame of the application.
     */
    JFrame frame;

    /**
     * Optional command line argument values.
     */
    protected MyCommandLineParameters commandLineParameters;

    /**
     * Only initializes the fields.
     * 
     * @param args Command line arguments.
     */
    public RequestLicense_SW(final String[] args) {
        // The arguments are parsed before initialize runs, because initialize seeds the fields
        // from this map. validateFields later puts its values into the same map, so keys passed on
        // the command line that the form does not overwrite are still in the map given to the
        // request file writer.
        commandLineParameters = MyCommandLineParameters.getCommandLineParameters(args, null, null);

        // Builds every component; validateFields needs these fields to be non-null.
        initialize();
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // The frame is placed at (100,100) with an 800x600 size, and closing it ends the whole
        // JVM.
        frame = new JFrame();
        frame.setMaximumSize(new Dimension(800, 600));
        frame.setTitle(Messages.getString("RequestLicense_SW.title")); //$NON-NLS-1$
        frame.setBounds(100, 100, 800, 600);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        hostLabel = new JLabel(Messages.getString("RequestLicense_SW.hostName")); //$NON-NLS-1$

        hostField = new JTextField();
        // The host field gets a focus listener that is given this window; the years field and the
        // three backup fields get none.
        hostField.addFocusListener(new FocusBlackListenerHost(this));
        hostLabel.setLabelFor(hostField);

        // Default value.
        try {
            // The HOST value is optional: when it is absent, NotFoundException is swallowed and
            // the field stays empty.
            hostField.setText(MyProperties.getOptionalProperty(commandLineParameters, "HOST")); //$NON-NLS-1$
        } catch (final NotFoundException e) {
        }

        hostField.setColumns(10);

        portLabel = new JLabel(Messages.getString("RequestLicense_SW.port")); //$NON-NLS-1$

        portField = new JTextField();
        portField.addFocusListener(new FocusBlackListenerPort(this));
        portLabel.setLabelFor(portField);
        portField.setColumns(10);

        // The PORT default works like HOST; a missing key leaves the field empty.
        try {
            portField.setText(MyProperties.getOptionalProperty(commandLineParameters, "PORT")); //$NON-NLS-1$
        } catch (final NotFoundException e) {
        }

        monitorPortLabel = new JLabel(Messages.getString("RequestLicense_SW.monitorPort")); //$NON-NLS-1$

        monitorPortField = new JTextField();
        monitorPortField.addFocusListener(new FocusBlackListenerMonitorPort(this));
        monitorPortLabel.setLabelFor(monitorPortField);
        monitorPortField.setColumns(10);

        // The MONITORPORT default is also optional.
        try {
            monitorPortField.setText(MyProperties.getOptionalProperty(
                commandLineParameters,
                "MONITORPORT")); //$NON-NLS-1$
        } catch (final NotFoundException e) {
        }

        connectionsLabel = new JLabel(Messages.getString("RequestLicense_SW.connectionsCount")); //$NON-NLS-1$

        connectionsField = new JTextField();
        connectionsField.addFocusListener(new ConnectionsFocusListener(this));

        // The connection count always starts at "1" and is not read from CONNECTIONS_KEY; the
        // years field below starts at "1" in the same way.
        connectionsField.setText("1");
        connectionsLabel.setLabelFor(connectionsField);
        connectionsField.setColumns(10);

        yearsLabel = new JLabel(Messages.getString("RequestLicense_SW.YearsCount")); //$NON-NLS-1$

        yearsField = new JTextField();

        yearsField.setText("1");
        yearsLabel.setLabelFor(yearsField);
        yearsField.setColumns(10);

        backupHostLabel = new JLabel(Messages.getString("RequestLicense_SW.BackupHost")); //$NON-NLS-1$

        backupHostField = new JTextField();
        backupHostLabel.setLabelFor(backupHostField);
        backupHostField.setColumns(10);

        // The backup fields take their start values from the same keys that validateFields later
        // writes, so the values round-trip through the map.
        try {
            backupHostField.setText(MyProperties.getOptionalProperty(
                commandLineParameters,
                BACKUP_HOST_KEY));
        } catch (final NotFoundException e) {
        }

        backupPortLabel = new JLabel(Messages.getString("RequestLicense_SW.BackupPort")); //$NON-NLS-1$

        backupPortField = new JTextField();
        backupPortLabel.setLabelFor(backupPortField);
        backupPortField.setColumns(10);

        try {
            backupPortField.setText(MyProperties.getOptionalProperty(
                commandLineParameters,
                BACKUP_PORT_KEY));
        } catch (final NotFoundException e) {
        }

        backupMonitorPortLabel = new JLabel(Messages.getString("RequestLicense_SW.BackupMonitorPort")); //$NON-NLS-1$

        backupMonitorPortField = new JTextField();
        backupMonitorPortLabel.setLabelFor(backupMonitorPortField);
        backupMonitorPortField.setColumns(10);

        try {
            backupMonitorPortField.setText(MyProperties.getOptionalProperty(
                commandLineParameters,
                BACKUP_MONITOR_PORT_KEY));
        } catch (final NotFoundException e) {
        }

        // The button is only a local variable; the layout below keeps the reference it needs.
        final JButton submitButton = new JButton(Messages.getString("RequestLicense_SW.CreateLicenseRequestFileButtonText")); //$NON-NLS-1$
        // The listener is given this window so it can call back into it.
        submitButton.addActionListener(new SwActionListener(this));

        licenseFileLabel = new JLabel(Messages.getString("RequestLicense_SW.LicenseRequestFileLabelText")); //$NON-NLS-1$
        // The blank placeholder gives the label a non-zero height, so the layout keeps a row for
        // the file name before one exists; messageLabel below works the same way.
        licenseFileValueLabel = new JLabel("        "); //$NON-NLS-1$

        licenseFileLabel.setLabelFor(licenseFileValueLabel);

        messageLabel = new JLabel("         ");
        // Red text marks the single error line; its text decides whether the file gets written.
        messageLabel.setForeground(Color.RED);

        messageLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); //$NON-NLS-1$

        // Horizontal layout: a left column of captions and a right column of fields, which share
        // widths because their groups are not resizable. The two columns are split by a
        // stretchable gap that prefers 94 pixels, and the message and button span the full width
        // above them.
        final GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(
                    groupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 772, Short.MAX_VALUE)
                                .addComponent(submitButton)
                                .addGroup(
                                    groupLayout.createSequentialGroup()
                                        .addGroup(
                                            groupLayout.createParallelGroup(Alignment.TRAILING, false)
                                                .addComponent(licenseFileLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(backupMonitorPortLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(backupHostLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(yearsLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(connectionsLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(monitorPortLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(hostLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                                                .addComponent(portLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(backupPortLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addPreferredGap(ComponentPlacement.RELATED, 94, Short.MAX_VALUE)
                                        .addGroup(
                                            groupLayout.createParallelGroup(Alignment.LEADING, false)
                                                .addComponent(licenseFileValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(backupMonitorPortField)
                                                .addComponent(backupPortField)
                                                .addComponent(backupHostField)
                                                .addComponent(yearsField)
                                                .addComponent(connectionsField)
                                                .addComponent(monitorPortField)
                                                .addComponent(portField)
                                                .addComponent(hostField, GroupLayout.DEFAULT_SIZE, 456, Short.MAX_VALUE))))
                        .addContainerGap()));
        // Vertical layout: one baseline-aligned row per caption and field pair, 18-pixel gaps
        // around the button, and a gap that prefers 262 pixels and pushes the message line to the
        // bottom.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(
                    groupLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(hostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(hostLabel))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(portLabel)
                                .addComponent(portField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(monitorPortLabel)
                                .addComponent(monitorPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(connectionsLabel)
                                .addComponent(connectionsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(yearsLabel)
                                .addComponent(yearsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(backupHostLabel)
                                .addComponent(backupHostField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(backupPortLabel)
                                .addComponent(backupPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(backupMonitorPortLabel)
                                .addComponent(backupMonitorPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18)
                        // Not a member variable!
                        .addComponent(submitButton)
                        .addGap(18)
                        .addGroup(
                            groupLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(licenseFileLabel)
                                .addComponent(licenseFileValueLabel))
                        .addPreferredGap(ComponentPlacement.RELATED, 262, Short.MAX_VALUE)
                        .addComponent(messageLabel)
                        .addContainerGap()));
        // Installing the layout last attaches every component that was added to the groups.
        frame.getContentPane().setLayout(groupLayout);
    }

    /**
     * Filters out errors, like non-numeric fields in number fields, and creates the license request file if there are
     * none.
     */
    void validateFields() {

        // The message is cleared first because, at the end, an empty message means "no errors";
        // captions turned red by an earlier attempt stay red.
        messageLabel.setText(""); //$NON-NLS-1$

        InetAddress inetAddress = null;

        try {
            // getByName accepts a name or a literal address, and an empty field resolves to the
            // loopback address. Every later check is nested inside this try, so an unknown host
            // skips all of them.
            inetAddress = InetAddress.getByName(hostField.getText());
            // The resolved numeric address is stored, not the text the user typed.
            commandLineParameters.put("HOST", inetAddress.getHostAddress()); //$NON-NLS-1$

            // Stays 0 when the port does not parse, so the monitor-port equality check below
            // compares against 0, which the range check rejects anyway.
            int port = 0;

            try {
                port = Integer.parseInt(portField.getText());

                // An out-of-range port is still put into the map below; only the non-empty message
                // stops the file from being written.
                if (port < 1 || port > 65535) {
                    portLabel.setForeground(Color.RED);
                    messageLabel.setText(Messages.getString("ServerEngine.InvalidPort")); //$NON-NLS-1$
                }

                commandLineParameters.put("PORT", Integer.toString(port)); //$NON-NLS-1$
            } catch (final NumberFormatException e) {
                portLabel.setForeground(Color.RED);
                // The message is the exception class name and its text, e.g.
                // "java.lang.NumberFormatException-For input string: "abc"". Each later error
                // overwrites the message, so only the last one is shown, while every failing
                // caption stays red.
                messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
            }

            try {
                final int tempPort = Integer.parseInt(monitorPortField.getText());

                if (tempPort < 1 || tempPort > 65535) {
                    monitorPortLabel.setForeground(Color.RED);
                    messageLabel.setText(Messages.getString("ServerEngine.InvalidPort")); //$NON-NLS-1$
                }

                // The monitor port must differ from the main port, e.g. 4000 and 4000 gives the
                // PortsEqual message even though both are in range.
                if (tempPort == port) {
                    monitorPortLabel.setForeground(Color.RED);
                    messageLabel.setText(Messages.getString("ServerEngine.PortsEqual")); //$NON-NLS-1$
                }

                commandLineParameters.put("MONITORPORT", Integer.toString(tempPort)); //$NON-NLS-1$
            } catch (final NumberFormatException e) {
                monitorPortLabel.setForeground(Color.RED);
                messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
            }

            try {
                final int tempConnections = Integer.parseInt(connectionsField.getText());

                // The connection count is limited to 1 through 65535, the same bound used for
                // ports.
                if (tempConnections < 1 || tempConnections > 65535) {
                    connectionsLabel.setForeground(Color.RED);
                    messageLabel.setText(Messages.getString("ServerEngine.InvalidConnections")); //$NON-NLS-1$
                }

                commandLineParameters.put(CONNECTIONS_KEY, Integer.toString(tempConnections));
            } catch (final NumberFormatException e) {
                connectionsLabel.setForeground(Color.RED);
                messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
            }

            try {
                final int tempDuration = Integer.parseInt(yearsField.getText());

                // The year count uses the same bound of 1 through 65535.
                if (tempDuration < 1 || tempDuration > 65535) {
                    yearsLabel.setForeground(Color.RED);
                    messageLabel.setText(Messages.getString("ServerEngine.InvalidDuration")); //$NON-NLS-1$
                }

                commandLineParameters.put(YEARS_KEY, Integer.toString(tempDuration));
            } catch (final NumberFormatException e) {
                yearsLabel.setForeground(Color.RED);
                messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
            }

            InetAddress tempBackupInetAddress = null;

            // The backup settings are checked only when any one of the three fields has non-blank
            // text. When all three are blank, no backup keys are written here, but keys that came
            // from the command line stay in the map.
            boolean atLeastOneSet =
                backupHostField.getText().trim().length() > 0
                    || backupPortField.getText().trim().length() > 0
                    || backupMonitorPortField.getText().trim().length() > 0;

            if (atLeastOneSet) {
                try {
                    // If only a backup port is filled in, the empty host resolves to the loopback
                    // address and is then compared with the main host.
                    tempBackupInetAddress = InetAddress.getByName(backupHostField.getText());

                    // inetAddress is non-null here because the main lookup succeeded. A backup on
                    // the same address as the main host is flagged but still stored.
                    if (inetAddress.equals(tempBackupInetAddress)) {
                        backupHostLabel.setForeground(Color.RED);
                        messageLabel.setText(MyMessageFormat.format(
                            Messages.getString("ServerEngine.BackupIPEqualsMainIP"), new Object[] { inetAddress, //$NON-NLS-1$
                                tempBackupInetAddress }));
                    }

                    commandLineParameters.put(BACKUP_HOST_KEY, tempBackupInetAddress.getHostAddress());

                    // Stays 0 when the backup port does not parse, the same way as the main port.
                    int backupPort = 0;

                    try {
                        backupPort = Integer.parseInt(backupPortField.getText());

                        if (backupPort < 1 || backupPort > 65535) {
                            backupPortLabel.setForeground(Color.RED);
                            messageLabel.setText(Messages.getString("ServerEngine.InvalidPort")); //$NON-NLS-1$
                        }

                        commandLineParameters.put(BACKUP_PORT_KEY, Integer.toString(backupPort));
                    } catch (final NumberFormatException e) {
                        backupPortLabel.setForeground(Color.RED);
                        messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
                    }

                    try {
                        final int tempPort = (Integer.parseInt(backupMonitorPortField.getText()));

                        if (tempPort < 1 || tempPort > 65535) {
                            backupMonitorPortLabel.setForeground(Color.RED);
                            messageLabel.setText(Messages.getString("ServerEngine.InvalidPort")); //$NON-NLS-1$
                        }

                        // The backup monitor port must differ from the backup port, mirroring the
                        // check on the main pair.
                        if (tempPort == backupPort) {
                            backupMonitorPortLabel.setForeground(Color.RED);
                            messageLabel.setText(Messages.getString("ServerEngine.PortsEqual")); //$NON-NLS-1$
                        }

                        commandLineParameters.put(BACKUP_MONITOR_PORT_KEY, Integer.toString(tempPort));
                    } catch (final NumberFormatException e) {
                        backupMonitorPortLabel.setForeground(Color.RED);
                        messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
                    }
                } catch (final UnknownHostException e) {
                    // An unknown backup host skips both backup port checks, so those captions keep
                    // their colours.
                    backupHostLabel.setForeground(Color.RED);
                    messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
                }
            }
        } catch (final UnknownHostException e) {
            // Reached only when the main host cannot be resolved; no other field has been checked
            // or stored at this point.
            hostLabel.setForeground(Color.RED);
            messageLabel.setText(e.getClass().getName() + '-' + e.getMessage());
        }

        // The file is written only if no check left a message, e.g. a port of 70000 sets
        // InvalidPort and blocks it. The writer's returned text is shown next to the file caption.
        if (messageLabel.getText().trim().length() == 0) {
            licenseFileValueLabel.setText(ServerEngine.writeLicenseRequestFile(commandLineParameters));
        }
    }
}
