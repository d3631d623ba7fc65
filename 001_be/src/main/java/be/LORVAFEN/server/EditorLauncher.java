/*
 * When run, shows an ErrorPrinter built on a fresh JFrame with flag true and the stored title,
 * watched by a LauncherWindowListener that holds this launcher.
 */
package be.LORVAFEN.server;

import javax.swing.JFrame;

class EditorLauncher implements Runnable {

    private final String title;

    EditorLauncher(String title) {
        this.title = title;
    }

    @Override
    public void run() {
        ErrorPrinter frame = new ErrorPrinter(new JFrame(), true, title);
        frame.addWindowListener(new LauncherWindowListener(this));
        frame.setVisible(true);
    }
}
