/*
 * Runnable that opens the license-request window with the given arguments. It prints any
 * construction failure instead of rethrowing it.
 */
package be.LORVAFEN.server;

class RequestLicenseLauncher implements Runnable {
	private final String[] args;

	RequestLicenseLauncher(String[] args) {
		this.args = args;
	}

	@Override
	public void run() {
		try {
			RequestLicense_SW window = new RequestLicense_SW(args);
			window.frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
