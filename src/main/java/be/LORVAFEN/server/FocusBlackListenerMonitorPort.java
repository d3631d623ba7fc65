/*
 * Focus listener that turns the monitor port label of the given RequestLicense_SW black whenever
 * the component it is attached to gains focus.
 */
package be.LORVAFEN.server;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusBlackListenerMonitorPort extends FocusAdapter {

    final RequestLicense_SW sw;

    FocusBlackListenerMonitorPort(RequestLicense_SW sw) {
        super();
        this.sw = sw;
    }

    @Override
    public void focusGained(final FocusEvent fe) {
        this.sw.monitorPortLabel.setForeground(Color.BLACK);
    }

}
