package be.LORVAFEN.messages;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.AbstractTuple;
import be.LORVAFEN.client.ClientTuple;
import be.LORVAFEN.client.DuplicateException;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.InsertionOrderRelation;
import be.LORVAFEN.client.Version;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.MyDataOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Version 1.0 implementation of <code>DmlExecutedMessageType</code>.</p>
 *
 */

public final class DmlExecutedMessageTypeV1_0 extends DmlExecutedMessageType {
    private static DmlExecutedMessageType instance =
	new DmlExecutedMessageTypeV1_0();

    static DmlExecutedMessageType getInstance() {
	return instance;
    }

    //Make sure constructor is private for Singleton
    private DmlExecutedMessageTypeV1_0() {
	super(Version.ONE_ZERO, Version.ONE_ZERO);
    }

    private void readHeading(DataInputStream stream, Heading h)
	throws IOException {
	// The attribute count is read first; a count of zero or below yields an empty heading.
	int nattribs = stream.readInt();
	while (nattribs-- > 0) {
	    String attribName =
		MyDataInputStream.getSmallUTFString(stream);
	    String attribType =
		MyDataInputStream.getSmallUTFString(stream);
	    // A RELATION-typed attribute is followed on the stream by its own nested heading, read
	    // recursively before it is added.
	    if (attribType.equalsIgnoreCase("RELATION")) {
		Heading subAttributes = new Heading();
		readHeading(stream, subAttributes);
		// A duplicate attribute name is dropped silently, so the first definition seen wins.
		try {
		    h.add(attribName, subAttributes);
		} catch (DuplicateException dex) {
		}
	    } else {
		try {
		    h.add(attribName, attribType);
		} catch (DuplicateException dex) {
		}
	    }
	}
    }

    @Override
    ServerMessage readMessage(DataInputStream stream)
	throws IOException {
	// A leading zero byte marks an assignment result with no relation body; any other value means
	// a relation follows.
	if (stream.readByte() == 0) {
	    return new AssignmentExecutedMessageV1_0(this);
	} else {
	    Heading h = new Heading();
	    readHeading(stream, h);
	    int nTuples = stream.readInt();
	    AbstractRelation rel = new InsertionOrderRelation(h);
	    try {
		// Tuples are read until the stream ends, not up to nTuples, so this message has to be the
		// last data on the stream.
		while (true) {
		    // read a tuple
		    stream.readShort();
		    // Values are taken in heading entry order, which has to match the order the writer
		    // used for the same heading.
		    IntersectableMap tupleData = new IntersectableHashMap();
		    Iterator iter = ((Set<Map.Entry>) h.entrySet()).iterator();
		    while (iter.hasNext()) {
			Map.Entry o = (Map.Entry) iter.next();
			tupleData.put((String) o.getKey(),
				      MyDataInputStream.getBigUTFString(stream));
		    }
		    rel.addTupleWithoutHeadingCheck(new ClientTuple(tupleData,h));
		}
	    } catch (EOFException eofe) {
		// check if everything was read correctly
		if (nTuples != rel.size()) {
		    // Reaching end of stream with a tuple count other than the announced one is treated as
		    // a malformed message.
		    throw new IllegalArgumentException();
		}
		return new QueryExecutedMessageV1_0(rel);
	    }
	}
    }

    @Override
    void writeMessage(ServerMessage m, DataOutputStream stream)
	throws IOException {
	// The marker byte written here is the one readMessage tests to tell an assignment result from
	// a query result.
	if (m instanceof AssignmentExecutedMessageV1_0) {
	    stream.writeByte(0);
	} else if (m instanceof QueryExecutedMessageV1_0) {
	    AbstractRelation rel = ((QueryExecutedMessageV1_0) m).getRelation();
	    Heading h = rel.getHeading();
	    stream.writeByte(1);
	    // format of a relation:
	    // - heading: number of attributes (int), then for each
	    //   attribute its name and type (small UTF strings)
	    // - number of tuples (int)
	    // - tuple:
	    //     - startTag: 0xEEEE (short)
	    //     - for each attribute:
	    //         - attribute value (big UTF string)
	    h.toStream1_0(stream);
	    // Nothing but tuples may follow this count, because the reader stops only at end of
	    // stream.
	    stream.writeInt(rel.size());
	    Iterator iter = rel.iterator();
	    while (iter.hasNext()) {
		// Every tuple starts with this short tag, which the reader consumes without checking its
		// value.
		stream.writeShort(0xEEEE);
		AbstractTuple current = (AbstractTuple)iter.next();
		Iterator attribIter = ((Set<Map.Entry>) h.entrySet()).iterator();
		while (attribIter.hasNext()) {
		    Map.Entry o = (Map.Entry) attribIter.next();
		    // Escaped values are written in heading entry order, one big UTF string per attribute.
		    MyDataOutputStream.writeBigUTF(current.escapedValue((String) o.getKey()),
						   stream);
		}
	    }
	} else {
	    throw new IllegalArgumentException();
	}
    }

    @Override
    public final ServerMessage getDmlExecutedMessage(AbstractRelation r) {
	// A null relation stands for an assignment result, a non-null one for a query result.
	if (r != null) {
	    return new QueryExecutedMessageV1_0(r);
	} else {
	    return new AssignmentExecutedMessageV1_0(this);
	}
    }
}
