package be.LORVAFEN.client;

import be.LORVAFEN.typeimplementations.TypeImplementationsManagerProperties;
import be.LORVAFEN.util.MyProperties;

/**
 * Properties of the client side implementation managers, backed by the
 * type implementations manager's properties.
 */
public final class ClientSideTypeImplementationsManagerProperties extends MyProperties {
	
	private static ClientSideTypeImplementationsManagerProperties instance = 
		new ClientSideTypeImplementationsManagerProperties();
	
	private static final long serialVersionUID = -919926843715484788L;
	
	public static final String AUTHENTICATECLIENT = "AUTHENTICATECLIENT";
	public static final String AUTHENTICATECLIENTDEFAULT = "false";

	public static final String SIGNATUREALGORITHMNAMES = "SIGNATUREALGORITHMNAMES";
	public static final String SIGNATUREALGORITHMNAMESDEFAULT = "MD5WITHRSA";

	/**
	 * The password of the client-side managers' key stores and of their keys; without it, the
	 * manager's simple class name, as ClientKeyStoreGenerator makes them.
	 */
	public static final String KEYSTOREPASSWORD = "KEYSTOREPASSWORD";
	
	/**
	 * @post ...
	 *   | result != null
	 */
	public static ClientSideTypeImplementationsManagerProperties getInstance() {
		return ClientSideTypeImplementationsManagerProperties.instance;
	}
	
	private ClientSideTypeImplementationsManagerProperties() {
		super(TypeImplementationsManagerProperties.getInstance());
	}
	
}
