package be.LORVAFEN.server;

/**
 * Pairs an attribute descriptor called page with an integer offset, both set by the constructor
 * and only read afterwards.
 */
final class PageLocation
{
    private int offset;
    private AttributeDescriptor page;

    PageLocation(AttributeDescriptor page, int offset)
    {
        this.page = page;
        this.offset = offset;
    }

    final int getOffset()
    {
        return offset;
    }

    final AttributeDescriptor getPage()
    {
        return page;
    }
}
