package be.LORVAFEN.server;

import be.LORVAFEN.util.CommandLineParameters;

/**
 * Opens a {@link SysGen_SW} window, passing it the INSTALL_PATH command line parameter.
 */
class MainLauncher implements Runnable
{
  /**
   * The array is stored as given, not copied, so later changes by the caller show through.
   */
  private final String[] args;

  MainLauncher(String[] args)
  {
    this.args = args;
  }

  public void run()
  {
    SysGen_SW sysGenWindow = new SysGen_SW(CommandLineParameters.getCommandLineParameters(args, "INSTALL_PATH", null));
    sysGenWindow.frame.setVisible(true);
  }

}
