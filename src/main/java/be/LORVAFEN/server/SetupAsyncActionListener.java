package be.LORVAFEN.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An asynchronous wrapper for
 * {@link SysGen_SW#install()}.
 */
final class SetupAsyncActionListener implements ActionListener, Runnable
{
  final SysGen_SW sysGenNdw;
  /**
   * The SysGen_SW object whose install() method we wish to call
   *  asynchronously.
   */
  private SysGen_SW target;

  /**
   * SetupAsyncActionListener constructor.
   */
  public SetupAsyncActionListener(SysGen_SW sysGenNdw, SysGen_SW anObject)
  {
    this.sysGenNdw = sysGenNdw;
    // install() is called on target, not on sysGenNdw.
    target = anObject;
  }

  /**
   * Asynchronously calls {@link #run()}.
   * @param ae is the wrapper method ActionEvent.  It is
   *  ignored.
   */
  @Override
  public void actionPerformed(ActionEvent ae)
  {
    (new Thread(this)).start();
  }

  /**
   * Invokes {@link SysGen_SW#install()}.
   */
  @Override
  public void run()
  {
    // Runs on the thread that actionPerformed starts, keeping install work off the thread that
    // delivered the click. Each click starts another thread.
    target.install();
  }
}
