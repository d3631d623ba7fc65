package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener that disposes the frame of {@link SysGen_SW}.
 */
class SetupButtonActionListener implements ActionListener
{
  final SysGen_SW sysGenNdw;

  SetupButtonActionListener(SysGen_SW sysGenNdw)
  {
    this.sysGenNdw = sysGenNdw;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Any action on the button disposes the whole frame; the event is ignored.
    sysGenNdw.disposeFrame();
  }
}
