package be.LORVAFEN.server;

import be.LORVAFEN.util.MyMessageFormat;

import java.io.File;

/**
 * Holds a file that was renamed to a temporary name.
 * On rollback the file gets its original name back; otherwise the temporary file is deleted
 * when this object is finalized.
 */
final class TempFileResource implements Rollbackable {
    /**
     * This is set only after rollback has moved the file back, so finalize does not delete it.
     */
    private boolean renamed = false;
    private File originalFile;
    private File tempFile;

    TempFileResource(File originalFile, File tempFile) {
        this.originalFile = originalFile;
        this.tempFile = tempFile;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (!this.renamed) {
            if (!this.tempFile.delete())
                ServerEngine.log(MyMessageFormat.format(Messages.getString("AttributeValueContainerResource.DeleteUnsuccesful"),
                     new String[] {tempFile.getAbsolutePath()}));
        }
    }

    @Override
    public void rollback() {
        // If the rename fails, error 143 is thrown and renamed stays false.
        if (!this.tempFile.renameTo(this.originalFile))
            throw new DbmsRuntimeException(143L, new Object[]{this.tempFile.getName(), this.originalFile.getName()});
        this.renamed = true;
    }

}
