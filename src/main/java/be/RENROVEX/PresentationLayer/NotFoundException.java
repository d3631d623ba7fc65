package be.RENROVEX.PresentationLayer;

/**
 * Cette classe est utilisée en interne dans les classes de la couche
 * presentation afin de tracer des conditions particulières. Il ne s'agit pas d'une vraie
 * exception, mais d'une erreur "acceptable".
 */
public final class NotFoundException extends Exception {
	/**
	 * Le serialVersionUID de cette classe.
	 */
	private static final long serialVersionUID = -1746704901465230743L;
}
