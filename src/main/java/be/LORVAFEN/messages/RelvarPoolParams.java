package be.LORVAFEN.messages;

/**
 * Parameters in a Do RelvarPool command.
 * 
 */
public class RelvarPoolParams extends MessageParams {
   // no parameters
}
