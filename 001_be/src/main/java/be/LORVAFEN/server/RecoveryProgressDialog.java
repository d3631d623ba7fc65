/*
 * Non-modal window that shows how far reading a journal file has got. The constructor takes the
 * file length as the total and lays out a progress bar and two labels. The caller then passes
 * bytes read and elapsed time to update, which sets the percentage, the kilobyte counts and a time
 * estimate.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

final class RecoveryProgressDialog extends JDialog {
   @Override
   public void dispose() {
      // The first call disposes the hidden owner frame, which in turn disposes this dialog
      if(!this.parentDisposed) {
         // The flag is set first so the nested call coming back from the owner reaches
         // super.dispose instead of starting over.
         this.parentDisposed = true;
         JFrame parent = (JFrame)this.getParent();
         parent.dispose();
      } else {
         super.dispose();
      }

   }

   public RecoveryProgressDialog(Journal journal) {
      // The owner is a fresh JFrame that is never shown; false makes the dialog non-modal.
      super(new JFrame(), false);
      this.parentDisposed = false;
      this.progressLabel = new JLabel();
      this.timeLabel = new JLabel();
      this.progressBar.setMinimum(0);
      this.progressBar.setMaximum(100);
      // 2 is DISPOSE_ON_CLOSE, so closing the window runs the dispose above.
      this.setDefaultCloseOperation(2);
      this.setTitle(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.Title"), new String[]{journal.getFileName()}));
      this.totalBytes = journal.getFileLength();
      // Filling the labels before pack lets the layout size them.
      this.update(0L, 0L);
      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.progressLabel, -1, 380, 32767).addComponent(this.progressBar, -1, 380, 32767).addComponent(this.timeLabel)).addContainerGap()));
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.progressBar, -2, -1, -2).addGap(18, 18, 18).addComponent(this.progressLabel).addGap(18, 18, 18).addComponent(this.timeLabel).addContainerGap(-1, 32767)));
      this.pack();
   }

   void update(long bytesRead, long elapsedMillis) {
      // Example: a 50,000-byte file gives 500 bytes per percent, so 12,500 bytes read shows 25;
      // files under 100 bytes always show 0, and reads past the total are capped at 100.
      long bytesPerPercent = this.totalBytes / 100L;
      int percent = bytesPerPercent > 0L ? (int)(Math.min(bytesRead, this.totalBytes) / bytesPerPercent) : 0;
      this.progressLabel.setText(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.BytesOfTotal"), new String[]{Long.toString(bytesRead / 1024L), Long.toString(this.totalBytes / 1024L), Long.toString((long)percent)}));
      if(percent > 0) {
         // Elapsed time is cut to whole seconds and scaled by 100 over the percentage: 30,000 ms
         // at 25 percent gives 120.
         this.timeLabel.setText(MyMessageFormat.format(Messages.getString("RecoveryProgressBar.Etc"), new String[]{Long.toString((long)((double)(elapsedMillis / 1000L) * (100.0D / (double)percent)))}));
      } else {
         this.timeLabel.setText("");
      }

      this.progressBar.setValue(percent);
   }

   private boolean parentDisposed;
   private JProgressBar progressBar = new JProgressBar();
   private static final long serialVersionUID = 3857672884290098136L;
   private long totalBytes;
   private JLabel progressLabel;
   private JLabel timeLabel;
}
