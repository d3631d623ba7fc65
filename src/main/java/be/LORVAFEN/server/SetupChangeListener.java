package be.LORVAFEN.server;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A change listener for {@link SysGen_SW}.
 */
class SetupChangeListener implements ChangeListener
{
  final SysGen_SW sysGenNdw;

  SetupChangeListener(SysGen_SW sysGenNdw)
  {
    this.sysGenNdw = sysGenNdw;
  }

  /**
   * Calls {@link SysGen_SW#invalidateProgressBar()}.
   * @param event the change event.
   */
  @Override
  public void stateChanged(ChangeEvent event)
  {
    // Any state change marks the progress bar invalid; the event's source is never inspected.
    sysGenNdw.invalidateProgressBar();
  }
}
