/*
 * When run, creates a new SysGen_SW_obsoleted window and makes it visible.
 */
package be.LORVAFEN.server;

class SysGenLauncher implements Runnable {

    @Override
    public void run() {
        SysGen_SW_obsoleted nw = new SysGen_SW_obsoleted();
        nw.setVisible(true);
    }
}
