/*
 * Base for encoded values backed by a ByteBuffer, with a shared intern pool that lets equal values
 * share one instance.
 */
package be.LORVAFEN.typeimplementations;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public abstract class ValueBuffer {

    /**
     * Returns the ByteBuffer holding the value.
     *
     * @return The buffer backing the value.
     */
    public abstract ByteBuffer getByteBuffer();

    /**
     * Pooled buffers are keys held weakly and wrapped weakly as values, so the pool keeps none
     * alive; lookup uses the subclass's equals and hashCode.
     */
    private static final WeakHashMap internPool = new WeakHashMap();
    
    public final ValueBuffer intern() {
        synchronized(internPool) {
            WeakReference ref = (WeakReference)internPool.get(this);
            // A cleared reference counts as absent, so this buffer is pooled instead.
            ValueBuffer pooled = ref == null ? null : (ValueBuffer)ref.get();
            if(pooled != null) {
                return pooled;
            }
            else {
                internPool.put(this,new WeakReference(this));
                return this;
            }
        }
    }
}
