package be.LORVAFEN.messages;

import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyDataInputStream;
import be.LORVAFEN.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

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

    private void readHeading(DataInputStream stream, Map h)
	throws IOException {
	// The attribute count is read first; a count of zero or below yields an empty heading.
	int nattribs = stream.readInt();
	while (nattribs-- > 0) {
	    String attribName =
		MyDataInputStream.getSmallUTFString(stream);
	    String attribType =
		MyDataInputStream.getSmallUTFString(stream);
	    // A RELATION- or TUPLE-typed attribute is followed on the stream by its own nested heading,
	    // read recursively before it is added.
	    if (attribType.equalsIgnoreCase("RELATION") || attribType.equalsIgnoreCase("TUPLE")) {
		Map subAttributes = new LinkedHashMap();
		readHeading(stream, subAttributes);
		// A duplicate attribute name is dropped silently, so the first definition seen wins.
		h.putIfAbsent(NameIdentifier.get(attribName), TypeDeclaration.getTypeDeclaration(new Heading(subAttributes, false), NameIdentifier.get(attribType)));
	    } else {
		h.putIfAbsent(NameIdentifier.get(attribName), TypeDeclaration.getTypeDeclaration(null, NameIdentifier.get(attribType)));
	    }
	}
    }

    @Override
    ServerMessage read(DataInputStream stream)
	throws IOException {
	// A leading zero byte marks an assignment result with no relation body; any other value means
	// a relation follows.
	if (stream.readByte() == 0) {
	    return new AssignmentExecutedMessageV1_0(this);
	} else {
	    Map attributes = new LinkedHashMap();
	    readHeading(stream, attributes);
	    Heading h = new Heading(attributes, false);
	    // The tuple count and the tuples follow; a tuple count other than the announced one is
	    // treated as a malformed message.
	    return new QueryExecutedMessageV1_0(new RelationBuffer(RelationBuffer.fromStream1_0(h, stream)), h);
	}
    }

    @Override
    void write(ServerMessage m, DataOutputStream stream)
	throws IOException {
	// The marker byte written here is the one read tests to tell an assignment result from
	// a query result.
	if (m instanceof AssignmentExecutedMessageV1_0) {
	    stream.writeByte(0);
	} else if (m instanceof QueryExecutedMessageV1_0) {
	    QueryExecutedMessageV1_0 rel = (QueryExecutedMessageV1_0) m;
	    Heading h = rel.getHeading();
	    stream.writeByte(1);
	    // format of a relation:
	    // - heading: number of attributes (int), then for each
	    //   attribute its name and type (small UTF strings)
	    // - number of tuples (int)
	    // - tuple:
	    //     - startTag: 0xEEEE (short)
	    //     - for each attribute:
	    //         - attribute value, in heading entry order
	    h.toStream1_0(stream);
	    RelationBuffer.toStream1_0(rel.getRelationBuffer().getTupleBufferCollection(), h, stream);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    @Override
    public final ServerMessage getDmlExecutedMessage(RelationBuffer r, Heading h) {
	// A null relation stands for an assignment result, a non-null one for a query result.
	if (r != null) {
	    return new QueryExecutedMessageV1_0(r, h);
	} else {
	    return new AssignmentExecutedMessageV1_0(this);
	}
    }
}
