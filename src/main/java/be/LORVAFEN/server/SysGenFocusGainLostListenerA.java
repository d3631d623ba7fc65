/*
 * Focus listener for a SysGen_SW window: it highlights the files label when focus is gained and
 * resets it when focus is lost.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SysGenFocusGainLostListenerA extends FocusAdapter {
    final SysGen_SW sysGen;

    SysGenFocusGainLostListenerA(SysGen_SW sysGen_SW) {
        this.sysGen = sysGen_SW;
    }

    public void focusGained(FocusEvent focusEvent) {
        this.sysGen.highlightFilesLabel();
    }

    public void focusLost(FocusEvent focusEvent) {
        this.sysGen.resetFilesLabel();
    }
}
