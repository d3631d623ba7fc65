package be.LORVAFEN.server;

/**
 * A position in an index, made of the index, a value and an offset.
 *
 */
final class IndexCursor
{
    private ExtentCache index;
    private long offset;
    private TypedValue value;


    /**
     * Immutable: the fields are set only here.
     */
    IndexCursor(ExtentCache schema, TypedValue val, long offset)
    {
        this.index = schema;
        this.value = val;
        this.offset = offset;
    }

    ExtentCache getIndex()
    {
        return index;
    }

    long getOffset()
    {
        return offset;
    }

    TypedValue getValue()
    {
        return value;
    }
}
