/*
 * Writes and reads the server's transaction journal, a binary file of records that each begin with
 * a short type, a timestamp and the session name: 510 starts a session's transaction, 610 carries
 * its changes and 710 commits it. The no-argument constructor opens a new file for writing, and
 * writeBegin, writeTransaction and writeCommit append the three records in that order. The other
 * constructor opens an existing file for recovery. The two read methods pair records by session
 * name through startedSessions and pendingTransactions, so records of different sessions may
 * interleave, and each call returns the changes of the next committed transaction.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ClientTuple;
import be.LORVAFEN.client.InsertionOrderRelation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.DataInputStreamWithByteCounter;
import be.LORVAFEN.util.IntersectableHashMap;
import be.LORVAFEN.util.IntersectableMap;
import be.LORVAFEN.util.MyByteBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

final class Journal {
   /**
    * Writing mode: input, startedSessions and pendingTransactions stay null, so the read methods
    * and getBytesRead belong to the other constructor only.
    */
   Journal() {
      // The name joins the journal directory, a separator, SERVERENGINE.JOURNAL., the instance id
      // and .JNL; FileOutputStream truncates any file already there under that name.
      String fileName = new StringBuilder(String.valueOf(ServerEngine.journalDirectory)).append(File.separatorChar).append("SERVERENGINE.JOURNAL.").append(ServerEngine.getInstanceId()).append(".JNL").toString();
      this.file = new File(fileName);

      try {
         // Records sit in a 4096-byte buffer and reach the file only when it fills, on writeCommit
         // or on close.
         this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(this.file), 4096));
      } catch (FileNotFoundException e) {
         // A file that cannot be opened becomes a DbmsRuntimeException with code 150 and the I/O
         // message.
         throw new DbmsRuntimeException(150L, new String[]{e.getMessage()});
      }
   }

   /**
    * Reading mode: opens an existing journal named relative to the journal directory; output stays
    * null, which close uses to tell the modes apart.
    */
   Journal(String fileName) {
      this.file = new File(new StringBuilder(String.valueOf(ServerEngine.journalDirectory)).append(File.separatorChar).append(fileName).toString());

      try {
         this.input = new DataInputStreamWithByteCounter(new BufferedInputStream(new FileInputStream(this.file), 4096));
      } catch (FileNotFoundException e) {
         throw new DbmsRuntimeException(150L, new String[]{e.getMessage()});
      }

      this.startedSessions = new HashSet();
      this.pendingTransactions = new HashMap();
   }

   /**
    * Flushes and closes the writer, or closes the reader; failures are logged, not thrown.
    */
   void close() {
      if(this.output != null) {
         try {
            this.output.flush();
            this.output.close();
            if(this.empty) {
               // deleteOnExit only marks the file; it is removed when the JVM ends.
               this.file.deleteOnExit();
            }
         } catch (IOException e) {
            ServerEngine.logException(e, Level.SEVERE);
         }
      } else {
         try {
            this.input.close();
         } catch (IOException e) {
            ServerEngine.logException(e, Level.SEVERE);
         }
      }

   }

   final String getFileName() {
      return this.file.getName();
   }

   final long getFileLength() {
      // Size in bytes on disk, the total against which recovery progress is measured.
      return this.file.length();
   }

   /**
    * Reads records until a commit and returns the entries of that session's data record, one
    * RecoveredRelationState per entry, with relvars resolved through ServerEngine and values typed
    * by their headings; session is used only for those lookups. Transactions that began but never
    * committed are passed over, and the end of the file surfaces as EOFException.
    */
   LinkedList readNextTransaction(Session session) throws EOFException {
      try {
         while(true) {
            short recordType = this.input.readShort();
            String sessionName;
            switch(recordType) {
               // Begin record: the timestamp is skipped and the session is marked as started.
               case 510:
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  this.startedSessions.add(sessionName);
                  break;
               case 610:
                  LinkedList entries = new LinkedList();
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  // A data record needs an earlier begin for the same session, else error 282.
                  if(!this.startedSessions.contains(sessionName)) {
                     throw new DbmsRuntimeException(282L, new Object[]{this.file, sessionName});
                  }

                  short entryCount = this.input.readShort();

                  while(entryCount-- > 0) {
                     short marker = this.input.readShort();
                     // Each entry opens with marker 910; any other value means the reader is out
                     // of step, error 408.
                     if(marker != 910) {
                        throw new DbmsRuntimeException(408L, new Object[]{Short.toString(marker), this.file});
                     }

                     IntersectableHashMap deletions = new IntersectableHashMap();
                     short relvarCount = this.input.readShort();

                     // Deletions come first in each entry, then insertions, the order
                     // writeTransaction uses.
                     while(relvarCount-- > 0) {
                        String relvarName = this.input.readUTF();
                        Relvar relvar;

                        try {
                           // A relvar name that no longer resolves stops recovery with error 409.
                           relvar = (Relvar)ServerEngine.getRelvar(ServerEngine.relvarNames.toName(relvarName), session);
                        } catch (IndexSpaceNotFoundException e) {
                           throw new DbmsRuntimeException(409L, new Object[]{relvarName, this.file}, e);
                        } catch (IndexSpaceException e) {
                           throw new DbmsRuntimeException(409L, new Object[]{relvarName, this.file}, e.getCause());
                        }

                        KeyIndex heading = relvar.getHeading();
                        Relation relation = new Relation(heading);
                        int tupleCount = this.input.readInt();

                        while(tupleCount-- > 0) {
                           long tupleId = this.input.readLong();
                           short attributeCount = this.input.readShort();
                           // Each tuple must carry exactly as many attributes as the relvar
                           // heading has now, else error 410.
                           if(attributeCount != heading.size()) {
                              throw new DbmsRuntimeException(410L, new Object[]{Integer.toString(attributeCount), relvarName, Integer.toString(heading.size()), this.file});
                           }

                           IntersectableHashMap values = new IntersectableHashMap();

                           while(attributeCount-- > 0) {
                              String attributeName = this.input.readUTF();
                              // Each value is an int length followed by that many bytes, wrapped
                              // with the type the heading gives its attribute.
                              ByteBuffer buffer = ByteBuffer.allocate(this.input.readInt());
                              this.input.read(buffer.array());
                              values.put(attributeName, new Value(heading.getAttribute(attributeName).getType(), new ScalarValueBuffer(buffer)));
                           }

                           // The stored tuple id is kept on the rebuilt tuple.
                           relation.addTupleWithoutHeadingCheck(new Restriction(values, heading, tupleId));
                        }

                        deletions.put(relvar, new AccessControlResult(relation, null));
                     }

                     IntersectableMap insertions = new IntersectableHashMap();
                     relvarCount = this.input.readShort();

                     while(relvarCount-- > 0) {
                        String relvarName = this.input.readUTF();
                        Relvar relvar;

                        try {
                           relvar = (Relvar)ServerEngine.getRelvar(ServerEngine.relvarNames.toName(relvarName), session);
                        } catch (IndexSpaceNotFoundException e) {
                           throw new DbmsRuntimeException(409L, new Object[]{relvarName, this.file}, e);
                        } catch (IndexSpaceException e) {
                           throw new DbmsRuntimeException(409L, new Object[]{relvarName, this.file}, e.getCause());
                        }

                        KeyIndex heading = relvar.getHeading();
                        Relation relation = new Relation(heading);
                        int tupleCount = this.input.readInt();

                        while(tupleCount-- > 0) {
                           long tupleId = this.input.readLong();
                           short attributeCount = this.input.readShort();
                           if(attributeCount != heading.size()) {
                              throw new DbmsRuntimeException(410L, new Object[]{Integer.toString(attributeCount), relvarName, Integer.toString(heading.size()), this.file});
                           }

                           IntersectableHashMap values = new IntersectableHashMap();

                           while(attributeCount-- > 0) {
                              String attributeName = this.input.readUTF();
                              ByteBuffer buffer = ByteBuffer.allocate(this.input.readInt());
                              this.input.read(buffer.array());
                              values.put(attributeName, new Value(heading.getAttribute(attributeName).getType(), new ScalarValueBuffer(buffer)));
                           }

                           relation.addTupleWithoutHeadingCheck(new Restriction(values, heading, tupleId));
                        }

                        insertions.put(relvar, new AccessControlResult(relation, null));
                     }

                     entries.addLast(new RecoveredRelationState(sessionName, deletions, insertions));
                  }

                  // put replaces any entries still pending for this session.
                  this.pendingTransactions.put(sessionName, entries);
                  // The session leaves startedSessions, so a further data record for it needs a
                  // new begin first.
                  this.startedSessions.remove(sessionName);
                  break;
               // Commit: hands back and forgets the pending entries; a commit with no pending data
               // record is error 282.
               case 710:
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  if(this.pendingTransactions.containsKey(sessionName)) {
                     return (LinkedList)this.pendingTransactions.remove(sessionName);
                  }

                  throw new DbmsRuntimeException(282L, new Object[]{this.file, sessionName});
               default:
                  throw new DbmsRuntimeException(281L, new Object[]{Short.toString(recordType), this.file});
            }
         }
      } catch (EOFException e) {
         throw e;
      } catch (IOException e) {
         throw new DbmsRuntimeException(280L, new Object[]{this.file, e.getClass().getName(), e.getMessage()});
      }
   }

   /**
    * Walks the records as readNextTransaction does but needs no server state: relations are keyed
    * by relvar name, values become hex strings, tuple ids are read and dropped, and attribute
    * counts are not checked against any heading. Each entry becomes a NamedMapsHolder.
    */
   LinkedList readNextClientTransaction() throws EOFException {
      try {
         while(true) {
            short recordType = this.input.readShort();
            String sessionName;
            switch(recordType) {
               case 510:
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  this.startedSessions.add(sessionName);
                  break;
               case 610:
                  LinkedList entries = new LinkedList();
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  if(!this.startedSessions.contains(sessionName)) {
                     throw new DbmsRuntimeException(282L, new Object[]{this.file, sessionName});
                  }

                  short entryCount = this.input.readShort();

                  while(entryCount-- > 0) {
                     short marker = this.input.readShort();
                     if(marker != 910) {
                        throw new DbmsRuntimeException(408L, new Object[]{Short.toString(marker), this.file});
                     }

                     IntersectableHashMap deletions = new IntersectableHashMap();
                     short relvarCount = this.input.readShort();

                     while(relvarCount-- > 0) {
                        String relvarName = this.input.readUTF();
                        InsertionOrderRelation relation = new InsertionOrderRelation((String[])null);
                        int tupleCount = this.input.readInt();

                        while(tupleCount-- > 0) {
                           this.input.readLong();
                           short attributeCount = this.input.readShort();
                           IntersectableHashMap values = new IntersectableHashMap();

                           while(attributeCount-- > 0) {
                              String attributeName = this.input.readUTF();
                              ByteBuffer buffer = ByteBuffer.allocate(this.input.readInt());
                              this.input.read(buffer.array());
                              // With no type to decode them, values are kept as hex text.
                              values.put(attributeName, MyByteBuffer.toHex(buffer));
                           }

                           relation.addTupleWithoutHeadingCheck(new ClientTuple(values, (String[])null));
                        }

                        deletions.put(relvarName, relation);
                     }

                     IntersectableHashMap insertions = new IntersectableHashMap();
                     relvarCount = this.input.readShort();

                     while(relvarCount-- > 0) {
                        String relvarName = this.input.readUTF();
                        InsertionOrderRelation relation = new InsertionOrderRelation((String[])null);
                        int tupleCount = this.input.readInt();

                        while(tupleCount-- > 0) {
                           this.input.readLong();
                           short attributeCount = this.input.readShort();
                           IntersectableHashMap values = new IntersectableHashMap();

                           while(attributeCount-- > 0) {
                              String attributeName = this.input.readUTF();
                              ByteBuffer buffer = ByteBuffer.allocate(this.input.readInt());
                              this.input.read(buffer.array());
                              values.put(attributeName, MyByteBuffer.toHex(buffer));
                           }

                           relation.addTupleWithoutHeadingCheck(new ClientTuple(values, (String[])null));
                        }

                        insertions.put(relvarName, relation);
                     }

                     entries.addLast(new NamedMapsHolder(sessionName, deletions, insertions));
                  }

                  this.pendingTransactions.put(sessionName, entries);
                  this.startedSessions.remove(sessionName);
                  break;
               case 710:
                  this.input.readLong();
                  sessionName = this.input.readUTF();
                  if(this.pendingTransactions.containsKey(sessionName)) {
                     return (LinkedList)this.pendingTransactions.remove(sessionName);
                  }

                  throw new DbmsRuntimeException(282L, new Object[]{this.file, sessionName});
               default:
                  throw new DbmsRuntimeException(281L, new Object[]{Short.toString(recordType), this.file});
            }
         }
      } catch (EOFException e) {
         throw e;
      } catch (IOException e) {
         // Unlike readNextTransaction, the IOException is passed on as the cause.
         throw new DbmsRuntimeException(280L, new Object[]{this.file}, e);
      }
   }

   /**
    * Bytes consumed so far from the input, which with getFileLength gives recovery progress; for a
    * journal opened for reading only.
    */
   long getBytesRead() {
      return this.input.getByteCounter();
   }

   /**
    * Writes one data record, with deletions before insertions for each entry, mirroring the
    * reader. The record reaches the file whole or not at all; errors are logged.
    */
   synchronized void writeTransaction(LinkedList entries, Session session) {
      try {
         // The record is assembled here first, then copied to the file output as a whole, so a
         // failure leaves no partial record in the journal.
         ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(recordBytes);
         output.writeShort(610);
         output.writeLong(System.currentTimeMillis());
         output.writeUTF(session.getName());
         // Entry, relvar and attribute counts are written as 16-bit shorts and read back as signed
         // shorts, so the format holds at most 32767 of each; tuple counts are ints.
         output.writeShort(entries.size());
         Iterator entryIterator = entries.iterator();

         while(true) {
            if(!entryIterator.hasNext()) {
               this.empty = false;
               break;
            }

            RecoveredRelationState entry = (RecoveredRelationState)entryIterator.next();
            // Marker 910 before each entry lets the reader check that it is in step.
            output.writeShort(910);
            IntersectableMap relations = entry.getDeletions();
            output.writeShort(relations.size());

            Iterator relationIterator = relations.entrySet().iterator();

            while(relationIterator.hasNext()) {
               Map.Entry relationEntry = (Map.Entry)relationIterator.next();
               // Keys must be NamedRelvar, whose name is what the reader resolves again.
               NamedRelvar relvar = (NamedRelvar)relationEntry.getKey();
               Relation relation = ((AccessControlResult)relationEntry.getValue()).getRelation();
               output.writeUTF(relvar.getName());
               output.writeInt(relation.size());
               Iterator tupleIterator = relation.iterator();

               while(tupleIterator.hasNext()) {
                  Restriction tuple = (Restriction)tupleIterator.next();
                  // The tuple id goes first so recovery can rebuild the tuple with the same id.
                  output.writeLong(tuple.getId());
                  IntersectableMap values = tuple.getValues();
                  output.writeShort(values.size());
                  Iterator valueIterator = values.entrySet().iterator();

                  while(valueIterator.hasNext()) {
                     Map.Entry valueEntry = (Map.Entry)valueIterator.next();
                     String attributeName = (String)valueEntry.getKey();
                     Value value = (Value)valueEntry.getValue();
                     output.writeUTF(attributeName);
                     // The value's bytes are written: getByteBuffer gives a fresh view from 0 to the
                     // value's limit, which can lie below the capacity of the buffer underneath.
                     ByteBuffer source = ((ScalarValueBuffer)value.getImplementation()).getByteBuffer();
                     int length = source.limit();
                     output.writeInt(length);
                     ByteBuffer copy = ByteBuffer.allocate(length);
                     // put copies from the view's position up to its limit, filling copy exactly:
                     // a 12-byte value in a 64-byte buffer writes length 12 and 12 bytes.
                     copy.put(source);
                     output.write(copy.array(), 0, length);
                  }
               }
            }

            // Insertions follow deletions in every entry, as the reader expects.
            relations = entry.getInsertions();
            output.writeShort(relations.size());

            Iterator insertionIterator = relations.entrySet().iterator();

            while(insertionIterator.hasNext()) {
               Map.Entry relationEntry = (Map.Entry)insertionIterator.next();
               NamedRelvar relvar = (NamedRelvar)relationEntry.getKey();
               Relation relation = ((AccessControlResult)relationEntry.getValue()).getRelation();
               output.writeUTF(relvar.getName());
               output.writeInt(relation.size());
               Iterator tupleIterator = relation.iterator();

               while(tupleIterator.hasNext()) {
                  Restriction tuple = (Restriction)tupleIterator.next();
                  output.writeLong(tuple.getId());
                  IntersectableMap values = tuple.getValues();
                  output.writeShort(values.size());
                  Iterator valueIterator = values.entrySet().iterator();

                  while(valueIterator.hasNext()) {
                     Map.Entry valueEntry = (Map.Entry)valueIterator.next();
                     String attributeName = (String)valueEntry.getKey();
                     Value value = (Value)valueEntry.getValue();
                     output.writeUTF(attributeName);
                     ByteBuffer source = ((ScalarValueBuffer)value.getImplementation()).getByteBuffer();
                     int length = source.limit();
                     output.writeInt(length);
                     ByteBuffer copy = ByteBuffer.allocate(length);
                     copy.put(source);
                     output.write(copy.array(), 0, length);
                  }
               }
            }
         }

         // Written in one call under this journal's lock, which writeBegin and writeCommit share,
         // so their records do not mix with this one.
         this.output.write(recordBytes.toByteArray());
      } catch (Exception e) {
         // Any failure, including a bad cast of an entry, is only logged; the caller is not told.
         ServerEngine.logException(e, Level.SEVERE);
      }

   }

   /**
    * A commit read back with no data record before it for the session is rejected, so
    * writeTransaction must come first.
    */
   synchronized void writeCommit(Session session) {
      try {
         this.output.writeShort(710);
         this.output.writeLong(System.currentTimeMillis());
         this.output.writeUTF(session.getName());
         // The transaction is complete in the file: it survives a stop of the process.
         this.output.flush();
         this.empty = false;
      } catch (IOException e) {
         ServerEngine.logException(e, Level.SEVERE);
      }

   }

   /**
    * The reader rejects a data record whose session has no begin before it; this record is not
    * flushed and reaches disk with the next flush.
    */
   synchronized void writeBegin(Session session) {
      try {
         this.output.writeShort(510);
         this.output.writeLong(System.currentTimeMillis());
         this.output.writeUTF(session.getName());
         this.empty = false;
      } catch (IOException e) {
         ServerEngine.logException(e, Level.SEVERE);
      }

   }

   // Record types in the journal file
   private static final short TRANSACTION_DATA = 610;
   private static final short TRANSACTION_COMMIT = 710;
   private static final short ENTRY_MARKER = 910;
   private static final short TRANSACTION_BEGIN = 510;
   // Stays true while nothing was written, so the file is deleted on exit
   private boolean empty = true;
   private File file;
   /**
    * Reading only; counts the bytes read for getBytesRead.
    */
   private DataInputStreamWithByteCounter input;
   /**
    * Reading only: sessions whose begin was read but whose data record has not come yet.
    */
   private HashSet startedSessions;
   /**
    * Reading only: session name to the entries of its data record, waiting for the commit.
    */
   private HashMap pendingTransactions;
   /**
    * Writing only; null when reading, which close relies on.
    */
   private DataOutputStream output;
}
