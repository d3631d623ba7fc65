/*
 * Exposes a current Transaction and a call to release that session.
 */
package be.LORVAFEN.server;

interface PreferenceContext 
{
	void releaseSession();
	Transaction getSession();
}
