/*
 * Focus listener that turns the host label of the given RequestLicense_SW black whenever the
 * component it is attached to gains focus.
 */
package be.LORVAFEN.server;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusBlackListenerHost extends FocusAdapter {

    final RequestLicense_SW sw;

    FocusBlackListenerHost(RequestLicense_SW sw) {
        super();
        this.sw = sw;
    }

    @Override
    public void focusGained(final FocusEvent fe) {
        this.sw.hostLabel.setForeground(Color.BLACK);
    }

}
