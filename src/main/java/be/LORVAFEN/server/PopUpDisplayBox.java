/*
 * Read-only text dialog for showing one message. showMessage queues a MessageDialogRunnable on the
 * event dispatch thread when a display is available, and main shows a dialog built from its first
 * argument. The constructor fills a bordered centre panel with a wrapping, non-editable text area
 * and places a right-aligned OK and Cancel button row below it.
 */
package be.LORVAFEN.server;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * <p>Used to show a text message in a pop-up window</p>
 */
class PopUpDisplayBox extends JDialog {

	private static final long serialVersionUID = -8836932413600436973L;
	
	static void showMessage(String message) {
		// In a headless environment nothing is queued and the call simply returns, so command line
		// tools can call it without a display.
		if(!GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance()) {
			EventQueue.invokeLater(new MessageDialogRunnable(message));
		}
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			PopUpDisplayBox dialog = new PopUpDisplayBox(args);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final JPanel contentPanel = new JPanel();
	private JTextArea textArea;

	/**
	 * Create the dialog.
	 */
	PopUpDisplayBox(String[] args) {
		setMinimumSize(new Dimension(640, 480));
		setPreferredSize(new Dimension(800, 600));
		
		// Window enlarges bounds below its minimum size, so this 450 by 300 request ends up at
		// least 640 by 480.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setMinimumSize(new Dimension(600, 440));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		textArea = new JTextArea();
		textArea.setMinimumSize(new Dimension(600, 400));
		textArea.setPreferredSize(new Dimension(600, 400));
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setFont(new Font("Times New Roman", Font.PLAIN, 12));
		// Requires at least one argument; an empty array throws ArrayIndexOutOfBoundsException
		// here.
		textArea.setText(args[0]);


		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(textArea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap())
		);
		// Vertically the text area starts at its preferred height, may shrink to 384 pixels and
		// can grow without limit; horizontally it stretches between container gaps on both sides.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(textArea, GroupLayout.PREFERRED_SIZE, 384, Short.MAX_VALUE)
					.addContainerGap())
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new CloseButtonListener(this));
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Making OK the default button lets Enter trigger it; Cancel uses a different
				// listener class.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new DisposeButtonListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
}
