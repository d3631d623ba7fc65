/*
 * Relays focus changes to the wrapped window: gaining focus calls highlightDataSpaces and losing
 * it calls resetDataSpacesHighlight, so each highlight is undone when focus leaves.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysGenFocusAdapter extends FocusAdapter {

    SysGenFocusAdapter(SysGen_SW_obsoleted adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void focusGained(FocusEvent e) {
        adaptee.highlightDataSpaces();
    }

    @Override
    public void focusLost(FocusEvent e) {
        adaptee.resetDataSpacesHighlight();
    }

    final SysGen_SW_obsoleted adaptee;

}
