/*
 * Relays focus changes to the wrapped window: gaining focus calls highlightRelvars and losing it
 * calls resetRelvarsHighlight, so each highlight is undone when focus leaves.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysGenFocusAdapterC extends FocusAdapter {

    SysGenFocusAdapterC(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void focusGained(FocusEvent e) {
        adaptee.highlightRelvars();
    }

    @Override
    public void focusLost(FocusEvent e) {
        adaptee.resetRelvarsHighlight();
    }

    final SysGen_SW_obsoleted adaptee;

}
