/*
 * Shows a non-modal window while a journal file is recovered: a percentage bar, a line with bytes
 * done and total in KiB, and a time estimate. The journal length is read once in the constructor,
 * and updateProgress must then be called with running byte counts and elapsed time. Closing the
 * window or disposing it also disposes the hidden frame that owns it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

final class RecoveryProgressDialog extends JDialog {

	/**
	 * Set on the first dispose() call so that the second call, which comes back through the owner
	 * frame, goes to the real dispose.
	 */
	private boolean disposing = false;

	@Override
	public void dispose() {
		// Disposing the owner frame also disposes the windows it owns, so this method runs again
		// with the flag set and reaches super.dispose().
		if (!disposing) {
			disposing = true;
			((JFrame)getParent()).dispose();
		} else {
			super.dispose();
		}
	}
	
	private static final long serialVersionUID = 3857672884290098136L;
	private JLabel bytesLabel;
	private JLabel etaLabel;
	private JProgressBar progressBar;
	private long totalBytes;

	public RecoveryProgressDialog(JournalFile journalFile) {
		// The owner is a new JFrame that is never shown; false makes the dialog non-modal.
		super(new JFrame(), false);
		progressBar = new JProgressBar();
		bytesLabel = new JLabel();
		etaLabel = new JLabel();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.Title"), new String[]{journalFile.getFileName()}));
		// The total is read only here, so growth of the journal file after this point is not
		// reflected.
		totalBytes = journalFile.getLength();
		// Fills the labels with zero progress before layout so that pack() sizes the window around
		// real text.
		updateProgress(0, 0);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(bytesLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
					.addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
					.addComponent(etaLabel))
				.addContainerGap())
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(bytesLabel)
				.addGap(18, 18, 18)
				.addComponent(etaLabel)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			);
		pack();
	}

	void updateProgress(long bytes, long elapsedMillis) {
		// Percentage done: bytes are capped at the total and then divided by one percent of the
		// total. For example, total 2,000,000 and bytes 500,000 give 500,000 / 20,000 = 25.
		// A journal under 100 bytes stays at 0%.
		int progress = totalBytes / 100L > 0 ? (int)(Math.min(bytes, totalBytes)/(totalBytes/100L)) : 0;
		// Sizes are shown in whole KiB by integer division, so 500,000 bytes shows as 488.
		bytesLabel.setText(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.BytesOfTotal"), new String[]{Long.toString(bytes/1024),Long.toString(totalBytes/1024),Long.toString(progress)}));
		if (progress > 0) {
			// Elapsed time is cut to whole seconds first, then divided by the fraction done. For
			// example, 30,500 ms at 25% gives 30 × 4.0 = 120, the projected total run time in
			// seconds including time already spent.
			etaLabel.setText(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.Etc"), new String[]{Long.toString((long) (elapsedMillis/1000*(100.0/progress)))}));
		} else {
			etaLabel.setText("");
		}
		progressBar.setValue(progress);
	}

}
