/*
 * Singleton that records a new multi-hashing index space as one tuple in the
 * MULTIHASHINGINDEXSPACE system relvar. The tuple holds the file name, storage space id, maximum
 * gap count and gap compression threshold, and is inserted under the caller's session.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.util.IntersectableHashMap;

final class MultiHashingIndexInserter extends IndexSpaceInserter {
   static IndexSpaceInserter getInstance() {
      return instance;
   }

   private MultiHashingIndexInserter() {
   }

   @Override
   void insertIndexSpace(Value fileName, Value storageSpaceId, Value maximumGaps, Value gapCompressionThreshold, Session session) {
      // The system relvar is looked up with a null session.
      Relvar indexSpaces = (Relvar)ServerEngine.getSystemRelvar(ServerEngine.systemRelvarNames.toName("MULTIHASHINGINDEXSPACE"), null);
      IntersectableHashMap values = new IntersectableHashMap();
      values.put("FILENAME", fileName);
      values.put("STORAGESPACEID", storageSpaceId);
      values.put("MAXIMUMGAPS", maximumGaps);
      values.put("GAPCOMPRESSIONTHRESHOLD", gapCompressionThreshold);
      Restriction tuple = new Restriction(values, indexSpaces.getHeading());
      indexSpaces.insert(tuple, session);
   }

   private static IndexSpaceInserter instance = new MultiHashingIndexInserter();
}
