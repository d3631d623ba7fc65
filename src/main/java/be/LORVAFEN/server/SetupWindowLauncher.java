/*
 * Builds a SysGen_SW from the stored command-line arguments, parsed by MyCommandLineParameters
 * with "INSTALL_PATH", and then shows its frame.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyCommandLineParameters;

/**
 * Shows a new {@link SysGen_SW}.
 */
class SetupWindowLauncher implements Runnable
{
  private final String[] clp;

  SetupWindowLauncher(String[] args)
  {
    this.clp = args;
  }

  @Override
  public void run()
  {
    new SysGen_SW(MyCommandLineParameters.getCommandLineParameters(this.clp,
                             "INSTALL_PATH",null)).frame.setVisible(true);
  }
}
