package be.LORVAFEN.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import be.LORVAFEN.typeimplementations.DbmsStringImplementation;

/**
 * Storage classes driven directly, without a server.
 */
class StorageRulesTest {

	@TempDir
	Path dir;

	/**
	 * A transaction updates an attribute value kept in a file, then inserts a value under the same file (as bytes and
	 * as a value buffer), which is refused (458) because the file exists. Rolling the transaction back gives the file
	 * its content from before the update; the refused inserts must not make the rollback delete it.
	 */
	@Test
	void refusedInsertOfAnExistingValueFileKeepsTheFileOnRollback() throws Exception {
		String previousDirectory = ServerEngine.resourcesDirectory;
		ServerEngine.resourcesDirectory = dir.toString();
		try {
			byte[] old = "old".getBytes("UTF-8");
			Files.write(dir.resolve("V1"), old);
			ClientSession session = new NoOpDdlLogger(StorageRulesTest.class.getName());
			FileAttributeValueContainer container = new FileAttributeValueContainer("V1");
			container.update(session, DbmsStringImplementation.getValueBuffer("new"));
			session.addRollbackable(container);
			assertThrows(DbmsRuntimeException.class,
					() -> container.insert(ByteBuffer.wrap("dup".getBytes("UTF-8")), session));
			assertThrows(DbmsRuntimeException.class,
					() -> container.insert(DbmsStringImplementation.getValueBuffer("dup"), session));
			session.rollback();
			File file = dir.resolve("V1").toFile();
			assertArrayEquals(old, file.exists() ? Files.readAllBytes(file.toPath()) : null);
		} finally {
			ServerEngine.resourcesDirectory = previousDirectory;
		}
	}
}
