/*
 * Builds the HTML page for an online presentation function by filling text templates. The
 * constructor reads a body template and a form template from resources named after the
 * presentation. createOutputData copies both and substitutes tokens in a fixed order: locale
 * labels written as ::label::, then field values, where [[name]] takes the plain string and
 * {{name}} takes the rendered HTML, then any [[name]] still left as an architecture field. The
 * results and a row of submit buttons for the presentation's actions go into the shared
 * Architecture.architectureHtml page, and a last pass resolves that page's own [[name]] tokens.
 */
package be.RENROVEX.PresentationLayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class HTMLPresentationHandler {
	private static final String BODYHTML=".bodyhtml"; //$NON-NLS-1$
	private static final String FORMHTML=".formhtml"; //$NON-NLS-1$
	/**
	 * Both templates are read once, in the constructor, and are only copied when rendering, so one
	 * handler can build the page many times.
	 */
	private String bodyOutputTemplate;
	private String formOutputTemplate;
	private OnLinePresentationFunction userFunction;
	HTMLPresentationHandler(OnLinePresentationFunction userFunction) {
		this.userFunction=userFunction;
		// For a presentation named Orders the resources are Orders.bodyhtml and Orders.formhtml,
		// looked up through Architecture.getResourceReader with the function's own class.
		String presentationName=userFunction.getPresentation().getName();
		String bodyHTMLResourceName=new StringBuilder(String.valueOf(presentationName)).append(BODYHTML).toString();
		String formHTMLResourceName=new StringBuilder(String.valueOf(presentationName)).append(FORMHTML).toString();
		Class<? extends OnLinePresentationFunction> applicationClass=userFunction.getClass();
    	try {
			BufferedReader in=Architecture.getResourceReader(bodyHTMLResourceName, applicationClass);
			StringBuilder templateText=new StringBuilder(8192);
			try {
				String line;
				while ((line=in.readLine())!=null) {
					// readLine drops line terminators and nothing is put in their place, so the
					// template becomes a single line and the end of one line runs straight into
					// the start of the next.
					templateText.append(line);
				}
				bodyOutputTemplate=templateText.toString();
			}
			catch (IOException e1) {
				// A read failure does not stop construction: the error text becomes the template,
				// so it shows up in the rendered page instead.
				bodyOutputTemplate=new StringBuilder("Error while building page template : ").append(e1.getMessage()).toString(); //$NON-NLS-1$
			}
			finally {
				try {
					// Runs whether reading succeeded or failed; a failure to close is only printed
					// and does not change the template.
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace(System.err);
				}
			}
		} 
    	catch (ResourceNotFoundException e) {
			// A missing resource gives an empty template, so a presentation can have a body
			// without a form, or a form without a body.
			bodyOutputTemplate=""; //$NON-NLS-1$
		}
    	try {
			BufferedReader in=Architecture.getResourceReader(formHTMLResourceName, applicationClass);
			StringBuilder templateText=new StringBuilder(8192);
			try {
				String line;
				while ((line=in.readLine())!=null) {
					templateText.append(line);
				}
				formOutputTemplate=templateText.toString();
			}
			catch (IOException e1) {
				formOutputTemplate=new StringBuilder("Error while building form template : ").append(e1.getMessage()).toString(); //$NON-NLS-1$
			}
			finally {
				try {
					in.close();
				} catch (IOException e2) {
					e2.printStackTrace(System.err);
				}
			}
		} 
    	catch (ResourceNotFoundException e) {
    		formOutputTemplate=""; //$NON-NLS-1$
		}
	}
	String createOutputData(Locale locale) {
		Presentation presentation=userFunction.getPresentation();
		HashMap<String, PresentationField> presentationFields=presentation.getPresentationFields();
		HashMap<String, WaarValue> presentationValues=presentation.getPresentationValues();
		// Work on copies so the stored templates keep their tokens for the next call.
		StringBuilder formOutput=new StringBuilder(formOutputTemplate);
		StringBuilder bodyOutput=new StringBuilder(bodyOutputTemplate);
		Properties presentationLocaleLabels=presentation.getLabels(locale);
 		// Labels are replaced before fields, so a label value that contains a [[field]] or
 		// {{field}} token is filled in by the later passes.
 		for (String label:presentationLocaleLabels.stringPropertyNames()) {
			String labelRef=new StringBuilder("::").append(label).append("::").toString();  //$NON-NLS-1$//$NON-NLS-2$
			String labelValue=presentationLocaleLabels.getProperty(label);
			// The search goes on after each replacement, so a label value that contains its own
			// token is not replaced again.
			ListRenderer.replaceAll(bodyOutput, labelRef, labelValue);
			ListRenderer.replaceAll(formOutput, labelRef, labelValue);
		}    	
		Iterator<Map.Entry<String,PresentationField>> i_presentationFields=presentationFields.entrySet().iterator();
		while (i_presentationFields.hasNext()) {
			Map.Entry<String,PresentationField> me=i_presentationFields.next();
			String fieldName=me.getKey();
			PresentationField presentationField=me.getValue();
			WaarValue presentationFieldValue=presentationValues.get(fieldName);
			String presentationFieldHtmlValue;
			String presentationFieldRenderedHtmlValue;
			// A field with no entry in the value map gets the empty representations from its type
			// and renderer instead of a value.
			if (presentationFieldValue==null) {
				presentationFieldHtmlValue=presentationField.getType().getEmptyNakedStringRepresentation(presentationField, locale);
				presentationFieldRenderedHtmlValue=presentationField.getPresentationRenderer().getEmptyHTML(presentationField,  locale);
			}
			else {
				presentationFieldHtmlValue=presentationField.getType().getNakedStringRepresentation(presentationFieldValue, userFunction, presentationField, locale);
				presentationFieldRenderedHtmlValue=presentationField.getPresentationRenderer().getHTML(presentationFieldValue, userFunction, presentationField, locale);
			}
			// Each field has two token forms: [[name]] takes the type's plain string form,
			// {{name}} takes the renderer's HTML. Both templates get both forms.
			String htmlFieldRef=new StringBuilder("[[").append(fieldName).append("]]").toString();  //$NON-NLS-1$//$NON-NLS-2$
			ListRenderer.replaceAll(bodyOutput, htmlFieldRef, presentationFieldHtmlValue);
			ListRenderer.replaceAll(formOutput, htmlFieldRef, presentationFieldHtmlValue);
			htmlFieldRef=new StringBuilder("{{").append(fieldName).append("}}").toString();  //$NON-NLS-1$//$NON-NLS-2$
			ListRenderer.replaceAll(bodyOutput, htmlFieldRef, presentationFieldRenderedHtmlValue);
			ListRenderer.replaceAll(formOutput, htmlFieldRef, presentationFieldRenderedHtmlValue);
		}
		int pb;
		// Any [[name]] still present here is not a presentation field. The loop rescans from the
		// start after each replacement until no "[[" is left.
		do {
			// Every "[[" left here is treated as an architecture field; one without a closing "]]"
			// ends the scan and is left as it is.
			pb=bodyOutput.toString().indexOf("[["); //$NON-NLS-1$
			if (pb>=0) {
				String fieldName=bodyOutput.substring(pb+2);
				int pe=fieldName.indexOf("]]"); //$NON-NLS-1$
				if (pe<0) break;
				fieldName=fieldName.substring(0, pe);
				String fieldValue;
				try {
					fieldValue=Architecture.getArchitectureFieldValue(fieldName, userFunction);
				} catch (NotAnArchitectureFieldException e) {
					// An unknown name becomes ##name##, which has no "[[", so the next scan moves
					// past it.
					fieldValue=new StringBuilder("##").append(fieldName).append("##").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// pe is counted from pb+2, so pb+pe+4 is the end of the whole token. For example,
				// "[[USER]]" at pb=10 gives pe=4, and characters 10 to 18 are deleted, which is
				// all 8 characters.
				bodyOutput.delete(pb, pb+pe+4);
				bodyOutput.insert(pb, fieldValue);
			}
		} while (pb>=0);
		// The same architecture-field pass as above, run on the form output.
		do {
			pb=formOutput.toString().indexOf("[["); //$NON-NLS-1$
			if (pb>=0) {
				String fieldName=formOutput.substring(pb+2);
				int pe=fieldName.indexOf("]]"); //$NON-NLS-1$
				if (pe<0) break;
				fieldName=fieldName.substring(0, pe);
				String fieldValue;
				try {
					fieldValue=Architecture.getArchitectureFieldValue(fieldName, userFunction);
				} catch (NotAnArchitectureFieldException e) {
					fieldValue=new StringBuilder("##").append(fieldName).append("##").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				formOutput.delete(pb, pb+pe+4);
				formOutput.insert(pb, fieldValue);
			}
		} while (pb>=0);
    	LinkedList<String> presentationActions=presentation.getPresentationActions();
    	Iterator<String> i_presentationActions=presentationActions.iterator(); 
    	String actionsHtml="";
    	// Each action button gets its own tab index: the first gets 30021, the next 30022, and so
    	// on, in the order of the presentation's action list.
    	int tabIndex=30021;
    	while (i_presentationActions.hasNext()) {
    		String action=i_presentationActions.next();
    		actionsHtml=new StringBuilder(actionsHtml).append("<INPUT type=\"submit\" name=\"Action\" value=\"")
    		.append(action).append("\" tabindex=\"").append(tabIndex++).append("\">").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
		// Only the first occurrence of each placeholder is replaced; 12 and 15 are the lengths of
		// "[[BODYHTML]]" and "[[ACTIONSHTML]]".
		StringBuilder hout=new StringBuilder(Architecture.architectureHtml);
    	int bc=hout.toString().indexOf("[[BODYHTML]]"); //$NON-NLS-1$
    	if (bc>=0) hout.replace(bc, bc+12, bodyOutput.toString());	
    	int fc=hout.toString().indexOf("[[FORMHTML]]"); //$NON-NLS-1$
    	if (fc>=0) hout.replace(fc, fc+12, formOutput.toString());	
    	int ac=hout.toString().indexOf("[[ACTIONSHTML]]"); //$NON-NLS-1$
    	if (ac>=0) hout.replace(ac, ac+15, actionsHtml);	
    	// Body and form were resolved before insertion, so this pass mainly handles [[name]]
    	// tokens written in the architecture page itself.
    	do {
			pb=hout.toString().indexOf("[["); //$NON-NLS-1$
			if (pb>=0) {
				String fieldName=hout.substring(pb+2);
				int pe=fieldName.indexOf("]]"); //$NON-NLS-1$
				if (pe<0) break;
				fieldName=fieldName.substring(0, pe);
				String fieldValue;
				try {
					fieldValue=Architecture.getArchitectureFieldValue(fieldName, userFunction);
				} catch (NotAnArchitectureFieldException e) {
					fieldValue=new StringBuilder("##").append(fieldName).append("##").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
				hout.delete(pb, pb+pe+4);
				hout.insert(pb, fieldValue);
			}
		} while (pb>=0);
    	return hout.toString();
	}
}
