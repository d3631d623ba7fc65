package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.messages.ServerMessageTypes;
import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.FileNameIdentifier;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.util.MyBigInteger;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;
import be.LORVAFEN.util.MyUniqueID;
import be.LORVAFEN.util.Version;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * The file containing some essential system data such as the state, the
 *  version, the database path and the key fields.
 * Only one instance is kept, see {@link #open(String)} and
 *  {@link #create(String)}.
 */
final class ServerDbmsFile extends StorageFile
{
  /**
   * The byte-offset in the first page of the timestamp fields.
   */
  private static final int TIMESTAMP_OFFSET = 1024;
  /**
   * The byte-offset in the first page of the path.
   */
  private static final int PATH_OFFSET = 1040;
  /**
   * The byte-offset in the first page of the key fields.
   */
  private static final int KEYS_OFFSET = 2048;
  /**
   * The identifier of one of the STORAGESPACES attributes of which the
   *  values are relations.
   */
  private static final NameIdentifier LOC_ATTRS_IDENTIFIER =
    NameIdentifier.get("LOCATTRS");
  /**
   * The single instance of this class.
   */
  private static ServerDbmsFile instance;
  /**
   * Alternating bits, 0x5555555555555555.
   */
  private static final long TIMESTAMP_MASK = 0x5555555555555555L;
  /**
   * A label indicating that a backup is in progress.
   */
  static final long STATE_BACKUP_IN_PROGRESS = 81985529440427247L;
  /**
   * A label indicating that this file has been shut down.
   */
  static final long STATE_SHUT_DOWN = 81985527620986980L;
  /**
   * A label indicating that recovery is in progress.
   */
  static final long STATE_RECOVERY_IN_PROGRESS = 81985521515392245L;
  /**
   * A label that indicates that the server is initialised and is
   *  taking commands.
   */
  static final long STATE_UP_AND_RUNNING = 81985525764649247L;
  /**
   * The shift of the major part of the version.
   */
  static final int VERSION_MAJOR_SHIFT = 4;
  /**
   * The shift of the minor part of the version.
   */
  static final int VERSION_MINOR_SHIFT = 7;
  /**
   * The default maximum number of gaps.
   */
  static final int DEFAULT_GAP_LIMIT = 30;

  /**
   * A map from the state label to its explanation.
   */
  static final TreeMap STATE_MESSAGES =
    MyTreeMap.createMap(new MyReadOnlyEntry[]
        {
          new MyReadOnlyEntry(new Long(ServerDbmsFile.STATE_BACKUP_IN_PROGRESS),
             Messages.getString("SysDbmsFile.BackupInProgress")), //$NON-NLS-1$
          new MyReadOnlyEntry(new Long(ServerDbmsFile.STATE_SHUT_DOWN),
             Messages.getString("SysDbmsFile.ShutDown")), //$NON-NLS-1$
          new MyReadOnlyEntry(new Long(ServerDbmsFile.STATE_RECOVERY_IN_PROGRESS),
             Messages.getString("SysDbmsFile.RecoveryInProgress")), //$NON-NLS-1$
          new MyReadOnlyEntry(new Long(ServerDbmsFile.STATE_UP_AND_RUNNING),
             Messages.getString("SysDbmsFile.UpAndRunning")) //$NON-NLS-1$
        });

  /**
   * Builds the cached tuples for the storage spaces of the given file.
   *  The elements of the returned list are
   *  <ol>
   *  <li>a map from storage space id to a tuple holding its
   *   <code>EXTENTSCOUNT</code>;
   *  <li>a map from storage space id to a tuple holding the hash
   *   allocation parameters, for the non-clustered storage spaces;
   *  <li>a map from storage space id to a tuple holding the
   *   <code>LOCATTRS</code> relation, for the clustered storage spaces.
   *  </ol>
   * @param fileIdentifier the file-name of the to-be-opened file.
   */
  private static LinkedList buildBufferLists(FileNameIdentifier fileIdentifier)
  {
    // The three maps are returned in this order. Every storage space id lands in extentsCountTuples
    // and in exactly one of the other two: hashTuples holds the non-clustered spaces, locAttrsTuples
    // the clustered ones.
    Map extentsCountTuples = new HashMap();
    Map hashTuples = new HashMap();
    Map locAttrsTuples = new HashMap();

    // The file must already have an entry in StorageSpaceMap; a missing one fails here with a
    // NullPointerException.
    Set entrySet = ((Map)StorageSpaceMap.getInstance().get(fileIdentifier)).
                                                               entrySet();
    Iterator iterator = entrySet.iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      Map map = new HashMap();

      map.put(NAMES$ATTRIBUTENAMES.EXTENTSCOUNT_I,
       DbmsIntImplementation.getValueBuffer((
           (StorageSpaceSettings)entry.getValue()).getExtentsCount()));
      extentsCountTuples.put(entry.getKey(),new TupleBuffer(map,0));
      map.clear();
      if (StorageSpaceType.fromName((
                (StorageSpaceSettings)entry.getValue()).getTypeName()) == 
                                            StorageSpaceType.CLUSTERED)
      {
        Set set = new HashSet();
        Iterator iterator1 = (((StorageSpaceSettings)entry.getValue())).
                                 getLocatorAttributeNames().iterator();
        // Ordinals start at 1 and follow the iteration order of getLocatorAttributeNames(), so the third
        // element gets ORDINAL 3.
        for (int counter = 1; iterator1.hasNext(); counter++)
        {
          Map map1 = new HashMap();

          map1.put(NAMES$ATTRIBUTENAMES.ORDINAL_I,DbmsIntImplementation.
                                         getValueBuffer(counter));
          map1.put(NAMES$ATTRIBUTENAMES.ATTRIBUTENAME_I,
            ((NameIdentifier)iterator1.next()).getValueBuffer());
          set.add(new TupleBuffer(map1,0));
        }
        map.put(LOC_ATTRS_IDENTIFIER,new RelationBuffer(set));
        locAttrsTuples.put(entry.getKey(),new TupleBuffer(map,0));
      }
      else
      {
        // Every non-clustered storage space gets the same fixed HASHMOD value.
        map.put(NAMES$ATTRIBUTENAMES.HASHMOD_I,
         DbmsIntImplementation.getValueBuffer(MyUniqueID._DEFAULTHASHMOD));
        map.put(NAMES$ATTRIBUTENAMES.MAXIMUMGAPS_I,
         DbmsIntImplementation.getValueBuffer(
            ((StorageSpaceSettings)entry.getValue()).getMaxGaps()));
        map.put(NAMES$ATTRIBUTENAMES.GAPCOMPRESSIONTHRESHOLD_I,
         DbmsIntImplementation.getValueBuffer(
            ((StorageSpaceSettings)entry.getValue()).getGapCompressionThreshold()));
        hashTuples.put(entry.getKey(),new TupleBuffer(map,0));
      }
    }

    LinkedList result = new LinkedList();
    result.addLast(extentsCountTuples);
    result.addLast(hashTuples);
    result.addLast(locAttrsTuples);
    return result;
  }

  /**
   * Returns the one and only <code>ServerDbmsFile</code>, opening it for
   *  the given <code>databaseName</code> if it is not open yet.
   * @param databaseName the path-name identifying the database to be
   *  opened.
   */
  static synchronized ServerDbmsFile open(String databaseName)
  {
    // Once an instance exists, later calls return it and ignore databaseName.
    if (instance == null)
    {
      FileNameIdentifier identifier = new FileNameIdentifier(databaseName);
      instance = new ServerDbmsFile(identifier);
    }
    return instance;
  }

  /**
   * Opens a new <code>ServerDbmsFile</code> for the given
   *  <code>databaseName</code> and makes it the single instance.
   * @param databaseName the path-name identifying the database to be
   *  opened.
   */
  static ServerDbmsFile create(String databaseName)
  {
    FileNameIdentifier identifier = new FileNameIdentifier(databaseName);
    // Replaces any instance that open() handed out before, without closing it.
    instance = new ServerDbmsFile(identifier);
    return instance;
  }

  /**
   * The time of the last state change.
   */
  private long timestamp;
  /**
   * The current state label.
   */
  private long state;
  /**
   * The server's signing key in binary form.
   */
  private BigInteger signingKey;
  /**
   * The major version of the keys used in the server.
   */
  private BigInteger majorVersion;
  /**
   * The minor version of the keys used in the server.
   */
  private BigInteger minorVersion;

  /**
   * Opens the <code>ServerDbmsFile</code> and reads the timestamp, the
   *  state and the key fields from its first page.
   * @param fileIdentifier the path-name identifying the database to be
   *  opened.
   */
  private ServerDbmsFile(FileNameIdentifier fileIdentifier)
  {
    super(fileIdentifier, buildBufferLists(fileIdentifier));
    ByteBuffer buffer = readPage(0);
    // Page layout: timestamp word at 1024, state word at 1032, path length at 1040 (PATH_OFFSET),
    // key blocks from 2048.
    buffer.position(TIMESTAMP_OFFSET);
    long levelTimestamp = buffer.getLong();
    // The stored timestamp is XOR'ed with alternating bits, so a timestamp of 0 is stored as
    // 0x5555555555555555.
    timestamp = levelTimestamp ^ TIMESTAMP_MASK;
    // The state is XOR'ed with the stored timestamp word, not the plain timestamp. With timestamp
    // 0, STATE_SHUT_DOWN is stored as STATE_SHUT_DOWN ^ 0x5555555555555555.
    state = buffer.getLong() ^ levelTimestamp;
    buffer.position(KEYS_OFFSET);
    /* The key fields are three consecutive 512-byte blocks. */
    byte[] firstPart = new byte[512];
    // The copies use the backing array with absolute offsets, so the buffer position set above has
    // no effect on them.
    System.arraycopy(buffer.array(),KEYS_OFFSET,firstPart,0,512);
    byte[] secondPart = new byte[512];
    System.arraycopy(buffer.array(),KEYS_OFFSET + 512,secondPart,0,512);
    byte[] thirdPart = new byte[512];
    System.arraycopy(buffer.array(),KEYS_OFFSET + 1024,thirdPart,0,512);
    // Block 1 becomes the major version, block 2 the signing key and block 3 the minor version.
    // writeKeys(p,q,v) puts v, p and q into blocks 1, 2 and 3, so its p reads back as the signing
    // key.
    this.setKeyParts(new BigInteger(secondPart),new BigInteger(firstPart),
                                             new BigInteger(thirdPart));
  }

  /**
   * Constructs a <code>ServerDbmsFile</code> object with the given number
   *  of pages.
   * @param fileIdentifier the path-name identifying the database.
   * @param numpages is the number of pages.
   */
  ServerDbmsFile(FileNameIdentifier fileIdentifier, int numpages)
  {
    super(fileIdentifier,numpages,false);
  }

  /**
   * Checks that the stored timestamp is not in the future and that the
   *  state is {@link #STATE_SHUT_DOWN} or {@link #STATE_BACKUP_IN_PROGRESS}.
   * @throws DbmsRuntimeException one of the checks failed.
   */
  private void checkAccessible()
  {
    // A timestamp later than the current clock is rejected before the state is looked at.
    if (this.timestamp > System.currentTimeMillis())
    {
      throw new DbmsRuntimeException(130L,
                                                             new String[0]);
    }
    // Recovery may start only from STATE_SHUT_DOWN or STATE_BACKUP_IN_PROGRESS.
    if (this.state != STATE_SHUT_DOWN && this.state !=
                                            STATE_BACKUP_IN_PROGRESS)
    {
      throw new DbmsRuntimeException(131L,
                                                             new String[0]);
    }
  }

  /**
   * Checks that the stored timestamp is not in the future and that the
   *  state is {@link #STATE_SHUT_DOWN}.
   * @throws DbmsRuntimeException the timestamp is in the future.
   * @throws WrongEngineStatusException the state is not
   *  {@link #STATE_SHUT_DOWN}.
   */
  private void checkRunning()
  {
    // Catching Throwable lets WrongEngineStatusException leave through rethrowUnchecked without
    // being declared, whether or not it is checked.
    try
    {
      if (this.timestamp > System.currentTimeMillis())
      {
        throw new DbmsRuntimeException(130L,
                                                               new String[0]);
      }
      if (this.state != STATE_SHUT_DOWN)
      {
        throw new WrongEngineStatusException(this.state);
      }
    }
    catch (Throwable e)
    {
      throw rethrowUnchecked(e);
    }
  }

  /**
   * Stores the state {@link #STATE_SHUT_DOWN}.
   */
  private void markShutDown()
  {
    writeState(STATE_SHUT_DOWN);
  }

  /**
   * Stores the current time and the given state to {@link #timestamp} and
   *  {@link #state} and on disk.
   */
  private void writeState(long currentState)
  {
    ByteBuffer buffer = this.readPage(0);

    buffer.position(TIMESTAMP_OFFSET);
    // The in-memory timestamp changes before the write, but the in-memory state changes only after
    // the page is forced. If the write throws, timestamp already holds the new time while state
    // keeps the old label.
    this.timestamp = System.currentTimeMillis();
    long result = this.timestamp ^ TIMESTAMP_MASK;
    buffer.putLong(result);
    // Must be XOR'ed with the masked word, matching how the constructor decodes it.
    buffer.putLong(result ^ currentState);
    this.writePageAndForce(buffer,0);
    this.state = currentState;
  }

  /**
   * Sets the key fields.
   */
  private void setKeyParts(BigInteger p,BigInteger q,BigInteger v)
  {
    this.signingKey = p;
    this.majorVersion = q;
    this.minorVersion = v;
  }

  /**
   * Closes the file, after calling {@link #markShutDown()}.
   */
  @Override
  void close()
  {
    // Must run before super.close(), since writing the state reads and writes page 0 of this file.
    markShutDown();
    super.close();
  }

  /**
   * Closes the file without calling {@link #markShutDown()}.
   */
  void closeWithoutMarking()
  {
    // The stored state stays as it was, so a later resumeRunning() fails unless that state was
    // already STATE_SHUT_DOWN.
    super.close();
  }

  /**
   * @return the version stored at the start of the first page.
   */
  final Version getVersion()
  {
    // rewind() sets the position to 0, so the int always comes from bytes 0 to 3.
    return CachedBufferPage.decodeVersion(readPage(0).
                                                   rewind().getInt());
  }

  /**
   * @return the time of the last state change.
   */
  long getTimestamp()
  {
    return this.timestamp;
  }

  /**
   * @return the major and minor version in the format
   *  &lt;major&gt;.&lt;minor&gt;.
   */
  String getVersionString()
  {
    return new StringBuilder(String.valueOf(MyBigInteger.toString(this.majorVersion))).
     append('.').append(MyBigInteger.toString(this.minorVersion)).
     toString();
  }

  /**
   * @return the minor version.
   */
  final BigInteger getMinorVersion()
  {
    return this.minorVersion;
  }

  /**
   * @return the signing key.
   */
  final BigInteger getSigningKey()
  {
    return this.signingKey;
  }

  /**
   * Called at the start of full recovery.
   */
  void startRecovery()
  {
    checkAccessible();
    writeState(STATE_RECOVERY_IN_PROGRESS);
  }

  /**
   * Called at the start of a full backup.
   */
  void startBackup()
  {
    // Unlike startRecovery() and resumeRunning(), no state or timestamp check is made first.
    writeState(STATE_BACKUP_IN_PROGRESS);
  }

  /**
   * Stores the state {@link #STATE_UP_AND_RUNNING}.
   */
  void markUpAndRunning()
  {
    writeState(STATE_UP_AND_RUNNING);
  }

  /**
   * Stores the state {@link #STATE_UP_AND_RUNNING} after checking that
   *  the file was shut down.
   */
  void resumeRunning()
  {
    // Only a file in STATE_SHUT_DOWN may go back to STATE_UP_AND_RUNNING; any other label raises
    // WrongEngineStatusException.
    checkRunning();
    writeState(STATE_UP_AND_RUNNING);
  }

  /**
   * Stores the database path in the first page, preceded by the length
   *  of its UTF-8 form.
   * @param databaseName is the path of the database directory.
   */
  void setPathString(String databaseName)
  {
    ByteBuffer buffer = this.readPage(0);
    try
    {
      // Every Java platform must support UTF-8, so the catch below is not reached in practice.
      byte[] bytes = databaseName.getBytes("UTF-8");
      buffer.position(PATH_OFFSET);
      // The length takes bytes 1040 to 1043 and the path starts at 1044. The path must stay within
      // 1004 bytes to end before the key fields at 2048.
      buffer.putInt(bytes.length);
      buffer.put(bytes);
      this.writePageAndForce(buffer,0);
    }
    catch (UnsupportedEncodingException e)
    {
      ServerEngine.log(e,Level.INFO);
    }
  }

  /**
   * Stores the encoded version at the start of the first page.
   * @param version is the version to be stored.
   */
  void setVersion(Version version)
  {
    ByteBuffer buffer = this.readPage(0);
    buffer.rewind().putInt(ServerEngine.encodeVersion(version) + 254);
    // The stored int is the encoded version plus 254, written at offset 0 because of the rewind()
    // above.
    this.writePageAndForce(buffer,0);
  }

  /**
   * Stores the key fields on disk, each right-aligned in its own
   *  512-byte block.
   */
  /**
   * Finishes a new file whose storage spaces were written when they were added (appendRecord):
   * each B-tree takes its root from the root page written then, since it read that page before
   * the space had its pages; then the version of this release, a key of the installation's own
   * and the shut-down state are stored.
   */
  void format()
  {
    for (Iterator buffers = getStorageSpaces().iterator(); buffers.hasNext();)
    {
      for (Iterator spaces = ((PageFileBuffer) buffers.next()).iterator(); spaces.hasNext();)
      {
        PagedStorageSpace space = (PagedStorageSpace) spaces.next();
        if (space instanceof BTreeIndex)
        {
          new RootPage((BTreeIndex) space, new PageId(space, 0, space.getMinPageNumber()));
        }
      }
    }
    setVersion(ServerMessageTypes.getInstance().getThisPackagesLorvaFenVersion());
    SecureRandom random = new SecureRandom();
    writeKeys(new BigInteger(2048, random), new BigInteger(2048, random), new BigInteger(2048, random));
    markShutDown();
    forceToDisk();
  }

  void writeKeys(BigInteger p,BigInteger q,BigInteger v)
  {
    ByteBuffer buffer = readPage(0);
    buffer.position(KEYS_OFFSET);
    byte[] secondPart = v.toByteArray();
    // Each block ends at KEYS_OFFSET plus a multiple of 512 (8 * 64). Each value's toByteArray()
    // must fit in 512 bytes, or it spills into the preceding block or the path area.
    System.arraycopy(secondPart,0,buffer.array(),KEYS_OFFSET + 8 * 64 -
                           secondPart.length,secondPart.length);
    byte[] firstPart = p.toByteArray();
    System.arraycopy(firstPart,0,buffer.array(),KEYS_OFFSET + 16 * 64 -
                         firstPart.length,firstPart.length);
    byte[] thirdPart = q.toByteArray();
    System.arraycopy(thirdPart,0,buffer.array(),KEYS_OFFSET + 24 * 64 -
                         thirdPart.length,thirdPart.length);
    this.writePageAndForce(buffer,0);
  }

  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at the call site and the cast is erased, so any throwable
    // leaves unchanged. The return type only lets callers write throw, since this method never
    // returns.
    throw (T)thrown;
  }
}
