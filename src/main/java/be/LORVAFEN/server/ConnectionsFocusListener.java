package be.LORVAFEN.server;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus listener that turns the window's connections label back to black whenever its component gains
 * focus. Losing focus keeps FocusAdapter's empty default.
 */
class ConnectionsFocusListener extends FocusAdapter {

    /**
     * The owning window. Its connectionsLabel is read on every focus gain, so it must not be null.
     */
    final RequestLicense_SW sw;

    ConnectionsFocusListener(RequestLicense_SW sw) {
        super();
        this.sw = sw;
    }

    @Override
    public void focusGained(final FocusEvent fe) {
        this.sw.connectionsLabel.setForeground(Color.BLACK);
    }

}
