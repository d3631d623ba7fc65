/*
 * Modal dialog that asks for a server host, port, monitor port, user ID and keepalive time in
 * minutes, with the fields prefilled from DBrowserSettings. Pressing OK checks that both ports
 * parse and lie in 0..65535, then builds a DBConnectionFactory and opens a connection through it.
 * On success it may save the values to the settings and then closes; a bad port turns that port's
 * label red, and a connection error is written to the red message label, with the dialog left
 * open. Cancel clears the factory and closes. Since the dialog is application-modal, the caller
 * reads the getters after setVisible returns.
 */
package be.LORVAFEN.dbrowser;

import be.LORVAFEN.client.DBConnection;
import be.LORVAFEN.client.DBException;
import be.LORVAFEN.messages.CommunicationProtocolException;
import be.LORVAFEN.util.MyMessageFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class NewServer extends JDialog {

    private static final long serialVersionUID = 3366917746911073835L;
    /**
     * Holds all input fields and labels; the OK and Cancel buttons sit in a separate pane at the
     * bottom of the content pane.
     */
    private final JPanel contentPanel = new JPanel();
    private final JTextField portTextField, serverhostTextField;
    private JTextField useridTextField;
    private JLabel portLabel, monitorPortLabel, errorMessageLabel;
    private JSpinner keepaliveSpinner;
    private JTextField monitorportTextField;

    /**
     * Filled in by okButtonActionPerformed and read back through the getters once the dialog has
     * closed.
     */
    private String server, userID;
    private int port, monitorport;
    private long connectionKeepAlive;
    /**
     * Stays null unless an OK press connected successfully with a keepalive of at least 1000 ms.
     */
    private DBConnection dbConnection;
    private JCheckBox savePreferencesCheckBox;
    private DBConnectionFactory dbConnectionFactory;
    /**
     * Settings key for the user ID. Unlike host, ports and idle time, its key is not taken from
     * DBrowserSettings.
     */
    private static final String USERID = "userID";

    /**
     * Create the dialog.
     */
    public NewServer(JFrame parent) {
        super(parent);
        setTitle(I18N.getString("NewServer.windowTitle")); 
        // Application modality makes setVisible(true) block the caller until dispose() runs in the
        // OK or Cancel handler.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setBounds(100, 100, 640, 240);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        
        JLabel serverhostLabel = new JLabel(I18N.getString("NewServer.serverhostLabel")); 
        serverhostTextField = new JTextField();
        serverhostLabel.setLabelFor(serverhostTextField);
        serverhostTextField.setColumns(10);
        
        portLabel = new JLabel(I18N.getString("NewServer.serverportLabel")); 
        portTextField = new JTextField();
        portLabel.setLabelFor(portTextField);
        portTextField.setColumns(10);
        
        JLabel useridLabel = new JLabel(I18N.getString("NewServer.useridLabel")); 
        useridTextField = new JTextField();
        useridTextField.setColumns(10);
        
        JLabel keepaliveLabel = new JLabel(I18N.getString("NewServer.keepalivetimeLabel")); 
        keepaliveSpinner = new JSpinner();
        // Whole minutes starting at 1, with a lower bound of 0, no upper bound and a step of 1. A
        // value of 0 is what later yields a keepalive below 1000 ms.
        keepaliveSpinner.setModel(new SpinnerNumberModel(new Integer(1), new Integer(0), null, new Integer(1)));
        
        JLabel keepaliveLabel2 = new JLabel(I18N.getString("NewServer.keepalivetimeunitLabel")); 
        
        savePreferencesCheckBox = new JCheckBox(I18N.getString("NewServer.savepreferencesLabel")); 
        
        // Two spaces instead of an empty string give the label a real height in the layout, so the
        // space for an error message is kept before any error appears.
        errorMessageLabel = new JLabel("  ");
        errorMessageLabel.setForeground(Color.RED);
        
        monitorPortLabel = new JLabel(I18N.getString("NewServer.monitorportLabel"));
        
        monitorportTextField = new JTextField();
        monitorportTextField.setColumns(10);
        GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
        gl_contentPanel.setHorizontalGroup(
        	gl_contentPanel.createParallelGroup(Alignment.LEADING)
        		.addGroup(gl_contentPanel.createSequentialGroup()
        			.addContainerGap()
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
        				.addComponent(errorMessageLabel, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
        				.addGroup(gl_contentPanel.createSequentialGroup()
        					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
        						.addComponent(serverhostLabel)
        						.addComponent(portLabel)
        						.addComponent(monitorPortLabel)
        						.addComponent(useridLabel)
        						.addComponent(keepaliveLabel))
        					.addPreferredGap(ComponentPlacement.RELATED)
        					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
        						.addComponent(portTextField, GroupLayout.DEFAULT_SIZE, 6, Short.MAX_VALUE)
        						.addComponent(monitorportTextField, GroupLayout.DEFAULT_SIZE, 6, Short.MAX_VALUE)
        						.addComponent(useridTextField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 6, Short.MAX_VALUE)
        						.addComponent(serverhostTextField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
        						.addGroup(gl_contentPanel.createSequentialGroup()
        							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING, false)
        								.addComponent(keepaliveSpinner)
        								.addComponent(savePreferencesCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        							.addPreferredGap(ComponentPlacement.RELATED)
        							.addComponent(keepaliveLabel2)))))
        			.addGap(4))
        );
        gl_contentPanel.setVerticalGroup(
        	gl_contentPanel.createParallelGroup(Alignment.LEADING)
        		.addGroup(gl_contentPanel.createSequentialGroup()
        			.addGap(4)
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(serverhostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addComponent(serverhostLabel))
        			.addGap(4)
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(portLabel)
        				.addComponent(portTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(4)
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(monitorPortLabel)
        				.addComponent(monitorportTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(4)
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(useridTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addComponent(useridLabel))
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(keepaliveSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addComponent(keepaliveLabel)
        				.addComponent(keepaliveLabel2))
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(savePreferencesCheckBox)
        			.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        			.addComponent(errorMessageLabel))
        );
        contentPanel.setLayout(gl_contentPanel);
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                JButton okButton = new JButton(I18N.getString("NewServer.okbuttonLabel"));
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed();
                    }
                });
                
                okButton.setActionCommand(I18N.getString("NewServer.okbuttonLabel"));
                buttonPane.add(okButton);
                // Pressing Enter anywhere in the dialog runs the same validation and connect path
                // as clicking OK.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton(I18N.getString("NewServer.cancelbuttonLabel"));
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed();
                    }
                });
                cancelButton.setActionCommand(I18N.getString("NewServer.cancelbuttonLabel"));
                buttonPane.add(cancelButton);
            }
        }
        
        DBrowserSettings dbrowserSettings = DBrowserSettings.getInstance();
        serverhostTextField.setText(dbrowserSettings.getProperty(DBrowserSettings.HOST, 
				DBrowserSettings.HOSTDEFAULT));
        portTextField.setText(dbrowserSettings.getProperty(DBrowserSettings.PORT, 
				DBrowserSettings.PORTDEFAULT));
        monitorportTextField.setText(dbrowserSettings.getProperty(DBrowserSettings.MONITORPORT, 
				DBrowserSettings.MONITORPORTDEFAULT));
        // With no saved user ID, the operating-system login name from the "user.name" system
        // property is used.
        useridTextField.setText(dbrowserSettings.getProperty(USERID, System.getProperty("user.name")));
       
        String connectionIdleTimeText = dbrowserSettings.getProperty(DBrowserSettings.CONNECTIONIDLETIME, 
				DBrowserSettings.CONNECTIONIDLETIMEDEFAULT); 
        try {
			// The idle time is stored in milliseconds, but the spinner shows whole minutes, so
			// integer division truncates: 90000 ms shows as 1 and 30000 ms as 0.
			long connectionIdleTime = Long.parseLong(connectionIdleTimeText);
	        keepaliveSpinner.setValue(new Integer((int) (connectionIdleTime / 60000L)));						
		} catch (NumberFormatException numberFormatException) {
	        // A stored value that is not a number falls back to 1 minute, the same as the
	        // spinner's starting value.
	        keepaliveSpinner.setValue(new Integer(1));				
		}      
    } 

    /**
     * Clearing the factory lets the caller see from getDBConnectionFactory that the dialog was
     * cancelled.
     */
    private void cancelButtonActionPerformed() {
        dbConnectionFactory = null;
        dispose();
    }

    /**
     * The checks are nested so that each later step runs only after the earlier ones pass: port,
     * then monitor port, then the connection attempt. Server and port are stored as soon as they
     * are read or parsed, before the range check, so the getters can return values from a rejected
     * attempt.
     */
    private void okButtonActionPerformed() {
        server = serverhostTextField.getText();
        try {
            port = Integer.parseInt(portTextField.getText());
            if (port > -1 && port < 65536) {
                try {
                    monitorport = Integer.parseInt(monitorportTextField.getText());
                    if (monitorport > -1 && monitorport < 65536) {
                        userID = useridTextField.getText();
                        // Minutes become milliseconds in a long multiply, e.g. 5 * 60000L =
                        // 300000; the L suffix keeps large spinner values from overflowing int.
                        connectionKeepAlive = ((Integer)keepaliveSpinner.getValue()).intValue() * 60000L;                  
                        try {
                        	// The factory is assigned before the connection is attempted, so after
                        	// a failed attempt this field holds the factory even though no
                        	// connection exists.
                        	dbConnectionFactory = new DBConnectionFactory(server, port, monitorport, connectionKeepAlive);
                            dbConnection = dbConnectionFactory.getDBConnection();
                            // Only a spinner value of 0 gives a value below 1000 ms. The
                            // connection opened above then serves only to prove the server is
                            // reachable, and it is closed and dropped.
                            if (connectionKeepAlive < 1000L) {
                                dbConnection.close();
                                dbConnection = null;
                            }
                            // Settings are saved only after the connection has succeeded, and the
                            // idle time is written in milliseconds, the unit the constructor reads
                            // back.
                            if (savePreferencesCheckBox.isSelected()) {
                                DBrowserSettings dbrowserSettings = DBrowserSettings.getInstance();
                                dbrowserSettings.setProperty(DBrowserSettings.HOST, server);
                                dbrowserSettings.setProperty(DBrowserSettings.PORT, Integer.toString(port));
                                dbrowserSettings.setProperty(DBrowserSettings.MONITORPORT, Integer.toString(monitorport));
                                dbrowserSettings.setProperty(USERID, userID);
                                dbrowserSettings.setProperty(DBrowserSettings.CONNECTIONIDLETIME, Long.toString(connectionKeepAlive));
                                dbrowserSettings.save();
                            }
                            dispose();
                        } catch (IOException|CommunicationProtocolException|DBException ex) {
                            // The message shows the exception's class name and its message, with
                            // an empty string when the exception has no message.
                            String messageText = MyMessageFormat.format(I18N.getString("NewServer.noserverreachable"), 
                                    new String[] { ex.getClass().getName(), ex.getMessage() == null ? "" : ex.getMessage().toString() } );
                            errorMessageLabel.setText(messageText);
                        }                   
                    } else {
                        // A range error only turns the label red and does not touch
                        // errorMessageLabel; the dialog stays open for another try.
                        monitorPortLabel.setForeground(Color.red);                   
                    }
                } catch (NumberFormatException numberFormatException) {
                    monitorPortLabel.setForeground(Color.red);                   
                }
            } else {
                portLabel.setForeground(Color.red);                   
            }    
        } catch (NumberFormatException numberFormatException) {
            portLabel.setForeground(Color.red);                   
        }
    }

    /*
     * The DBConnection object that was created for this new server, so it is already connected.
     * It will be null if no connection was made or because of a keepalive value < 1000 (ms),
     * as this means there will be a connection on a "as-needed" basis.
     */
    final DBConnection getDBConnection() {
        return dbConnection;
    }
    
    /**
     * Returns the factory from the last OK attempt that got as far as creating one, or null if the
     * dialog was cancelled or that point was never reached.
     */
    final DBConnectionFactory getDBConnectionFactory() {
    	return dbConnectionFactory;
    }

    /*
     * The port the user decided to connect to.
     */
    final int getPort() {
        // Returns 0 until an OK press has parsed the port field.
        return port;
    }

    // The server the user decided to connect to.
    final String getServer() {
        return server;
    }
    
    final String getUserID() {
        return userID;
    }
}
