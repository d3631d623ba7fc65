/*
 * Focus listener that, like FocusBlackListenerPort, turns the port label of the given
 * RequestLicense_SW black on focus gain.
 */
package be.LORVAFEN.server;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusBlackListenerPortSecond extends FocusAdapter {

    final RequestLicense_SW sw;

    FocusBlackListenerPortSecond(RequestLicense_SW sw) {
        super();
        this.sw = sw;
    }

    @Override
    public void focusGained(final FocusEvent fe) {
        this.sw.portLabel.setForeground(Color.BLACK);
    }

}
