/*
 * Undoes a file change by renaming a temporary file over the target; if rollback never succeeded,
 * finalization deletes the temporary file.
 */
package be.LORVAFEN.server;

import java.io.File;

final class FileRollback implements Rollbackable {
   private boolean rolledBack = false;
   private File target;
   private File temporary;

   FileRollback(File target, File temporary) {
      this.target = target;
      this.temporary = temporary;
   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      if(!this.rolledBack) {
         this.temporary.delete();
      }

   }

   @Override
   public void rollback() {
      // A failed rename throws with both file names and leaves rolledBack false.
      if(!this.temporary.renameTo(this.target)) {
         throw new DbmsRuntimeException(143L, new Object[]{this.temporary.getName(), this.target.getName()});
      } else {
         this.rolledBack = true;
      }
   }
}
