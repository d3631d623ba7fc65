/*
 * Writes files into a caller-owned ZipOutputStream, one entry per file, copying in 1 KB chunks;
 * the caller opens, finishes and closes the stream. A recursive walk adds every file below a
 * folder. Each entry from the walk is named by MyFile.getPathFromRootForSubPath of the file and a
 * destination directory. I/O failures are rethrown unchanged, unchecked.
 */
package be.LORVAFEN.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MyZip {
	
	public static void zip (File aFileToZip, ZipOutputStream aZipOutputStream) {
		try {
		    byte[] buffer = new byte[1024];
		    try (FileInputStream fis = new FileInputStream(aFileToZip)) {
		        // The entry name holds no folder path, only the file's own name.
		        ZipEntry ze = new ZipEntry(aFileToZip.getName());
		        aZipOutputStream.putNextEntry(ze);
		        int len;
		        while ((len = fis.read(buffer)) > 0) {
		        	aZipOutputStream.write(buffer, 0, len);
		        }
		        aZipOutputStream.closeEntry();
		    }
		} catch (Throwable ex) {
		    throw sneakyThrow(ex);
		}
	}
	
	public static void zip (File aFileToZip, ZipOutputStream aZipOutputStream, File aDestFile) {
		try {
		    byte[] buffer = new byte[1024];
		    try (FileInputStream fis = new FileInputStream(aFileToZip)) {
		        ZipEntry ze = new ZipEntry(MyFile.getPathFromRootForSubPath (aFileToZip, aDestFile));
		        aZipOutputStream.putNextEntry(ze);
		        int len;
		        while ((len = fis.read(buffer)) > 0) {
		        	aZipOutputStream.write(buffer, 0, len);
		        }
		        aZipOutputStream.closeEntry();
		    }
		} catch (Throwable ex) {
		    throw sneakyThrow(ex);
		}
	}
		
	public static void zipFilesAndDirectories (String aPath, ZipOutputStream aZipStream, File aDestDirectory) { // expects path as a folder
		// aPath must name a readable directory, or list() gives null and the loop fails; entries
		// come in File.list order, which is unspecified.
		final String[] dirList = new File (aPath).list();
		for (int i=0; i<dirList.length; i++) {
			final String lSubPath = new StringBuilder().append (aPath).append (File.separatorChar).append (dirList[i]).toString();
			final File f = new File (lSubPath);
			// Anything not a plain file, even a missing one, is recursed into as a folder.
			if (f.isFile()) 
				zip (f, aZipStream, aDestDirectory);
			else 
				zipFilesAndDirectories (lSubPath, aZipStream, aDestDirectory);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable aThrowable) throws T {
		throw (T) aThrowable;
	}
	 	
}
