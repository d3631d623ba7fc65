/*
 * Counts down through the numbers up to total: takeNext hands out the next number, and toString
 * shows those not yet taken. Example: total 10 with 3 remaining prints [8-10]; takeNext then
 * returns 8, leaving [9-10].
 */
package be.LORVAFEN.server;

final class CountdownRange {

    /**
     * Upper bound of the range.
     */
    private int total;

    /**
     * Number of values not yet taken.
     */
    private int remaining;

    /**
     * Only class constructor
     */
    CountdownRange(int total, int remaining) {
        this.total = total;
        this.remaining = remaining;
    }

    int takeNext() {
        -- remaining;
        return total - remaining;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append('[');
        int low = total + 1 - remaining;
        buff.append(Integer.toString(low));
        buff.append('-');
        buff.append(Integer.toString(total));
        buff.append(']');
        return buff.toString();
    }

}
