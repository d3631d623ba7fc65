/*
 * Checked exception that carries a TreeIndexPage, which callers read back through getError.
 */
package be.LORVAFEN.server;

final class ErrorWrapper extends Exception {
    private static final long serialVersionUID = 8419446443409817257L;
    private TreeIndexPage error;

    ErrorWrapper(TreeIndexPage tp) {
        this.error = tp;
    }

    TreeIndexPage getError() {
        return this.error;
    }
}
