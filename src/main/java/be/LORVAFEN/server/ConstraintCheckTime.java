/*
 * Has just two constants, POST_TENTATIVESTUFF and PRE_TENTATIVESTUFF, and no other members.
 */
package be.LORVAFEN.server;

enum ConstraintCheckTime
{
	POST_TENTATIVESTUFF, PRE_TENTATIVESTUFF;


}
