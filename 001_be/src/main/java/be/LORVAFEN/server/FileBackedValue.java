package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A value that is stored in a file below the server's file root, with support for rollback
 * of its creation, deletion and rewriting.
 */
final class FileBackedValue extends TransactionalObject implements Rollbackable
{
	private String              name;		//The name of the value.
	private File                file;		//The file to read from or write to.
	private DirectoriesCreatedException   failure;	//Records directories that were created for the file.
	private byte[]              content;	//The content as it was before the last operation.
	private int                 state;		//The state of the value, needed for rollback.

	/**
	 * State of a value: created. This means that a file has been created.
	 */
	private static final int STATE_CREATE = 1;


	/**
	 * State of a value: dropped. This means that a file has been deleted.
	 */
	private static final int STATE_DROP = 2;


	/**
	 * State of a value: written. This means that a file has been written.
	 */
	private static final int STATE_WRITE = 3;


	/**
	 * Creates a new file-backed value.
	 * @param name The name of the value.
	 */
	FileBackedValue (String name)
	{
		this.name = name;
		// The path is the file root followed by the value's name, so a name containing separators
		// maps into subdirectories.
		file = new File (ServerEngine.fileRoot + File.separatorChar + name);
	}

	/**
	 * Makes sure that all parent directories of the given path below the file root exist.
	 * @throws DirectoriesCreatedException if any directory had to be created.
	 */
	private File ensureDirectory (String a_path) throws DirectoriesCreatedException
	{
		String path = a_path;
		// The name's parent path is split off at the last separator; a name without one refers
		// directly to the file root.
		int delindex = path.lastIndexOf (File.separatorChar);
		String parent_path;

		if (delindex >= 0)
			parent_path = path.substring (0, delindex);
		else
			parent_path = "";

		String parentD_Path = ServerEngine.fileRoot + File.separatorChar + parent_path;
		File d = new File (parentD_Path);

		//Has the directory already been created?
		if (d.exists())
		{
			if (!d.isDirectory())
				throw new DbmsRuntimeException (457, new String[] {name});
		}
		else
		{
			try
			{
				// Recurses to the top first, so missing directories are created from the outermost
				// inward.
				this.ensureDirectory (parent_path);

				//If the parents existed already, we now have to create this folder ourselves.
				d.mkdir();
				// Creating a directory is reported by an exception; each level wraps the inner
				// record so that rollback can remove every directory that was added.
				throw new DirectoriesCreatedException (d);
			}
			catch (DirectoriesCreatedException e)
			{
				d.mkdir();
				// Reached when a parent directory was itself created. This level is still made and
				// is chained onto the parent's record.
				throw new DirectoriesCreatedException (d, e);
			}
		}

		return d;
	}

	/**
	 * Writes the given value into the backing file. 
	 * @param w_value The value to write into the file.
	 */
	private void writeValue (Value w_value)
	{
		final ByteBuffer value = ((ScalarValueBuffer) w_value.getBuffer()).getByteBuffer();

		writeContent (value);
	}

	/**
	 * Fills the file with the given byte buffer.
	 */
	private void writeContent (ByteBuffer buffer)
	{
		try
		{
			final FileOutputStream out = new FileOutputStream (file);
			final FileChannel channel = out.getChannel();

			// A single write call is used, and the stream is not closed if the write throws.
			channel.write (buffer);
			out.close ();
		}
		catch (FileNotFoundException e)
		{
			throw new DbmsRuntimeException (459, new String[] {name}, e);
		}
		catch (IOException e)
		{
			throw new DbmsRuntimeException (459, new String[] {name}, e);
		}
	}

	/**
	 * Creates the backing file for this value and writes the given value
	 * into it. Directories created along the way are recorded in the failure of this class.
	 * 
	 * <p>If the file already exists, a DbmsRuntimeException is thrown.
	 */
	void create (Value c_value, SessionState session)
	{
		// The value is registered before the existence check, but its state is set only after
		// it, so a rollback after error 458 does not delete the file that already existed.
		register (session);

		if (file.exists())
			throw new DbmsRuntimeException (458, new String[] {name});
		state = STATE_CREATE;

		try
		{
			//Make sure that all of the directories do exist.
			this.ensureDirectory (name);
		}
		catch (DirectoriesCreatedException e)
		{
			failure = e;
		}
		this.writeValue (c_value);	
	}

	/**
	 * Returns the record of directories created by the last create, if any.
	 */
	DirectoriesCreatedException getFailure()
	{
		return failure;
	}

	/**
	 * Returns the saved content as a ByteBuffer.
	 */
	ByteBuffer getContentBuffer()
	{
		return ByteBuffer.wrap (content);
	}

	/**
	 * Returns the backing file.
	 */
	File getFile()
	{
		return file;
	}

	/**
	 * There is nothing to be done.
	 */
	void onCommit (SessionState session, boolean persistent)
	{
	}

	/**
	 * There is nothing to be done.
	 */
	void onEnd (SessionState session, boolean persistent)
	{
	}

	/**
	 * There is nothing to be done.
	 */
	void onBegin (SessionState session)
	{
	}

	/**
	 * There is nothing to be done.
	 */
	void onRead (SessionState session)
	{
	}

	/**
	 * There is nothing to be done.
	 */
	void onWrite (SessionState session)
	{
	}

	/**
	 * Reads the content for the value from the backing file into a Buffer, which is returned.
	 */
	ByteBuffer readContent()
	{
		try
		{
			// The file length is cast to int, so files of 2 GB or more do not fit. A single read
			// call may also fill less than the whole buffer.
			final ByteBuffer result = ByteBuffer.allocate ((int) file.length());
			final FileInputStream stream = new FileInputStream (file);

			stream.read (result.array());
			stream.close();

			return result;
		}
		catch (FileNotFoundException e)
		{
			throw new DbmsRuntimeException (460, new String[] {name});
		}
		catch (IOException e)
		{
			throw new DbmsRuntimeException (461, new String[] {name}, e);
		}
	}

	/**
	 * Drops a value from the DB, by erasing the backing file.
	 */
	void drop (SessionState session)
	{
		register (session);
		state = STATE_DROP;

		// The old bytes are saved before deletion so that rollback can recreate the file.
		content = readContent().array();
		file.delete();
	}

	/**
	 * Writes the given value to this file value.
	 */
	void write (Session session, Value w_value)
	{
		this.register (session);
		this.state = STATE_WRITE;
		// The current bytes are kept as the undo image before being overwritten.
		this.content = readContent().array();
		this.writeValue (w_value);
	}

	/**
	 * Undoes the last create, drop or write.
	 */
	public void rollback()
	{
		// Only the most recent operation is remembered; earlier operations in the same transaction
		// cannot be undone here.
		switch (state)
		{
		case STATE_CREATE:
			file.delete();
			if (failure != null)
			{
				//Directories have been created and must be removed.
				failure.removeDirectories();
			}
			break;

		case STATE_DROP:
			//The value must be added again from its original content.
			if (file.exists())
				throw new DbmsRuntimeException (458, new String[] {name});

			try
			{
				//Make sure that all of the directories do exist.
				this.ensureDirectory (name);
			}
			catch (DirectoriesCreatedException e)
			{
			}

			this.writeContent (ByteBuffer.wrap (content));
			break;

		case STATE_WRITE:
			this.writeContent (ByteBuffer.wrap (content));
			break;

		default:
			break;
		}

	}

}
