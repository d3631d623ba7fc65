/*
 * Builds a constraint specification from text. The name and both side values are parsed once in
 * the constructor, then kept with their change filters, message and the distinct and deferred
 * flags for read-only access through the getters. A value text that fails to parse aborts
 * construction with an unchecked InternalErrorException.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.typeimplementations.InvalidValueException;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.ValueBuffer;
import be.LORVAFEN.util.InternalErrorException;

/**
 * A constraint specification with its left and right values.
 */
final class ConstraintSpec {
    private boolean deferred;
    private NameIdentifier name;
    private ChangeKind leftFilter;
    private ValueBuffer leftValue;
    private ChangeKind rightFilter;
    private ValueBuffer rightValue;
    private boolean distinct;
    private String messageText;

    ConstraintSpec(String constraintName, String leftValueText, ChangeKind leftFilter, String rightValueText, ChangeKind rightFilter, String messageText, boolean distinct, boolean deferred) {
        try {
            this.name = NameIdentifier.get(constraintName);

            // Both values are parsed with the type implementation and heading of the descriptor
            // returned for RELVARNAME_I, so each text must be in the escaped external form that
            // implementation accepts.
            NamedTypedDescriptor d = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.RELVARNAME_I, null);
            this.leftValue = d.getTypeImplementation().valueFromEscapedExternalRepresentation(leftValueText, d.getHeading());
            this.leftFilter = leftFilter;


            // The descriptor is looked up again with the same arguments before the right value is
            // parsed.
            d = ServerEngine.getAttributeDescriptor(NAMES$ATTRIBUTENAMES.RELVARNAME_I, null);
            this.rightValue = d.getTypeImplementation().valueFromEscapedExternalRepresentation(rightValueText, d.getHeading());
            this.rightFilter = rightFilter;

            this.messageText = messageText;

            this.distinct = distinct;
            this.deferred = deferred;

        } catch (InvalidValueException e) {
            throw new InternalErrorException(e);
        }
    }

    final String getMessageText() {
        return messageText;
    }

    final boolean isDeferred() {
        return deferred;
    }

    final NameIdentifier getName() {
        return name;
    }

    final ChangeKind getLeftFilter() {
        return leftFilter;
    }

    final ValueBuffer getLeftValue() {
        return leftValue;
    }

    final ValueBuffer getRightValue() {
        return rightValue;
    }

    final ChangeKind getRightFilter() {
        return rightFilter;
    }

    final boolean isDistinct() {
        return distinct;
    }
}
