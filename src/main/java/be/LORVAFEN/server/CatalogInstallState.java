package be.LORVAFEN.server;

/**
 * A step of a catalog installation, as SystemCatalogInstaller holds it for its first, second and
 * third install step. Nothing in the code reads a step's content, so it carries none.
 */
final class CatalogInstallState {
}
