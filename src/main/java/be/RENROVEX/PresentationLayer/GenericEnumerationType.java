package be.RENROVEX.PresentationLayer;

/**
 * All enumeration related presentationTypes descend from this class
 */
public abstract class GenericEnumerationType extends PresentationType {

}
