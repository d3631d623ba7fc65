/*
 * Tells a SysGen_SW window that its installation text is no longer valid whenever input-method
 * text changes.
 */
package be.LORVAFEN.server;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

/**
 * <code>InputMethodListener</code> that invalidates the installation
 *  text when it changes.
 */
class SetupInputMethodListener implements InputMethodListener
{
  final SysGen_SW sysGenNdw;

  SetupInputMethodListener(SysGen_SW sysGenNdw)
  {
    this.sysGenNdw = sysGenNdw;
  }

  /**
   * Caret moves alone leave the text unchanged, so nothing is invalidated.
   */
  @Override
  public void caretPositionChanged(InputMethodEvent e) { }

  @Override
  public void inputMethodTextChanged(InputMethodEvent event)
  {
    sysGenNdw.invalidateInstallationText();
  }
}
