/*
 * Focus listener for a SysGen_SW window: it highlights the relvars label when focus is gained and
 * resets it when focus is lost.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysGenFocusGainLostListenerC extends FocusAdapter {
    final SysGen_SW sysGen;

    SysGenFocusGainLostListenerC(SysGen_SW sysGen_SW) {
        this.sysGen = sysGen_SW;
    }

    public void focusGained(FocusEvent focusEvent) {
        this.sysGen.highlightRelvarsLabel();
    }

    public void focusLost(FocusEvent focusEvent) {
        this.sysGen.resetRelvarsLabel();
    }
}
