package be.LORVAFEN.server;

import be.LORVAFEN.util.MyB32;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * A value is held either entirely inline, or as an inline prefix plus the rest in an external file
 * at filePath.
 */
class ValueBlob {
	private Map mapCache;
	private ByteBuffer buffer, primaryBuffer;
	private String filePath;
	private final RecordKey id;
	private final PagedRelvarStore peer;
	private ByteBuffer tailBuffer;
	private final boolean external;

	/**
	 * Joins the inline part with the contents of the external file.
	 */
	private ByteBuffer loadCombined(Transaction txn) {
		// The file is read on every call, because buffer is never filled from it.
		ByteBuffer fileBuffer = ServerEngine.getAttributeValueContainer(filePath, txn).readFile();
		// Capacity is the inline length plus the file length, for example 4096 + 10000 = 14096.
		final ByteBuffer vb =
				ByteBuffer.allocate(primaryBuffer.limit() + fileBuffer.limit());
		// Both buffers are rewound so their whole contents are copied. Their limits stay as they
		// are.
		vb.put(primaryBuffer.rewind());
		vb.put(fileBuffer.rewind());
		// The position is left at the end of the data. Callers rewind before reading, as
		// getPrimaryBuffer does.
		return vb;
	}

	ByteBuffer getBuffer(Transaction txn) {
		return this.buffer == null ? this.loadCombined(txn) : this.buffer;
	}

	final Map getCachedMap(Transaction txn) {
		Map m;
		// The tuple is decoded once and reused, and toString shows it after that.
		if (this.mapCache == null) {
			m = this.mapCache = this.getStorage().decodeTuple(this, txn);
		} else {
			m = this.mapCache;
		}
		return m;
	}

	/**
	 * The part of the value that is stored inline, at most the store's
	 * maximum length.
	 */
	final ByteBuffer getPrimaryBuffer(Transaction txn) {
		ByteBuffer result;
		if (this.external) {
			if (this.primaryBuffer == null) {
				// The first getMaximumLength() bytes are sliced off, which requires the value to
				// be at least that long.
				result =
						this.primaryBuffer =
								this.getBuffer(txn).rewind()
										.slice().limit(this.peer.getMaximumLength());
			} else {
				result = this.primaryBuffer;
			}
		} else {
			result = this.buffer;
		}
		return result;
	}

	final String getFilePath() { return filePath; }

	final RecordKey getId() {
		return id;
	}

	final PagedRelvarStore getStorage() { return this.peer; }

	/**
	 * The part of the value beyond the store's maximum length; null unless
	 * the value is external.
	 */
	final ByteBuffer getTailBuffer(Transaction txn) {
		ByteBuffer b;
		if (this.external) {
			if (this.tailBuffer == null) {
				// The tail starts at getMaximumLength(). Setting the position here also moves the
				// position of the buffer returned by getBuffer.
				b =
						this.tailBuffer =
								this.getBuffer(txn).
										position(this.peer.getMaximumLength()).
										slice();
			} else {
				b = this.tailBuffer;
			}
		} else {
			b = null;
		}
		return b;
	}

	final RelvarTupleId getLocation() {
		return this.id.getTuple();
	}

	final boolean isExternal() {
		return this.external;
	}

	@Override
	public String toString() {
		return String.valueOf(super.toString()) + '/' + this.peer.getTypeId() + '/' +
				this.id +
				(this.mapCache == null ?
						"" :
						String.valueOf('/') + this.mapCache.toString());
	}

	/*
	 * Returns the path to the file containing the data of partially inlined tuples
	 */
	static String buildPath(RecordKey id, PagedRelvarStore type) {
		// Splits the base-32 record id into three path parts, which needs at least 8 characters.
		// For example, "ABCDEFGHIJ" becomes "OABC", "DEFGH" and "IJ".
		String s = MyB32.getString(id.getRecordId());
		String path = "O" + s.substring(0, 3) + File.separatorChar +
				s.substring(3, 8) + File.separatorChar + s.substring(8);
		return PagedRelvarStore.toResourcePath(type.getTypeId()) + File.separatorChar + path;
	}

	ValueBlob(PagedRelvarStore store, RecordKey key, ByteBuffer inlineBuffer,
			boolean external) {
		peer = store;
		id = key;
		primaryBuffer = inlineBuffer;
		this.external = external;
		// For an external value, inlineBuffer is only the inline part and the full value is loaded on
		// demand. Otherwise inlineBuffer is the whole value.
		if (external) {
			this.filePath = buildPath(key, store);
		} else {
			buffer = inlineBuffer;
		}
	}

	ValueBlob(PagedRelvarStore store, RecordKey key, ByteBuffer buffer) {
		peer = store;
		id = key;
		this.buffer = buffer;
		// The value is external only when it is strictly longer than the maximum length; a value
		// of exactly that length stays inline.
		external = (buffer.limit()) > this.peer.getMaximumLength();
		if (external) {
			this.filePath = buildPath(key, store);
		} else {
			this.primaryBuffer = buffer;
		}
	}

}
