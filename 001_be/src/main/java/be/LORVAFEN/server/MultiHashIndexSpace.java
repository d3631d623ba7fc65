/*
 * Index space whose buffer header holds an id int followed by a hash modulus int. A loaded space
 * checks that header and passes the modulus to its owning index.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.FixedLengthFormatter;
import be.LORVAFEN.util.IntersectableMap;

import java.io.PrintStream;
import java.nio.ByteBuffer;

final class MultiHashIndexSpace extends ConcreteSpaceContext{

    private int hashModulus;

    /**
     * Writes the header at the buffer start: the id first, then the modulus, which is also cached
     * in the field.
     */
    MultiHashIndexSpace(int sz, int id, int mod) {
        super(sz);
        ByteBuffer b = getBuffer();
        b.rewind();
        b.putInt(id);
        b.putInt(mod);
        hashModulus = mod;
    }

    MultiHashIndexSpace(HashIndex parent, ByteBuffer b, PageId parentPage) {
        super(parent, b, parentPage);
        load(null);
    }

    /**
     * Reads the id back from the first int and builds a fresh space of the new size with the same
     * id and modulus.
     */
    MultiHashIndexSpace withSize(int newsize) {
        ByteBuffer b = getBuffer();
        b.rewind();
        int id= b.getInt();
        return new MultiHashIndexSpace(newsize ,id,this.hashModulus);
    }

    @Override
    void describe(boolean expand, PrintStream p, Transaction t, IntersectableMap wdm) {
        if (expand) {
            p.println(new StringBuilder("Multi-Index Space using hashmod ").append(
                    FixedLengthFormatter.prependZeroes(8, Integer.toString(hashModulus))).toString());
        }
    }

    @Override
    void load(Transaction ta) {
        ByteBuffer b = getBuffer();
        b.rewind();
        // The leading int must match HASH_MOD_ID; otherwise error 169 is raised and the modulus is
        // not applied to the owning index.
        int versionid = b.getInt();
        if (checkType(versionid, ServerEngine.HASH_MOD_ID)) {
            hashModulus = b.getInt();
            ((HashModulusIndex)getIndex()).setHashModulus(hashModulus);
        } else {
            throw new DbmsRuntimeException(169l, new String[] {this.toString()});
        }
    }
}
