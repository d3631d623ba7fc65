/*
 * A pattern for an updatable object that implements UpdatableDBObject directly. It holds an int
 * and a string, exposes them as strings for two relvars, parses them back from database text, and
 * snapshots them in setPreUpdateState. The string goes out through BracketParser.meta and comes
 * back through unMeta.
 */
package be.LORVAFEN.client.jsba;

import be.LORVAFEN.util.BracketParser;
import be.LORVAFEN.util.InvalidEscapedCharacterException;
import be.LORVAFEN.util.MissingEscapedCharacterException;

public class UpdatableDBObjectTemplate implements UpdatableDBObject {

    private int attribute1;
    private String attribute2;
    private UpdatableDBObjectTemplate preUpdateState;
    
    public UpdatableDBObjectTemplate() {
        super();
    }
    
    public UpdatableDBObjectTemplate(final int attribute1, final String attribute2) {
        super();
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
    }

    public final int getAttribute1() {
        return attribute1;
    }

    public final String getAttribute2() {
        return attribute2;
    }

    public final String getRelvar1Attribute1() {
        // Decimal text of the int, e.g. -7 becomes "-7".
        return Integer.toString(attribute1);
    }

    public final String getRelvar1Attribute2() {
        return BracketParser.meta(attribute2);
    }

    /**
     * The second relvar exposes only attribute1, so attribute2 has no string form there.
     */
    public final String getRelvar2Attribute1() {
        return Integer.toString(attribute1);
    }

    public final void setAttribute1(final int attribute1) {
        this.attribute1 = attribute1;
    }

    public final void setAttribute1FromDB(final String value) {
        // Integer.parseInt throws NumberFormatException for null, non-numeric or out-of-range text
        // such as "1.5".
        this.attribute1 = Integer.parseInt(value);
    }

    public final void setAttribute2(final String attribute2) {
        this.attribute2 = attribute2;
    }

    public final void setAttribute2FromDB(final String value) {
        try {
            // Escape errors from unMeta are rethrown unchecked, so a malformed value stops the
            // load.
            this.attribute2 = BracketParser.unMeta(value);
        } catch (final InvalidEscapedCharacterException e) {
            throw new RuntimeException(e);
        } catch (final MissingEscapedCharacterException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void setPreUpdateState() {
        // The snapshot copies both current values into a new object.
        preUpdateState = new UpdatableDBObjectTemplate(attribute1, attribute2);
    }

    @Override
    public final UpdatableDBObject getPreUpdateState() {
        return preUpdateState;
    }
}
