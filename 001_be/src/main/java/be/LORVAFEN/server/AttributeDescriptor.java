/*
 * Describes one attribute by its name, domain type and logical length, all read from engine Values
 * when it is built. The physical length is asked of the domain type on each call, given the
 * logical length.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

final class AttributeDescriptor {
    final String getAttributeName() {
        return attributeName;
    }

    private String attributeName;

    private DataType domain;

    final DataType getDomain() {
        return domain;
    }

    private int logicalLength;

    /**
     * The domain name is resolved through the session's type lookup, and the length Value must
     * carry an integer scalar buffer.
     */
    AttributeDescriptor(Value name, Value domainName, Value length, SessionState ss) {
        this.attributeName = name.getStringValue();
        this.domain = ServerEngine.lookupType(domainName.getStringValue(), ss);
        this.logicalLength = DbmsIntImplementation.getJavaInt((ScalarValueBuffer) length.getBuffer());
    }

    final int getLogicalLength() {
        return logicalLength;
    }

    int getPhysicalLength() {
        return domain.getPhysicalSize(logicalLength);
    }
}
