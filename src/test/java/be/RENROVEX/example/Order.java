package be.RENROVEX.example;

import be.RENROVEX.PresentationLayer.GenericLongValue;
import be.RENROVEX.PresentationLayer.LogicalValue;
import be.RENROVEX.PresentationLayer.NameValue;
import be.RENROVEX.PresentationLayer.OnLinePresentationFunction;
import be.RENROVEX.PresentationLayer.WaarException;

/**
 * The example function: its presentation "Order" asks for an article, a quantity and express
 * delivery; OK confirms the order on the same presentation.
 */
public class Order extends OnLinePresentationFunction {

	@Override
	public void doInitialLogic() {
	}

	@Override
	public void doPresentationLogic() throws WaarException {
		// Each presentation value must have the cast type, otherwise a ClassCastException ends the
		// logic.
		String article = ((NameValue) getPresentationValue("Article")).getName();
		long quantity = ((GenericLongValue) getPresentationValue("Quantity")).getLonginteger();
		boolean express = ((LogicalValue) getPresentationValue("Express")).getValue();
		// With quantity 3, article "Pen" and express set, the confirmation reads "3 x Pen
		// (express)".
		setPresentationValue("Confirmation", quantity + " x " + article + (express ? " (express)" : ""));
	}

	@Override
	public void doResumeLogic() {
	}

	/**
	 * The presentation is named after the function.
	 */
	@Override
	public String getInitialPresentationName() {
		return null;
	}

	@Override
	public String getPresentationFunctionDescription(String language) {
		// The same description is returned whatever the language.
		return "Order an article";
	}

	/**
	 * The function stays after OK, to show the confirmation.
	 */
	@Override
	public boolean leaveFunctionOnExit() {
		return false;
	}
}
