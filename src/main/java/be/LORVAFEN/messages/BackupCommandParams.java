package be.LORVAFEN.messages;

/**
 * Has no fields; a backup request carries nothing beyond its type.
 */
public class BackupCommandParams extends MessageParams {
}
