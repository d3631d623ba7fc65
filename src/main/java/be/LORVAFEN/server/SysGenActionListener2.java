package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes every action event to SysGen_SW.chooseDataDirectory; the event itself is ignored.
 */
class SysGenActionListener2 implements ActionListener {
    final SysGen_SW sysGen;

    SysGenActionListener2(SysGen_SW sysGen_SW) {
        this.sysGen = sysGen_SW;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        this.sysGen.chooseDataDirectory();
    }
}
