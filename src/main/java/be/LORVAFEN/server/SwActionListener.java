/*
 * Action listener that makes every action event from its source call validateFields on the
 * RequestLicense_SW given at construction.
 */
package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwActionListener implements ActionListener {

    final RequestLicense_SW sw;

    SwActionListener(RequestLicense_SW sw) {
        super();
        this.sw = sw;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.sw.validateFields();
    }

}
