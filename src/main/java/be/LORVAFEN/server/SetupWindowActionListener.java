package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener for {@link SysGen_SW}.
 */
class SetupWindowActionListener implements ActionListener
{
  final SysGen_SW sysGenNdw;

  SetupWindowActionListener(SysGen_SW sysGenNdw)
  {
    this.sysGenNdw = sysGenNdw;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Every action event is forwarded to chooseDataDirectory(); the event itself is not passed on.
    sysGenNdw.chooseDataDirectory();
  }
}
