package welredex.ultralite.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The synchronization client of a statement; also the owner of host-variable blobs
 * (UlDatabase.hvBlobInserted). Every statement is one.
 * <p>
 * An exchange with the server over a UlStream: the client sends the user name, the script version
 * and the number of tables, then per table its name, the last download time of its rows and the
 * rows to upload, each as true, deleted, the primary key bytes and, unless deleted, the row bytes,
 * ended by false. The server answers per table with the rows changed since that time in the same
 * form, then the new last download time. Times are in the UlDateTime long encoding, high << 32 | low.
 */
abstract class UlSyncStmt
{
    /**
     * Synchronizes by the publication name (null or empty for every publication); an unknown name
     * gives -280.
     */
    protected void synchronizeDatabase(String stream_parms, String publication_name, String userid, UlStream stream, String script_version)
    {
        UlSqlStmt stmt = (UlSqlStmt) this;
        UlSynchOptions o = new UlSynchOptions();
        o._stream_parms = stream_parms;
        o._stream = stream;
        o._user_name = userid;
        o._script_version = script_version;
        if (publication_name != null && !publication_name.isEmpty()) {
            String[] names = stmt.getDatabase()._publication_names;
            int k = 0;
            while (k < names.length && !names[k].equalsIgnoreCase(publication_name)) {
                k++;
            }
            if (k == names.length) {
                stmt.setError(-280);
                return;
            }
            o._publication_mask = 1 << k;
        }
        synchronizeDatabase(o);
    }

    /**
     * Commits the connection's changes, uploads the committed rows to upload of the tables of the
     * chosen publications and applies the rows the server sends back. Without an answer the rows
     * stay to upload and the error is -85; storage state 4, with the publication mask in GPD 2,
     * marks an upload whose answer never came.
     */
    protected void synchronizeDatabase(UlSynchOptions o)
    {
        UlSqlStmt stmt = (UlSqlStmt) this;
        UlDatabase db = stmt.getDatabase();
        int mask = o._publication_mask;
        // the publications whose last download times the synchronization uses
        int pubs = mask != 0 ? mask : (1 << db.getPublicationCount()) - 1;
        stmt.commitTransaction();
        if (stmt._asa_error < 0) {
            return;
        }
        UlStream stream = o._stream != null ? o._stream : new UlStream();
        int rc = stream.open(o._stream_parms);
        if (rc < 0) {
            stmt.setError(rc);
            return;
        }
        ArrayList<Table> tables = new ArrayList<Table>();
        for (Table t : db._table) {
            if (!t._do_not_synch && (mask == 0 || (t._publications & mask) != 0)) {
                tables.add(t);
            }
        }
        // the uploaded rows, and per table the rows received as {key, row}, row null for a delete
        ArrayList<Table> up_tables = new ArrayList<Table>();
        ArrayList<Integer> up_rows = new ArrayList<Integer>();
        ArrayList<ArrayList<byte[][]>> down = new ArrayList<ArrayList<byte[][]>>();
        long now;
        try {
            db._pmemmgr.setGPD(stmt, 2, mask != 0 ? mask : -1);
            db._upload_unknown = true;
            db.setStorageState(stmt, 4);
            DataOutputStream out = stream._out;
            out.writeUTF(o._user_name == null ? "" : o._user_name);
            out.writeUTF(o._script_version == null ? "" : o._script_version);
            out.writeInt(tables.size());
            for (Table t : tables) {
                out.writeUTF(t._name);
                out.writeLong(lastDownload(db, t, mask, pubs));
                ExpandedRow row = t.allocExpandedRow(stmt);
                boolean check = checkPredicates(t, mask);
                int count = db._pmemmgr.mapRootReadLock(stmt, t._handle_map).rowCount();
                for (int row_id = 1; row_id <= count; row_id++) {
                    if (toUpload(t, row_id, row, mask, check)) {
                        out.writeBoolean(true);
                        out.writeBoolean(row._state == 4);
                        UlValue.writeBytes(out, encode(row, keyColumns(t)));
                        if (row._state != 4) {
                            UlValue.writeBytes(out, encode(row, allColumns(t)));
                        }
                        up_tables.add(t);
                        up_rows.add(row_id);
                    }
                }
                t.freeExpandedRow(row);
                out.writeBoolean(false);
            }
            out.flush();
            DataInputStream in = stream._in;
            for (int i = 0; i < tables.size(); i++) {
                ArrayList<byte[][]> rows = new ArrayList<byte[][]>();
                while (in.readBoolean()) {
                    boolean deleted = in.readBoolean();
                    byte[] key = UlValue.readBytes(in);
                    rows.add(new byte[][] { key, deleted ? null : UlValue.readBytes(in) });
                }
                down.add(rows);
            }
            now = in.readLong();
        } catch (IOException e) {
            stmt.setError(-85);
            return;
        } finally {
            stream.close();
        }

        // Downloaded deletes are dropped at commit, not kept for an upload.
        UlConnection conn = stmt._connection;
        boolean stop = conn.getStopSynchronization();
        conn.setStopSynchronization(true);
        ArrayList<Table> down_tables = new ArrayList<Table>();
        ArrayList<Integer> down_rows = new ArrayList<Integer>();
        // parents get their rows before children, children lose theirs first
        for (int i = 0; i < tables.size(); i++) {
            apply(tables.get(i), down.get(i), false, down_tables, down_rows);
        }
        for (int i = tables.size() - 1; i >= 0; i--) {
            apply(tables.get(i), down.get(i), true, down_tables, down_rows);
        }
        if (stmt._asa_error < 0) {
            stmt.rollbackTransaction();
            conn.setStopSynchronization(stop);
            return;
        }
        stmt.commitTransaction();
        conn.setStopSynchronization(stop);

        for (int i = 0; i < down_rows.size(); i++) {
            down_tables.get(i).setRowState(stmt, down_rows.get(i), 1, 15);
        }
        for (int i = 0; i < up_rows.size(); i++) {
            Table t = up_tables.get(i);
            int row_id = up_rows.get(i);
            if ((db._pmemmgr.mapRootReadLock(stmt, t._handle_map).getRowInfo(stmt, row_id) & 0xf) == 4) {
                t.deleteRowFromMap(stmt, row_id, false);
            } else {
                t.setRowState(stmt, row_id, 1, 15);
            }
        }
        if (mask == 0) {
            db.setLastDownload(stmt, now, 0);
        }
        db.setLastDownload(stmt, now, pubs);
        db._upload_unknown = false;
        stmt.storeUploadUnknownFlag();
        db.setStorageState(stmt, 2);
    }

    /**
     * Whether row row_id of table is to upload: committed and inserted, updated or deleted since
     * the last synchronization (states 2, 3, 4) and, with check_predicates, in a predicate of the
     * publications. Its values are read into row.
     */
    boolean toUpload(Table table, int row_id, ExpandedRow row, int publications, boolean check_predicates)
    {
        UlSqlStmt stmt = (UlSqlStmt) this;
        if (table.rowRetrieveHandleDirty(stmt, row_id, row) == 0 || row._state < 2 || row._state > 4 || row._connection_id != 15) {
            return false;
        }
        table.rowRetrieve(stmt, row_id, row);
        return !check_predicates || stmt.getDatabase().checkPredicate(stmt, table._tno, row, publications);
    }

    /**
     * Whether the predicates decide which rows of the table the publications take: those of the
     * publications cover all of them, as in UlDatabase.tableIterFuncCountSync.
     */
    private static boolean checkPredicates(Table table, int publications)
    {
        int all = 0;
        for (UlPubPredicate p : table._pub_predicates) {
            if ((p._pub_mask & publications) != 0) {
                all |= p._pub_mask;
            }
        }
        return publications != 0 && all != 0 && all == (publications & table._publications);
    }

    /**
     * The oldest last download time of the table's slots: the anonymous one when every
     * publication is chosen, and those of the chosen publications it belongs to.
     */
    private long lastDownload(UlDatabase db, Table table, int mask, int pubs)
    {
        long time = mask == 0 ? db.getLastDownload((UlSqlStmt) this, 0) : Long.MAX_VALUE;
        for (int k = 0; k < db.getPublicationCount(); k++) {
            if ((pubs & table._publications & 1 << k) != 0) {
                time = Math.min(time, db.getLastDownload((UlSqlStmt) this, k + 1));
            }
        }
        return time;
    }

    /**
     * Applies the received deletes (deletes set) or inserts and updates of a table, found by
     * primary key, and lists the rows inserted or updated.
     */
    private void apply(Table table, ArrayList<byte[][]> rows, boolean deletes, ArrayList<Table> tables, ArrayList<Integer> row_ids)
    {
        UlSqlStmt stmt = (UlSqlStmt) this;
        ExpandedRow row = table.allocExpandedRow(stmt);
        ExpandedRow old = table.allocExpandedRow(stmt);
        for (byte[][] r : rows) {
            if ((r[1] == null) != deletes) {
                continue;
            }
            decode(row, deletes ? keyColumns(table) : allColumns(table), deletes ? r[0] : r[1]);
            UlValue[] key = table._prime_key.key(row);
            int row_id = table._prime_key.lookup(stmt, key);
            if (row_id != 0) {
                table.rowRetrieve(stmt, row_id, old);
            }
            if (deletes) {
                if (row_id != 0) {
                    stmt.deleteRow(table, row_id, old);
                }
                continue;
            }
            if (row_id == 0) {
                stmt.insertRow(table, row);
                row_id = table._prime_key.lookup(stmt, key);
            } else {
                stmt.updateRow(table, row_id, old, row);
            }
            tables.add(table);
            row_ids.add(row_id);
        }
        table.freeExpandedRow(old);
        table.freeExpandedRow(row);
    }

    private static int[] keyColumns(Table table)
    {
        int[] columns = table._prime_key._columns.clone();
        for (int i = 0; i < columns.length; i++) {
            columns[i] = columns[i] < 0 ? ~columns[i] : columns[i];
        }
        return columns;
    }

    private static int[] allColumns(Table table)
    {
        int[] columns = new int[table._domains.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = i;
        }
        return columns;
    }

    /**
     * The columns of row, each as a null flag and, when not null, its value.
     */
    private static byte[] encode(ExpandedRow row, int[] columns) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int c : columns) {
            out.writeBoolean(row._column._null[c]);
            if (!row._column._null[c]) {
                row._column._value[c].write(out);
            }
        }
        return bytes.toByteArray();
    }

    private void decode(ExpandedRow row, int[] columns, byte[] data)
    {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int c : columns) {
                row._column._null[c] = in.readBoolean();
                if (!row._column._null[c]) {
                    row._column._value[c].read(in);
                }
            }
        } catch (IOException e) {
            ((UlSqlStmt) this).setError(-85);
        }
    }
}
