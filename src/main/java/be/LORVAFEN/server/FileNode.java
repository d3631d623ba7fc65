/*
 * Links a file to an optional parent node. The superclass receives the absolute path of the file.
 */
package be.LORVAFEN.server;

import java.io.File;

final class FileNode extends FormattedException {

    private static final long serialVersionUID = 5336182348429641409L;
    private FileNode parentNode;
    private File file;

    FileNode(File file) {
        super(file.getAbsolutePath());
        this.file = file;
    }

    FileNode(File file, FileNode parentNode) {
        super(file.getAbsolutePath());
        this.file = file;
        this.parentNode = parentNode;
    }

    /**
     * Deletes this file and moves on to the parent only if that deletion succeeds. The chain stops
     * at the first failure, such as a directory that still holds files, or at a node without a
     * parent.
     */
    void deleteWithParents() {
        if (this.file.delete())
            if (this.parentNode!=null)
                this.parentNode.deleteWithParents();
    }

    FileNode getParentNode() {
        return this.parentNode;
    }

    File getFile() {
        return this.file;
    }
}
