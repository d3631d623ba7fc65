/*
 * Ties the files label of a SysGen_SW window to focus: gaining focus highlights the label and
 * losing it resets the label.
 */
package be.LORVAFEN.server;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * A <code>FocusAdapter</code> for {@link SysGen_SW}.
 */
class SetupWindowFocusAdapter extends FocusAdapter
{
  final SysGen_SW sysGenNdw;

  SetupWindowFocusAdapter(SysGen_SW sysGenNdw)
  {
    this.sysGenNdw = sysGenNdw;
  }

  @Override
  public void focusGained(FocusEvent e)
  {
    sysGenNdw.highlightFilesLabel();
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    sysGenNdw.resetFilesLabel();
  }
}
