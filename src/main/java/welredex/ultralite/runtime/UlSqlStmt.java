package welredex.ultralite.runtime;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The runtime statement: carries the error state of every runtime call, its connection, the
 * current cursor and the input domains. Statements register with their connection's database.
 */
public class UlSqlStmt extends UlSyncStmt implements UlErrorCtl
{
    UlSqlStmt _next;
    UlCursor _result_set;
    Object _object;
    protected int _asa_error;
    boolean _fatal_error;
    public UlConnection _connection;
    protected UlDomain[] _domains_in;

    // error saved while errors are suppressed for a clean-up
    private int _recovery_error;
    // database this statement is registered with, or null
    private UlDatabase _registered;

    /**
     * Counts the committed rows of a table to upload into the IterDataCountSync given as data,
     * with the predicates of the publications when it says so.
     */
    static MapRowProcessor _count_upload_rows = new MapRowProcessor()
    {
        Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data)
        {
            IterDataCountSync count_data = (IterDataCountSync) data;
            int count = stmt.persistentMemMgr().mapRootReadLock(stmt, table._handle_map).rowCount();
            for (int row_id = 1; row_id <= count; row_id++) {
                if (stmt.toUpload(table, row_id, row, publications, count_data.check_predicates)) {
                    count_data.count++;
                }
            }
            return null;
        }
    };

    /**
     * Undoes every change of a table's rows that a connection still holds.
     */
    static MapRowProcessor _recover_rows = new MapRowProcessor()
    {
        Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data)
        {
            ArrayList<Table> tables = new ArrayList<Table>();
            ArrayList<Integer> rows = new ArrayList<Integer>();
            int count = stmt.persistentMemMgr().mapRootReadLock(stmt, table._handle_map).rowCount();
            for (int row_id = 1; row_id <= count; row_id++) {
                if (table.rowRetrieveHandle(stmt, row_id, row) != 0 && row._connection_id != 15) {
                    tables.add(table);
                    rows.add(row_id);
                }
            }
            stmt.undo(tables, rows);
            return null;
        }
    };

    /**
     * Counts the rows of a table into the UlInteger given as data.
     */
    static MapRowProcessor _count_rows = new MapRowProcessor()
    {
        Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data)
        {
            long count = 0;
            for (int row_id = 0; (row_id = stmt.nextRow(table, row_id, row)) != 0; ) {
                count++;
            }
            ((UlInteger) data).setValue(count);
            return null;
        }
    };

    /**
     * Deletes every row of a table that no foreign key references, counting them into the
     * UlInteger given as data.
     */
    static MapRowProcessor _delete_quick_rows = new MapRowProcessor()
    {
        Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data)
        {
            long count = 0;
            for (int row_id = 0; (row_id = stmt.nextRow(table, row_id, row)) != 0; ) {
                count += stmt.deleteRow(table, row_id, row);
            }
            ((UlInteger) data).setValue(count);
            return null;
        }
    };

    /**
     * Deletes the rows of a table one by one, stopping at a row that is referenced.
     */
    static MapRowProcessor _delete_foreign_rows = new MapRowProcessor()
    {
        Table iterate(UlSqlStmt stmt, Table table, ExpandedRow row, boolean map_row_ids, int publications, Object data)
        {
            for (int row_id = 0; (row_id = stmt.nextRow(table, row_id, row)) != 0 && stmt.deleteRow(table, row_id, row) > 0; ) {
            }
            return null;
        }
    };

    public UlSqlStmt()
    {
    }

    public UlDatabase getDatabase()
    {
        return _connection == null ? null : _connection._database;
    }

    /**
     * Binds the statement to a connection and registers it with that connection's database.
     */
    public void setConnection(UlConnection conn)
    {
        if (_registered != null) {
            _registered.stmtUnRegister(this);
            _registered = null;
        }
        _connection = conn;
        if (conn != null && conn._database != null) {
            _registered = conn._database;
            _registered.stmtRegister(this);
        }
    }

    public void setErrorWithoutConnection(int code)
    {
        _asa_error = code;
    }

    protected void setError(int code)
    {
        _asa_error = code;
    }

    void setFatalError(int code)
    {
        _fatal_error = true;
        if (_asa_error >= 0) {
            _asa_error = code;
        }
    }

    void resetError()
    {
        _asa_error = 0;
    }

    void errorRecoveryStart()
    {
        _recovery_error = _asa_error;
        _asa_error = 0;
    }

    void errorRecoveryReset()
    {
        _asa_error = 0;
    }

    void errorRecoveryEnd()
    {
        _asa_error = _recovery_error;
    }

    /**
     * Closes the current cursor, releases the statement's blobs and unlinks it from its database.
     */
    protected void closeStatement()
    {
        UlDatabase db = _registered;
        cleanup();
        if (db != null) {
            db.stmtUnRegister(this);
        }
    }

    /**
     * Called just before the statement is unlinked from its database.
     */
    void cleanup()
    {
        if (_result_set != null) {
            _result_set.closeCursor();
            _result_set = null;
        }
        if (_registered != null) {
            _registered.hvBlobCompleteStatement(this);
            _registered = null;
        }
    }

    PermMemMgr persistentMemMgr()
    {
        UlDatabase db = getDatabase();
        return db == null ? null : db._pmemmgr;
    }

    MemMgrIndex memMgrIndex()
    {
        return persistentMemMgr().getMemMgrIndex();
    }

    void loadUploadUnknownFlag()
    {
        getDatabase()._upload_unknown = persistentMemMgr().getGPD(this, 2) != 0;
    }

    /**
     * GPD 2 keeps the publication mask of an upload in doubt only while the flag is set.
     */
    void storeUploadUnknownFlag()
    {
        if (!getDatabase()._upload_unknown) {
            persistentMemMgr().setGPD(this, 2, 0);
        }
    }

    void setCursor(UlCursor cursor)
    {
        _result_set = cursor;
    }

    void cursorUnRegister()
    {
        _result_set = null;
    }

    void miniCommit()
    {
        commitTransaction();
    }

    /**
     * Moves the cursor count rows on through the plan; reset starts the scan again.
     */
    boolean fetch(Dfo dfo, UlCursor cursor, boolean reset, int count)
    {
        cursor.fetchBegin(reset, count);
        if (reset) {
            dfo.restart(cursor._sqlda_in);
        }
        for (int i = 0; i < cursor._count && cursor._found; i++) {
            cursor._found = dfo.fetchNext(this, cursor);
        }
        if (_asa_error < 0) {
            return false;
        }
        cursor.fetchEnd();
        return cursor._found;
    }

    // ---------------------------------------------------------------
    // Rows: what compiled statements call
    // ---------------------------------------------------------------

    /**
     * The statement's own test of a row that a plan found, after the cursor's output row is
     * filled; a compiled query overrides it, e.g. for EXISTS.
     */
    protected boolean rowQualifies(UlCursor cursor)
    {
        return true;
    }

    /**
     * Inserts a row into table tno: column c takes the value at 1-based position params[c] of
     * values, whose domains are the statement's input domains; 0 leaves it null. Returns the
     * number of rows inserted, 0 with the error recorded.
     */
    protected int insertRow(int tno, UlSqlda values, int[] params)
    {
        Table table = getDatabase()._table[tno];
        ExpandedRow row = table.allocExpandedRow(this);
        for (int c = 0; c < params.length; c++) {
            row._column._null[c] = true;
        }
        setColumns(table, row, values, params);
        int count = _asa_error < 0 ? 0 : insertRow(table, row);
        table.freeExpandedRow(row);
        return count;
    }

    /**
     * Updates the row the plan stands on: column c takes the value at position params[c] of
     * values; 0 leaves it as it is. Returns 1, or 0 with the error recorded.
     */
    protected int updateRow(Dfo dfo, UlSqlda values, int[] params)
    {
        Table table = dfo._table;
        ExpandedRow row = table.allocExpandedRow(this);
        for (int c = 0; c < table._domains.length; c++) {
            row._column._null[c] = dfo._row._column._null[c];
            row._column._value[c].assign(dfo._row._column._value[c], table._domains[c]);
        }
        setColumns(table, row, values, params);
        int count = _asa_error < 0 ? 0 : updateRow(table, dfo._row_id, dfo._row, row);
        table.freeExpandedRow(row);
        return count;
    }

    /**
     * Deletes the row the plan stands on. Returns 1, or 0 with the error recorded.
     */
    protected int deleteRow(Dfo dfo)
    {
        return deleteRow(dfo._table, dfo._row_id, dfo._row);
    }

    private void setColumns(Table table, ExpandedRow row, UlSqlda values, int[] params)
    {
        for (int c = 0; c < params.length; c++) {
            int p = params[c] - 1;
            if (p >= 0) {
                row._column._null[c] = values._null[p];
                if (!values._null[p]) {
                    int rc = DomainConversion.convert(this, table._domains[c], _domains_in[p], row._column._value[c], values._value[p]);
                    if (rc < 0) {
                        setError(rc);
                    }
                }
            }
        }
    }

    int insertRow(Table table, ExpandedRow row)
    {
        if (!UlAutoinc.takeNextValue(this, table, row)) {
            return 0;
        }
        if (!checkRow(table, row)) {
            return 0;
        }
        PermMemMgr memmgr = persistentMemMgr();
        int handle = memmgr.storedRowNew(this, 0);
        StoredRow stored = (StoredRow) _object;
        table.store(stored, row, this);
        memmgr.storedRowWriteUnlock(this, stored, handle);
        int row_id = table.insertIntoMap(handle, this);
        table.indexRow(this, row_id, 0, row);
        if (_asa_error < 0) {
            table.deleteRowFromMap(this, row_id, false);
            return 0;
        }
        _connection.recordOperation(1, table, row_id);
        table.insertEpilogue(this, row_id, row, 0);
        return 1;
    }

    /**
     * Replaces the values of a row; on an index error the row keeps its old values.
     */
    int updateRow(Table table, int row_id, ExpandedRow old_row, ExpandedRow row)
    {
        if (!checkRow(table, row)) {
            return 0;
        }
        PermMemMgr memmgr = persistentMemMgr();
        table.deleteRowFromIndexes(this, row_id, old_row);
        int handle = memmgr.storedRowNew(this, 0);
        StoredRow stored = (StoredRow) _object;
        table.store(stored, row, this);
        memmgr.storedRowWriteUnlock(this, stored, handle);
        MapRoot root = memmgr.mapRootWriteLock(this, table._handle_map);
        int prev_handle = root.getRowHandle(this, row_id);
        byte prev_info = root.getRowInfo(this, row_id);
        root.setRow(this, row_id, handle, (prev_info & 0xf) == 2 ? 2 : 3, _connection.connectionNumber());
        table.indexRow(this, row_id, 0, row);
        if (_asa_error < 0) {
            errorRecoveryStart();
            root.putRow(this, row_id, prev_handle, prev_info);
            ExpandedRow.free(this, table, handle);
            table.indexRow(this, row_id, 0, old_row);
            errorRecoveryEnd();
            return 0;
        }
        // a version made earlier in this transaction is no longer needed
        if (prev_handle != root.getOldHandle(this, row_id)) {
            ExpandedRow.free(this, table, prev_handle);
        }
        memmgr.mapRootWriteUnlock(this, root, table._handle_map);
        _connection.recordOperation(2, table, row_id);
        table.setModified(this, row_id);
        return 1;
    }

    int deleteRow(Table table, int row_id, ExpandedRow row)
    {
        if (table.rowIsReferenced(this, row, null, 0)) {
            return 0;
        }
        table.rowCanBeDeleted(this, row_id);
        table.deleteRow(this, row_id, row);
        _connection.recordOperation(3, table, row_id);
        return 1;
    }

    /**
     * Refuses a null in a column that takes none (-195) and a foreign key without its parent.
     */
    private boolean checkRow(Table table, ExpandedRow row)
    {
        for (int c = 0; c < table._domains.length; c++) {
            if (row._column._null[c] && !table._nullable[c]) {
                setError(-195);
                return false;
            }
        }
        return table.rowHasReferences(this, row, 0);
    }

    /**
     * The next live row of table after row_id, read into row; 0 at the end.
     */
    int nextRow(Table table, int row_id, ExpandedRow row)
    {
        int count = persistentMemMgr().mapRootReadLock(this, table._handle_map).rowCount();
        while (++row_id <= count) {
            if (table.rowRetrieve(this, row_id, row) != 0 && row._state != 4) {
                return row_id;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------
    // Transactions
    // ---------------------------------------------------------------

    /**
     * Makes the changes of the statement's connection permanent and writes a file store.
     */
    protected void commitTransaction()
    {
        ArrayList<Table> tables = new ArrayList<Table>();
        ArrayList<Integer> rows = new ArrayList<Integer>();
        changes(tables, rows);
        for (int i = 0; i < rows.size(); i++) {
            Table table = tables.get(i);
            persistentMemMgr().mapRootWriteLock(this, table._handle_map).commitRow(this, table, rows.get(i), _connection.getStopSynchronization());
        }
        endTransaction();
        persistentMemMgr().write(this);
    }

    /**
     * Undoes the changes of the statement's connection, the newest first.
     */
    protected void rollbackTransaction()
    {
        ArrayList<Table> tables = new ArrayList<Table>();
        ArrayList<Integer> rows = new ArrayList<Integer>();
        changes(tables, rows);
        undo(tables, rows);
        endTransaction();
    }

    /**
     * The rows that the connection's transaction log names and the connection still holds, each
     * once, the newest first.
     */
    private void changes(ArrayList<Table> tables, ArrayList<Integer> rows)
    {
        MemMgr memmgr = Support._memmgr;
        HashSet<String> seen = new HashSet<String>();
        int last = _connection._transaction_last;
        for (int h = _connection._transaction_handle; h != 0; last = 32) {
            TransactionPage page = memmgr.transactionPageWriteLock(h);
            for (int i = last - 1; i >= 0; i--) {
                Table table = page._table[i];
                int row_id = page._row[i];
                MapRoot root = persistentMemMgr().mapRootReadLock(this, table._handle_map);
                if ((root.getRowInfo(this, row_id) >> 4 & 0xf) == _connection.connectionNumber()
                    && seen.add(table._tno + ":" + row_id)) {
                    tables.add(table);
                    rows.add(row_id);
                }
            }
            memmgr.transactionPageWriteUnlock(page, h);
            h = page._prev;
        }
    }

    private void endTransaction()
    {
        MemMgr memmgr = Support._memmgr;
        for (int h = _connection._transaction_handle; h != 0; ) {
            int prev = memmgr.transactionPageWriteLock(h)._prev;
            memmgr.transactionPageFree(h);
            h = prev;
        }
        _connection._transaction_handle = 0;
        _connection._transaction_last = 0;
        _connection.operationBegin();
    }

    /**
     * Puts the rows back as they were before the connection holding them changed them, keeping
     * the indexes in step: the changed rows leave the indexes first, and the restored ones enter
     * them last.
     */
    void undo(ArrayList<Table> tables, ArrayList<Integer> rows)
    {
        errorRecoveryStart();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < rows.size(); i++) {
                Table table = tables.get(i);
                int row_id = rows.get(i);
                if (pass == 1) {
                    persistentMemMgr().mapRootWriteLock(this, table._handle_map).undoRow(this, table, row_id);
                    continue;
                }
                ExpandedRow row = table.allocExpandedRow(this);
                if (table.rowRetrieve(this, row_id, row) != 0 && row._state != 4) {
                    if (pass == 0) {
                        table.deleteRowFromIndexes(this, row_id, row);
                    } else {
                        table.indexRow(this, row_id, 0, row);
                    }
                }
                table.freeExpandedRow(row);
                errorRecoveryReset();
            }
        }
        errorRecoveryEnd();
    }
}
