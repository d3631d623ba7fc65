/*
 * Relays focus changes to the wrapped window: gaining focus calls highlightFiles and losing it
 * calls resetFilesHighlight, so each highlight is undone when focus leaves.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysGenFocusAdapterB extends FocusAdapter {

    SysGenFocusAdapterB(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void focusGained(FocusEvent e) {
        adaptee.highlightFiles();
    }

    @Override
    public void focusLost(FocusEvent e) {
        adaptee.resetFilesHighlight();
    }

    final SysGen_SW_obsoleted adaptee;

}
