/*
 * Keeps the free gaps of a storage space as a map from gap start to gap length, both Integer.
 * addGap records freed space and joins it to a gap that ends where it starts or starts where it
 * ends. When the gap count reaches a limit or passes a threshold, addGap reports this through the
 * session. findGap picks a gap for a request and allocate then takes the space out of that gap, so
 * allocate expects a start that findGap returned.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.IntersectableTreeMap;

import java.util.Iterator;
import java.util.Map;

final class FreeSpaceMap extends IntersectableTreeMap {
   /**
    * Returns a FreeSpaceMap rather than the base type, so a copy still has addGap, findGap and
    * allocate.
    */
   @Override
   protected IntersectableMap copy() {
      FreeSpaceMap copy = new FreeSpaceMap();
      copy.putAll(this);
      return copy;
   }

   // Records a freed gap, merging it with an adjacent gap where possible
   void addGap(int start, int length, int maximumGaps, Session session, SpaceContext context, int compressionThreshold) {
      // A length of zero or less records nothing.
      if(length > 0) {
         boolean merged = false;
         Iterator iterator = this.entrySet().iterator();

         // The loop stops at the first merge, so at most one existing gap is joined, plus the
         // following gap that the first branch picks up.
         while(iterator.hasNext() && !merged) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Integer gapStart = (Integer)entry.getKey();
            Integer gapLength = (Integer)entry.getValue();

            // Example: with gaps {100=8, 112=3}, addGap(108, 4) grows the gap at 100 to 12, then
            // finds the gap at 112 and folds it in, leaving {100=15}.
            if(gapStart + gapLength == start) {
               this.put(gapStart, new Integer(gapLength + length));
               merged = true;
               Integer next = new Integer(start + length);
               if(this.containsKey(next)) {
                  int nextLength = ((Integer)this.get(next)).intValue();
                  this.put(gapStart, new Integer(gapLength + length + nextLength));
                  this.remove(next);
               }
            } else if(start + length == gapStart) {
               Integer oldStart = new Integer(gapStart);
               Integer newLength = new Integer(gapLength + length);
               this.remove(oldStart);
               this.put(new Integer(start), newLength);
               merged = true;
            }
         }

         if(!merged) {
            // With no merge, a new entry is needed; at maximumGaps the space is not recorded, only
            // reported to the session by space id, and context must be a ConcreteSpaceContext.
            if(this.size() >= maximumGaps) {
               session.reportGapOverflow(((ConcreteSpaceContext)context).getSpaceId());
            } else {
               Integer newStart = new Integer(start);
               Integer newLength = new Integer(length);
               this.put(newStart, newLength);
               // The gap is kept even past compressionThreshold; the session is only told that the
               // space needs compression.
               if(this.size() > compressionThreshold) {
                  session.reportGapCompressionNeeded(((ConcreteSpaceContext)context).getSpaceId());
               }
            }
         }
      }

   }

   // Returns the start of a gap of exactly the given length, else of a multiple of it, else of the largest gap that fits
   int findGap(int length) throws QueryException {
      int multipleStart = 0;
      int largestStart = 0;
      int largestLength = 0;
      Iterator iterator = this.keySet().iterator();

      while(iterator.hasNext()) {
         Integer gapStart = (Integer)iterator.next();
         int gapLength = ((Integer)this.get(gapStart)).intValue();
         // A request of zero or less takes the first gap iterated, which also keeps the modulo
         // below from dividing by zero.
         if(gapLength == length || length <= 0) {
            return gapStart.intValue();
         }

         // Example: for length 4 with gaps {100=8, 200=12, 300=5}, both 100 and 200 are multiples
         // and the last one iterated, 200, wins over the largest fitting gap, 300.
         if(gapLength % length == 0) {
            multipleStart = gapStart.intValue();
         } else if(gapLength >= length && gapLength > largestLength) {
            largestStart = gapStart.intValue();
            largestLength = gapLength;
         }
      }

      if(multipleStart > 0) {
         return multipleStart;
      } else if(largestStart > 0) {
         return largestStart;
      } else {
         // No multiple and no large enough gap gives QueryException.
         throw new QueryException();
      }
   }

   // Takes the given length from the start of the gap, keeping any remainder as a smaller gap
   void allocate(int start, int length) {
      if(length > 0) {
         // start must be a gap start in this map, as findGap returns; its length is looked up by
         // that key.
         int gapLength = ((Integer)this.get(new Integer(start))).intValue();
         if(gapLength != length) {
            // Example: allocate(200, 4) on {200=12} stores the remainder as {204=8} before the old
            // key is removed.
            this.put(new Integer(start + length), new Integer(gapLength - length));
         }

         this.remove(new Integer(start));
      }

   }
}
