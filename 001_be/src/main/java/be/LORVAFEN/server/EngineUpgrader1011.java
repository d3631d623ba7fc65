/*
 * Upgrades on-disk state to catalog version 1.1. It rewrites two binary queue files in the home
 * directory, then records the new version in the catalog. Each file is copied entry by entry into
 * a ".NEW" sibling that gains one extra zero int per entry; the original is then deleted and the
 * copy renamed over it. An I/O failure in either file is only logged and the upgrade goes on to
 * the next step, so the version is set even when a rewrite failed. The single instance is reached
 * through getInstance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

class EngineUpgrader1011 extends EngineUpgrader {
    
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static EngineUpgrader instance = new EngineUpgrader1011();
    
    static EngineUpgrader getInstance() {
        return instance;
    }

    private EngineUpgrader1011() {
        super();
    }

    @Override
    void prepare() {
        //Nothing to prepare here.
    }

    @Override
    Version getVersion() {
        return Version.ONE_ONE;
    }
    
    /**
     * Run the upgrade.
     */
    @Override
    public void run() {
        System.out.println(Messages.getString("EngineUpgrader.Catalog"));
        
        //Insert a zero-valued field before the file store name
        //of each entry in the compression queue
        System.out.println(Messages.getString("EngineUpgrader1011.compressionQueue"));
        //Alter the binary file used to save the contents of the compression queue
        try {
            File oldCompressionQueue = new File(
                    ServerEngine.homeDirectory
                            + File.separatorChar
                            + "DATAPAGECOMPRESSIONQUEUE.RST");
            File newCompressionQueue = new File(
                    ServerEngine.homeDirectory
                            + File.separatorChar
                            + "DATAPAGECOMPRESSIONQUEUE.RST.NEW");
            DataInputStream dis = new DataInputStream(
                    new BufferedInputStream(
                            new FileInputStream(oldCompressionQueue)));
            DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(newCompressionQueue)));
            // The file starts with an int entry count, and the loop runs exactly that many times,
            // so a count of 0 copies nothing. Each entry is copied as two ints, then a new zero
            // int is written, then the UTF string is copied.
            int size = dis.readInt();
            while (size-- > 0) {
                dos.writeInt(dis.readInt());
                dos.writeInt(dis.readInt());
                dos.writeInt(0);
                dos.writeUTF(dis.readUTF());
            }
            // The input is closed before the old file is deleted, and the output is closed before
            // the rename. This way the delete acts on a closed file, and all buffered output is
            // written out before the copy takes the original name.
            dis.close();
            oldCompressionQueue.delete();
            dos.close();
            newCompressionQueue.renameTo(oldCompressionQueue);
        } catch (IOException ioe) {
            ServerEngine.logException(ioe, Level.SEVERE);
        }

        //Insert a zero-valued field before the file store name
        //of each entry in the lost space recovery queue
        System.out.println(Messages.getString("EngineUpgrader1011.lostSpaceQueue"));
        //Alter the binary file used to save the contents of the lost space recovery queue
        try {
            File oldLostSpaceQueue = new File(
                    ServerEngine.homeDirectory
                            + File.separatorChar
                            + "DATAPAGELOSTSPACERECOVERYQUEUE.RST");
            File newLostSpaceQueue = new File(
                    ServerEngine.homeDirectory
                            + File.separatorChar
                            + "DATAPAGELOSTSPACERECOVERYQUEUE.RST.NEW");
            DataInputStream dis = new DataInputStream(
                    new BufferedInputStream(
                            new FileInputStream(oldLostSpaceQueue)));
            DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(
                            new FileOutputStream(newLostSpaceQueue)));
            // This is the same per-entry rewrite as for the compression queue: two ints copied, a
            // zero int inserted, then the string copied.
            int size = dis.readInt();
            while (size-- > 0) {
                dos.writeInt(dis.readInt());
                dos.writeInt(dis.readInt());
                dos.writeInt(0);
                dos.writeUTF(dis.readUTF());
            }
            dis.close();
            oldLostSpaceQueue.delete();
            dos.close();
            newLostSpaceQueue.renameTo(oldLostSpaceQueue);
        } catch (IOException ioe) {
            ServerEngine.logException(ioe, Level.SEVERE);
        }
        
        //Now mark the catalog with the new version number
        CatalogVersion.getInstance(ServerEngine.getCatalog().getCatalogLog()).setVersion(new Version((short) 1, (short) 1));

        System.out.println(Messages.getString("EngineUpgrader.Ended"));        
    }


}
