package be.LORVAFEN.util;

/**
 * A dummy container class to allow this parameter type as an explicit way of
 * disabling the automatic loading coded into the MyProperties class API.
 */
public class MyProperties$SKIPAUTOLOAD {

}
