/*
 * An online presentation function whose initial, presentation and resume logic do nothing, which
 * names no initial presentation and gives only a description text.
 */
package be.RENROVEX.PresentationLayer;

class IdentifyUser extends OnLinePresentationFunction {

	@Override
	public void doInitialLogic() {
	}

	@Override
	public void doPresentationLogic() {
	}

	@Override
	public void doResumeLogic() {
	}

	@Override
	public String getInitialPresentationName() {
		return null;
	}

	@Override
	public String getPresentationFunctionDescription(String language) {
		return I18N.getString(Architecture.getDefaultLocale(), "IdentifyUser.Text"); //$NON-NLS-1$
	}

}
