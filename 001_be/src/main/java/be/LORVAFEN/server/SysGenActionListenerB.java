/*
 * Forwards each action event to the wrapped window's close method, ignoring the event details; the
 * window is fixed at construction.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SysGenActionListenerB implements ActionListener {

    SysGenActionListenerB(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.close();
    }

    final SysGen_SW_obsoleted adaptee;

}
