package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.NonScalarTypeDeclaration;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyByteBuffer;
import be.LORVAFEN.util.TruncatedIOException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
File for storing journal transactions.
*/
final class JournalFile
{
	// Record types
	private final static short BEGIN_RECORD = 510;
	/**
	 * These values are written as the first short of every record and switched on in readNext, so
	 * changing one makes existing journal files unreadable.
	 */
	private final static short FETCH_RECORD = 710;
	private final static short COMMIT_RECORD = 610;
	private final static short RELVAR_RECORD = 910;

	// Runtime variables
	private boolean deleteOnClose = true;
	private File file;
	// Used when writing
	private DataOutputStream writer;
	// Used when reading
	private CountingDataInputStream reader;
	/**
	 * Used only when reading: names seen in a BEGIN record whose COMMIT record has not been read
	 * yet.
	 */
	private HashSet pendingNames;
	/**
	 * Used only when reading: committed transaction name to its list of JournalEntry, kept until a
	 * FETCH record for that name removes and returns it.
	 */
	private HashMap completedTransactions;

	/**
	Initialize a journalfile on the default directory, with
	a default name, for writing.
	*/
	JournalFile()
	{
		// Open a file for writing

		// Initialize name
		StringBuilder builder = new StringBuilder();
		// JournalFileFilter parses this name: the prefix, then 8 date digits, one separator, 6
		// time digits, then ".JNL". Keep both in step.
		builder.append(ServerEngine.journalDirectory);
		builder.append(File.separatorChar);
		builder.append("SERVERENGINE.JOURNAL.");
		builder.append(ServerEngine.getJournalTimestamp());
		builder.append(".JNL");

		// Create and open buffered file
		file = new File(builder.toString());
		try
		{
			// FileOutputStream truncates an existing file of the same name. The reader stays null,
			// which is how close() tells the two modes apart.
			writer =
				new DataOutputStream(
					new BufferedOutputStream(
						new FileOutputStream(
							file), 4096));
		}
		catch (FileNotFoundException ex)
		{
			throw new DbmsRuntimeException(150, new String[]
			{
				ex.getMessage()});
		}
	}

	/**
	Initialize file for recovery.
	*/
	JournalFile(String fileName)
	{
		// Open file for reading
		file = new File(ServerEngine.journalDirectory + File.separatorChar + fileName);
		try
		{
			reader =
				new CountingDataInputStream(
					new BufferedInputStream(
						new FileInputStream(
							file), 4096));
		}
		catch (FileNotFoundException ex)
		{
			throw new DbmsRuntimeException(150, new String[]
			{
				ex.getMessage()});
		}

		// Initialize runtime variables
		pendingNames = new HashSet();
		completedTransactions = new HashMap();
	}

	/**
	Close the file
	*/
	void close()
	{
		// If we were writing, flush and close the writer
		if (writer != null)
		{
			// A file that got a begin, fetch or fully written commit record is kept.
			try
			{
				// Close the file
				writer.flush();
				writer.close();

				// By default, delete the file when it is closed, unless
				// is was used for writing a transaction. (At once: the next journal may take the
				// same name within the same second.)
				if (deleteOnClose)
					file.delete();
			}
			catch (IOException ex)
			{
				// Forget about this exception
				ServerEngine.log(ex, Level.SEVERE);
			}
		}

		// If we were reading, close the reader
		else
		{
			try
			{
				// Reached only for files opened for recovery, where the writer is null.
				reader.close();
			}
			catch (IOException ex)
			{
				// Forget about this exception
				ServerEngine.log(ex, Level.SEVERE);
			}
		}
	}

	/**
	Get the name of the file
	*/
	final String getFileName()
	{
		return file.getName();
	}

	/**
	The length of the file
	*/
	final long getLength()
	{
		return file.length();
	}

	/**
	Read the next Journaltransaction available. Throw an EOF if appropriate.
	*/
	JournalTransaction readNext()
		throws EOFException
	{
		// Read records until we are at the end of this file.
		try
		{
			while (true)
			{
				// An EOFException here is the normal end of the file. A record cut off inside
				// readShort, readLong, readInt or readUTF ends the same way.
				short recordType = reader.readShort();
				switch (recordType)
				{
					case BEGIN_RECORD :
					{
						// Read logging timestamp
						long timestamp = reader.readLong();

						// Name of the transaction
						String transName = reader.readUTF();

						// Add to the list of pending transactions
						pendingNames.add(transName);

						break;
					}

					// Returns the committed entries with the fetch timestamp, not the commit one.
					// Removing them means each commit can be fetched only once.
					case FETCH_RECORD :
					{
						// Read logging timestamp
						long timestamp = reader.readLong();

						// Name of the transaction
						String transName = reader.readUTF();

						// The transaction must have been committed
						if (!completedTransactions.containsKey(transName))
							throw new DbmsRuntimeException(282, new Object[]
								{
									file,
									transName});

						// Return the transaction
						return
							new JournalTransaction(
								(LinkedList) completedTransactions.remove(
									transName),
								timestamp);
					}

					// Layout: type, long timestamp, UTF name, int statement count. Each statement
					// is a RELVAR record with an int relvar count. Each relvar has its name,
					// heading, then post- and pre-condition tuples, each a long count followed by
					// an int length and the bytes per tuple. This must match writeTransaction.
					case COMMIT_RECORD :
					{
						// Construct a list to hold the transaction entries.
						LinkedList entries = new LinkedList();

						// Read logging timestamp
						long timestamp = reader.readLong();

						// Name of the transaction
						String transName = reader.readUTF();

						// The transaction must have been begun
						if (!pendingNames.contains(transName))
							throw new DbmsRuntimeException(282, new Object[]
								{
									file,
									transName});

						// Read the number of statements
						int statements = reader.readInt();

						// Process statements
						while (statements-- > 0)
						{
							// The first record must be relvarrecord
							recordType = reader.readShort();
							if (recordType != RELVAR_RECORD)
								throw new DbmsRuntimeException(408, new Object[]
									{
										Short.toString(recordType),
										file});

							// Relvars of this statement
							Map relvars = new HashMap();

							// The number of relvar records
							int relvs = reader.readInt();
							while (relvs-- > 0)
							{
								// Name of relvar
								String relvName = reader.readUTF();

								// Heading of relvar
								Heading heading = readHeading(reader);

								// Post-condition tuples
								long posts = reader.readLong();
								HashSet postSet = new HashSet();
								while (posts-- > 0)
								{
									// Read length of tuple and get tuple
									byte[] tupleBytes = new byte[reader.readInt()];
									// A short read, including -1 at end of file, raises
									// TruncatedIOException rather than EOFException.
									int read = reader.read(tupleBytes);
									if (read != tupleBytes.length)
										throw new TruncatedIOException(
											read,
											tupleBytes.length);

									// Construct post-condition
									postSet.add(
										new TupleBuffer(heading,
											ByteBuffer.wrap(tupleBytes)));
								}

								// Pre-condition tuples
								long prevs = reader.readLong();
								// Pre-condition tuples follow the post-condition ones, the order
								// writeTransaction uses.
								HashSet prevSet = new HashSet();
								while (prevs-- > 0)
								{
									// Read length of tuple and get tuple
									byte[] tupleBytes = new byte[reader.readInt()];
									int read = reader.read(tupleBytes);
									if (read != tupleBytes.length)
										throw new TruncatedIOException(
											read,
											tupleBytes.length);

									// Construct pre-condition
									prevSet.add(
										new TupleBuffer(heading,
											ByteBuffer.wrap(tupleBytes)));
								}

								// Create the relvardefinition
								RelvarDefinition def =
									new RelvarDefinition(NameIdentifier.get(
											relvName), heading, new AccessGrant(
											heading, prevSet, null), new AccessGrant(
											heading, postSet, null));

								// Now add the relvar to the map
								relvars.put(NameIdentifier.get(relvName), def);
							}

							// Create a journalentry from the relvars
							JournalEntry entry = new JournalEntry(transName, relvars);
							entries.addLast(entry);
						}

						// Store the transaction and remember we have all
						// statements.
						completedTransactions.put(transName, entries);
						// A later BEGIN and COMMIT under the same name replaces an unfetched entry
						// list.
						pendingNames.remove(transName);

						break;
					}

					default :
					{
						throw new DbmsRuntimeException(281, new Object[]
							{
								Short.toString(recordType),
								file});
					}
				}
			}
		}
		catch (EOFException ex)
		{
			// EOFException is an IOException, so this catch must come first. That keeps the end of
			// the journal apart from a read failure, which becomes error 280.
			throw ex;
		}

		// Thrown during I/O.
		catch (IOException ex)
		{
			throw new DbmsRuntimeException(280, new Object[]
				{
					file}, ex);
		}
	}

	/**
	Obtain the current position in the file.
	*/
	long getPosition()
	{
		// Bytes consumed so far. Only meaningful for a file opened for reading.
		return reader.getBytesRead();
	}

	/**
	Write a transaction to the file.
	*/
	synchronized void writeTransaction(LinkedList entries, ClientSession session)
	{
		// Any exception is logged and swallowed. The commit record is built in memory and only
		// added to the buffer once complete, and deleteOnClose is only cleared if every write
		// succeeded. The buffer is flushed with the fetch record that ends the transaction
		// (writeRetrieve).
		try
		{
			// The record is assembled here first, then copied to the file writer as a whole
			ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(recordBytes);

			// Write the commit record
			writer.writeShort(COMMIT_RECORD);

			// Timestamp and transaction name
			writer.writeLong(System.currentTimeMillis());
			writer.writeUTF(session.getName());

			// Write the number of statements
			writer.writeInt(entries.size());

			// Write the complete relvars for each statement
			Iterator listIt = entries.iterator();
			while (listIt.hasNext())
			{
				// Get the relvardefinitions
				JournalEntry entry = (JournalEntry) listIt.next();

				// Write the relvars record
				writer.writeShort(RELVAR_RECORD);

				// Iterate over the relvars of the entry
				Map relvars = entry.getRelvars();
				writer.writeInt(relvars.size());
				Iterator it = relvars.values().iterator();
				while (it.hasNext())
				{
					RelvarDefinition def = (RelvarDefinition) it.next();

					// Write the name of the relvar
					NameIdentifier name = def.getRelvarName();
					writer.writeUTF(name.getString());

					// Write the heading
					Heading heading = def.getHeading();
					writer.writeInt(heading.getDegree());
					// readHeading rebuilds these into a TreeMap, so the write order need not be
					// stable.
					Iterator attribs = heading.getEntriesWithIdentifier().iterator();
					while (attribs.hasNext())
						writeHeadingEntry(writer, (Map.Entry) attribs.next());

					// Write the post-condition (if present)
					AccessGrant post = def.getPostCondition();
					// A missing condition is written as a zero count, so the reader gets an empty
					// tuple set, not null.
					if (post != null)
					{
						// Mark the number of tuples
						Collection postTuples = post.getUnion();
						writer.writeLong(postTuples.size());
						Iterator tuples = postTuples.iterator();
						while (tuples.hasNext())
						{
							TupleBuffer tuple = (TupleBuffer) tuples.next();

							// Write the length of the tuple and the tuple itself
							byte[] tupleBytes =
								MyByteBuffer.getBytes(tuple.getByteBuffer());
							writer.writeInt(tupleBytes.length);
							writer.write(tupleBytes);
						}
					}
					else
						writer.writeLong(0);

					// Write the pre-condition (if present)
					AccessGrant pre = def.getPreCondition();
					if (pre != null)
					{
						// Mark the number of tuples
						Collection preTuples = pre.getUnion();
						writer.writeLong(preTuples.size());
						Iterator tuples = preTuples.iterator();
						while (tuples.hasNext())
						{
							TupleBuffer tuple = (TupleBuffer) tuples.next();

							// Write the length of the tuple and the tuple itself
							byte[] tupleBytes =
								MyByteBuffer.getBytes(tuple.getByteBuffer());
							writer.writeInt(tupleBytes.length);
							writer.write(tupleBytes);
						}
					}
					else
						writer.writeLong(0);
				}
			}

			writer.flush();
			this.writer.write(recordBytes.toByteArray());

			// Final records written, don't delete this file
			deleteOnClose = false;
		}
		catch (Exception ex)
		{
			// The exception is logged, but the calling method
			// is allowed to continue.
			ServerEngine.log(ex, Level.SEVERE);
		}
	}

	/**
	Write the timestamp and the session name for a transaction that is about to be
	retrieved.
	*/
	synchronized void writeRetrieve(ClientSession session)
	{
		try
		{
			// Log when and who
			writer.writeShort(FETCH_RECORD);
			// This timestamp becomes the one on the JournalTransaction returned by readNext.
			writer.writeLong(System.currentTimeMillis());
			writer.writeUTF(session.getName());
			// the transaction is complete in the file: it survives a halt of the engine
			writer.flush();

			// This file must not be removed yet
			deleteOnClose = false;
		}
		catch (IOException ex)
		{
			// The exception is logged, but the calling method
			// is allowed to continue.
			ServerEngine.log(ex, Level.SEVERE);
		}
	}

	/**
	Log the start of a transaction with the timestamp and the session name.
	*/
	synchronized void writeBegin(ClientSession session)
	{
		try
		{
			// Log when and who
			writer.writeShort(BEGIN_RECORD);
			writer.writeLong(System.currentTimeMillis());
			writer.writeUTF(session.getName());

			// This file must not be removed yet
			deleteOnClose = false;
		}
		catch (IOException ex)
		{
			// The exception is logged, but the calling method
			// is allowed to continue.
			ServerEngine.log(ex, Level.SEVERE);
		}
	}

	/**
	Reconstruct a heading from the journal.
	*/
	private static Heading readHeading(CountingDataInputStream reader)
		throws IOException
	{
		// Read the number of attributes
		int attribs = reader.readInt();

		// Read all the attributes
		Map attrMap = new TreeMap();
		while (attribs-- > 0)
		{
			// Name of attribute
			NameIdentifier name = NameIdentifier.get(reader.readUTF());

			// Type of attribute
			String typeName = reader.readUTF();
			// Stays null for scalar types.
			Heading heading = null;
			// A non-scalar type name is followed by its nested attribute count and entries. The
			// nested heading must therefore be read before the type is resolved.
			if (TypeDeclaration.isNonScalarType(typeName))
				heading = JournalFile.readHeading(reader);

			// Insert type in sequence
			attrMap.put(
				name,
				TypeDeclaration.getTypeDeclaration(
					heading,
					NameIdentifier.get(typeName)));
		}

		// Return the heading
		return new Heading(attrMap, false);
	}

	/**
	Write a heading entry to the stream.
	*/
	private static void writeHeadingEntry(DataOutputStream writer, Map.Entry headingEntry)
		throws IOException
	{
		// Write the name of the attribute
		NameIdentifier name = (NameIdentifier) headingEntry.getKey();
		writer.writeUTF(name.getString());

		// Write the type of the attribute
		TypeDeclaration type = (TypeDeclaration) headingEntry.getValue();
		writer.writeUTF(type.getTypeNameIdentifier().getString());

		// If the attribute is non-scalar, write the attributes of that attribute
		if (!type.isScalar())
		{
			// Assumes every non-scalar type declaration is a NonScalarTypeDeclaration.
			Heading heading = ((NonScalarTypeDeclaration) type).getHeading();

			// Mark the number of attributes
			writer.writeInt(heading.getDegree());
			Set attrs = heading.getEntriesWithIdentifier();
			Iterator attrIt = attrs.iterator();
			while (attrIt.hasNext())
				writeHeadingEntry(writer, (Map.Entry) attrIt.next());
		}
	}
}
