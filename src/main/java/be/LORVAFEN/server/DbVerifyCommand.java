/*
 * Singleton monitor command that checks one stored relvar. For each access path it reads the
 * record ids and records a DbVerifyIssue for each repeated occurrence of a tuple id within that
 * path. It then records a DbVerifyDiscrepancy for each pair of paths whose sets of tuple ids
 * differ. The reads run in a session opened with snapshot isolation off, which is committed and
 * ended in a finally block before the comparison starts. All findings are written to a text file
 * under the server path, and the command returns a one-tuple relation holding that file's name.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.NAMES$ATTRIBUTENAMES;
import be.LORVAFEN.messages.DBVerifyMessage;
import be.LORVAFEN.messages.ExecuteCompiledMonitorCommandMessage;
import be.LORVAFEN.typeimplementations.DbmsStringImplementation;
import be.LORVAFEN.typeimplementations.Heading;
import be.LORVAFEN.typeimplementations.NameIdentifier;
import be.LORVAFEN.typeimplementations.Relation;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.typeimplementations.TupleBuffer;
import be.LORVAFEN.typeimplementations.TypeDeclaration;
import be.LORVAFEN.util.MyHashMap;
import be.LORVAFEN.util.MyReadOnlyEntry;
import be.LORVAFEN.util.MyTreeMap;
import be.LORVAFEN.util.SnapShotIsolationMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JProgressBar;

final class DbVerifyCommand extends MonitorCommandHandler
{
    private static DbVerifyCommand instance = new DbVerifyCommand();

    static DbVerifyCommand getInstance()
    {
        return instance;
    }

    private DbVerifyCommand() {}

    // returns TreeMap<RelvarTupleId, RecordKey>; duplicate tuple ids are reported in item_vec
    private TreeMap collectDuplicateKeys(
            Collection keys,
            LinkedList item_vec,
            String relvarName,
            long rt_id)
    {
        // Maps each tuple id to the first RecordKey seen for it; later keys with the same id are
        // not stored but each becomes a DbVerifyIssue carrying the relvar name and type id.
        // Example: keys with tuple ids 5, 7, 5 give the map {5, 7} and one issue for the second 5.
        TreeMap out_map = new TreeMap();
        for (Iterator it_k = keys.iterator(); it_k.hasNext();)
        {
            final RecordKey rk = (RecordKey) it_k.next();
            final RelvarTupleId ti = rk.getTuple();
            if (out_map.containsKey(ti))
            {
                DbVerifyIssue dbvi
                        = new DbVerifyIssue(this,
                        ti,
                        relvarName,
                        rt_id);
                item_vec.addLast(dbvi);
            } else
                out_map.put(ti, rk);
        }
        return out_map;
    }

    @Override
    Relation evaluate(ExecuteCompiledMonitorCommandMessage request,
                      UserId executingUser)
    {
        final DBVerifyMessage dbvMsg = (DBVerifyMessage) request;
        final NameIdentifier relvarName = dbvMsg.getRelvarName();
        final LinkedList dbvItemVec = new LinkedList();
        // type id -> (tuple id -> record key)
        final TreeMap rt_map = new TreeMap();

        // The finally block commits this session and calls transactionEnded even when the relvar
        // lookup or a read throws, so the 513 error below also passes through that cleanup.
        SessionImpl ss = new SessionImpl(this.getClass().getName(), SnapShotIsolationMode.OFF);
        try
        {
            Relvar selectedRelVar = ServerEngine.getRelvar(relvarName, ss);
            // Only a StoredRelvar has access paths to check; any other kind of relvar is rejected
            // with error 513 naming DBVERIFY.
            if (!(selectedRelVar instanceof StoredRelvar))
            {
                throw new DbmsRuntimeException(513L,
                        new String[]{"DBVERIFY"});
            }
            final StoredRelvar brv = (StoredRelvar) selectedRelVar;
            Iterator it = brv.getAccessPathSet().iterator();
            for (; it.hasNext();)
            {
                final PagedRelvarStore rv = (PagedRelvarStore) it.next();
                // Each path is keyed in rt_map by its type id boxed as a Long, so the TreeMap
                // keeps the paths in ascending id order, which the pairwise subMap loop below
                // relies on; a second path with an equal type id would replace the earlier entry.
                final long rt_id = rv.getTypeId();
                final Long rt = new Long(rt_id);
                final TreeMap curr_map = collectDuplicateKeys(
                        rv.
                        getStorage().collectRecordIds(ss, rt_id),
                        dbvItemVec,
                        rv.getRecordTypeName().getString(),
                        rt_id);
                rt_map.put(rt, curr_map);
            }
        } finally
        {
            ss.commit((JProgressBar) null);
            ServerEngine.transactionEnded();
        }
        // every access path must contain the same set of tuples
        for (Iterator it_r = rt_map.entrySet().iterator(); it_r.hasNext();)
        {
            final Map.Entry cur_rt_map_e = (Map.Entry) it_r.next();
            final long cur_rt = ((Long) (cur_rt_map_e.getKey())).
                    longValue();
            final TreeMap cur_key_map
                    = (TreeMap) (cur_rt_map_e.getValue());
            // The subMap starting at cur_rt + 1 selects only paths with a larger type id, so each
            // unordered pair is compared once: ids 1, 2, 3 give the pairs (1,2), (1,3) and (2,3).
            final SortedMap cmp_rt_map
                    = rt_map.subMap(new Long(cur_rt + 1),
                            new Long(Long.MAX_VALUE));
            for (Iterator it_m = cmp_rt_map.entrySet().iterator(); it_m.
                    hasNext();)
            {
                final Map.Entry cmp_rt_map_e
                        = (Map.Entry) it_m.next();
                final long cmp_rt
                        = ((Long) (cmp_rt_map_e.getKey())).longValue();
                if (cmp_rt > cur_rt)
                {
                    final TreeMap cmp_key_map
                            = (TreeMap) (cmp_rt_map_e.getValue());
                    // Only the key sets, that is the tuple ids, are compared; because duplicates
                    // were collapsed into one entry earlier, an extra copy of a tuple shows up
                    // only as the DbVerifyIssue already recorded, not as a discrepancy here.
                    if (!cur_key_map.keySet().
                            equals(cmp_key_map.keySet()))
                    {
                        DbVerifyDiscrepancy dbvd
                                = new DbVerifyDiscrepancy(this,
                                cur_key_map,
                                cmp_key_map,
                                cur_rt,
                                cmp_rt);
                        dbvItemVec.addLast(dbvd);
                    }
                }
            }
        }
        // Example: relvar EMP at checkpoint 12 gives serverPath, a separator, then
        // EMP.12.VERIFY.TXT; a second run at the same checkpoint overwrites that file, because
        // FileOutputStream truncates it on opening.
        String fileName = String.valueOf(ServerEngine.serverPath) +
                File.separatorChar +
                relvarName.getString() +
                '.' + ServerEngine.getLastCheckpointNr() +
                ".VERIFY.TXT";
        try (PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fileName))))
        {
            // The first line holds the number of findings, followed by one line per item in the
            // order found: per-path duplicates first, then pairwise discrepancies; with no
            // findings the file contains just 0.
            out.println(dbvItemVec.size());
            for(Iterator it = dbvItemVec.iterator();it.hasNext();)
            {
                DbVerifyItem logItem = (DbVerifyItem)it.next();
                out.println(logItem.toString());
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened for writing becomes error 124 carrying the file name.
            throw new DbmsRuntimeException(124L, new String[]{fileName}, e);
        }

        // The result has the single string attribute FILENAME and exactly one tuple holding the
        // report path, so the caller learns where the report was written.
        return new Relation(
                new Heading(
                        MyTreeMap.createMap(
                                new MyReadOnlyEntry(NAMES$ATTRIBUTENAMES.FILENAME_I,
                                        TypeDeclaration.STRING)), false),
                new RelationBuffer(
                        new HashSet(
                                Arrays.asList(
                                        new TupleBuffer[]
                                                {
                                                new TupleBuffer(
                                                        MyHashMap.
                                                        createMap(
                                                                new MyReadOnlyEntry(
                                                                        NAMES$ATTRIBUTENAMES.FILENAME_I,
                                                                        DbmsStringImplementation.getValueBuffer(
                                                                                fileName))), 0)
                                                }))));
    }

}
