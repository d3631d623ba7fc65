/*
 * Empty interface typing the object handed to key pair generation.
 */
package be.LORVAFEN.util;

public interface ProprietaryOrJCECipherCallbackObject {

}
