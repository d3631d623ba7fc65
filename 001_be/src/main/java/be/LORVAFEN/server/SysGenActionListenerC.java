/*
 * Forwards each action event to the wrapped window's install method, ignoring the event details;
 * the window is fixed at construction.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SysGenActionListenerC implements ActionListener {

    SysGenActionListenerC(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.install();
    }

    final SysGen_SW_obsoleted adaptee;

}
