/*
 * Defines two fixed detail levels, FULL and BRIEF, looked up by name without regard to case;
 * equality and hashing use the numeric code.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.NotFoundException;

final class DetailLevel {
    private static final int BRIEF_CODE = 2;
    static final DetailLevel BRIEF = new DetailLevel(2);
    private static final String[] NAMES = {"FULL", "BRIEF"};
    private static final int FULL_CODE = 1;
    static final DetailLevel FULL = new DetailLevel(1);
    private int type;

    static DetailLevel fromName(String n) throws NotFoundException {
        if (n.equalsIgnoreCase(NAMES[0])) {
            return FULL;
        }
        if (n.equalsIgnoreCase(NAMES[1])) {
            return BRIEF;
        }
        throw new NotFoundException();
    }

    private DetailLevel(int type) {
        this.type = type;
    }

    public boolean equals(Object obj) {
        if (obj instanceof DetailLevel) {
            if (this.type == ((DetailLevel) obj).type) {
                return true;
            }
            return false;
        }
        return false;
    }

    public int hashCode() {
        return this.type;
    }

    public String toString() {
        // FULL has code 1 and prints NAMES[0], BRIEF has code 2 and prints NAMES[1].
        return NAMES[this.type - 1];
    }
}
