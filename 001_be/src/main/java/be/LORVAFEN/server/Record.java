/*
 * Holds a record's bytes together with the IndexKey that locates it; size, position and tuple id
 * are all read from that key.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.MyByteBuffer;

import java.nio.ByteBuffer;

final class Record
{
	private ByteBuffer contents;
	private IndexKey recordId;
	
	Record(IndexKey recordKey,ByteBuffer contents)
	{
		setContents(contents);
		this.recordId = recordKey;
	}
	ByteBuffer getContents(){ return contents; }
	IndexKey getRecordId(){ return recordId; }
	int getSize(){ return recordId.getPageNumber(); }
	int getPosition(){ return recordId.getEndPage(); }
	RelvarTupleId getRecordKey(){ return recordId.getTuple(); }
	/**
	 * Copies the source from position zero into a new buffer of its limit; the copy's position
	 * ends at its limit, so readers must rewind it.
	 */
	void setContents(ByteBuffer myContents){ contents = ByteBuffer.allocate(myContents.limit()); contents.put((ByteBuffer)myContents.rewind()); }
	void applyUpdate(PageId update){
		recordId.update(update);
	}
	@Override
	public String toString(){
		return " record ID " + recordId + " contents " + MyByteBuffer.toHex(contents);
	}
}
