/*
 * Forwards each action event to the wrapped window's chooseDirectory, ignoring the event details;
 * the window is fixed at construction.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SysGenActionListener implements ActionListener {

    SysGenActionListener(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.chooseDirectory();
    }

    final SysGen_SW_obsoleted adaptee;

}
