package welredex.ultralite.runtime;

/**
 * Root of a table's row map: the handles of its map pages, 256 rows a page, and each page's count
 * of rows changed since the last synchronization (states 2, 3 and 4).
 */
class MapRoot implements java.io.Serializable
{
    int _last;
    int[] _page;
    int[] _dirty_count;

    void initialize(UlSqlStmt stmt)
    {
        _last = 0;
        _page = new int[1];
        _dirty_count = new int[1];
    }

    /**
     * Puts the row in the lowest empty slot, as inserted (state 2) by the statement's connection,
     * and returns its row id.
     */
    static int insert(int handle_map, int row_handle, UlSqlStmt stmt)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        MapRoot root = memmgr.mapRootWriteLock(stmt, handle_map);
        int page_no = 0;
        int slot = -1;
        for (; slot < 0; page_no++) {
            if (page_no >= root._page.length) {
                root._page = java.util.Arrays.copyOf(root._page, page_no + 1);
                root._dirty_count = java.util.Arrays.copyOf(root._dirty_count, page_no + 1);
            }
            if (root._page[page_no] == 0) {
                root._page[page_no] = memmgr.objectNew(new MapPage());
            }
            root._last = Math.max(root._last, page_no);
            MapPage page = memmgr.mapPageReadLock(stmt, root._page[page_no]);
            for (int i = 0; i < 256 && slot < 0; i++) {
                if (page._row_handle[i] == 0 && page._info[i] == 0) {
                    slot = i;
                }
            }
            memmgr.mapPageReadUnlock(stmt, page, root._page[page_no]);
        }
        page_no--;
        int row_id = page_no * 256 + slot + 1;
        root.setRow(stmt, row_id, row_handle, 2, stmt._connection.connectionNumber());
        memmgr.mapRootWriteUnlock(stmt, root, handle_map);
        return row_id;
    }

    /**
     * Moves the stored rows of the iterator's table, 16 row ids a step from it._iter, into lower
     * free handles; it._iter goes back to 0 once the table's rows are done.
     */
    static void defragRow(UlSqlStmt stmt, UlDefragIterator it)
    {
        Table table = it._db._table[it._table_id];
        PermMemMgr memmgr = stmt.persistentMemMgr();
        MapRoot root = memmgr.mapRootWriteLock(stmt, table._handle_map);
        int end = Math.min(it._iter + 16, root.rowCount());
        for (int row_id = it._iter + 1; row_id <= end; row_id++) {
            MapPage page = root.page(stmt, row_id);
            int slot = (row_id - 1) % 256;
            if (page != null && page._row_handle[slot] != 0) {
                boolean old_too = page._old_handle[slot] == page._row_handle[slot];
                int moved = memmgr.move(it, page._row_handle[slot]);
                if (moved != 0) {
                    page._row_handle[slot] = moved;
                    if (old_too) {
                        page._old_handle[slot] = moved;
                    }
                }
            }
        }
        it._iter = end < root.rowCount() ? end : 0;
        memmgr.mapRootWriteUnlock(stmt, root, table._handle_map);
    }

    /**
     * With restore the row is marked deleted (state 4) by the statement's connection, and kept
     * until commit; without it the row is dropped at once.
     */
    void deleteRowFromPage(UlSqlStmt stmt, Table table, int row, boolean restore)
    {
        if (restore) {
            int handle = getRowHandle(stmt, row);
            setRow(stmt, row, handle, 4, stmt._connection.connectionNumber());
            return;
        }
        PermMemMgr memmgr = stmt.persistentMemMgr();
        int page_h = _page[(row - 1) / 256];
        MapPage page = memmgr.mapPageWriteLock(stmt, page_h);
        setDirty((row - 1) / 256, page._info[(row - 1) % 256], (byte) 0);
        page.deleteRow((row - 1) % 256, stmt, table);
        memmgr.mapPageWriteUnlock(stmt, page, page_h);
    }

    void setRowState(UlSqlStmt stmt, int row_id, int state, int tid)
    {
        setRow(stmt, row_id, getRowHandle(stmt, row_id), state, tid);
    }

    int getRowHandle(UlSqlStmt stmt, int row_id)
    {
        return page(stmt, row_id)._row_handle[(row_id - 1) % 256];
    }

    /**
     * The number of row ids the map has room for; row ids run from 1 to this.
     */
    int rowCount()
    {
        return (_last + 1) * 256;
    }

    private MapPage page(UlSqlStmt stmt, int row_id)
    {
        int page_no = (row_id - 1) / 256;
        return page_no < _page.length && _page[page_no] != 0 ? stmt.persistentMemMgr().mapPageWriteLock(stmt, _page[page_no]) : null;
    }

    /**
     * Makes the connection's change of a row permanent. A deleted row is dropped when it was never
     * uploaded or drop is set, and otherwise kept as deleted until it is uploaded.
     */
    void commitRow(UlSqlStmt stmt, Table table, int row_id, boolean drop)
    {
        MapPage page = page(stmt, row_id);
        int slot = (row_id - 1) % 256;
        int old_state = page._old_info[slot] & 0xf;
        if ((page._info[slot] & 0xf) == 4 && (drop || old_state == 0 || old_state == 2)) {
            deleteRowFromPage(stmt, table, row_id, false);
            return;
        }
        if (page._old_handle[slot] != 0 && page._old_handle[slot] != page._row_handle[slot]) {
            ExpandedRow.free(stmt, table, page._old_handle[slot]);
        }
        page._info[slot] = (byte) (page._info[slot] & 0xf | 0xf0);
        page._old_handle[slot] = 0;
        page._old_info[slot] = 0;
    }

    /**
     * Puts back the row as it was before the connection changed it.
     */
    void undoRow(UlSqlStmt stmt, Table table, int row_id)
    {
        MapPage page = page(stmt, row_id);
        int slot = (row_id - 1) % 256;
        if (page._row_handle[slot] != 0 && page._row_handle[slot] != page._old_handle[slot]) {
            ExpandedRow.free(stmt, table, page._row_handle[slot]);
        }
        putRow(stmt, row_id, page._old_handle[slot], page._old_info[slot]);
        page._old_handle[slot] = 0;
        page._old_info[slot] = 0;
    }

    /**
     * The handle the row had before the connection holding it changed it.
     */
    int getOldHandle(UlSqlStmt stmt, int row_id)
    {
        return page(stmt, row_id)._old_handle[(row_id - 1) % 256];
    }

    byte getRowInfo(UlSqlStmt stmt, int row_id)
    {
        return page(stmt, row_id)._info[(row_id - 1) % 256];
    }

    /**
     * Sets a slot's handle and info as they are given.
     */
    void putRow(UlSqlStmt stmt, int row_id, int handle, byte info)
    {
        MapPage page = page(stmt, row_id);
        int slot = (row_id - 1) % 256;
        setDirty((row_id - 1) / 256, page._info[slot], info);
        page._row_handle[slot] = handle;
        page._info[slot] = info;
    }

    /**
     * Sets a slot's handle, state and connection. A connection's first change of a slot keeps the
     * slot as it was before, for rollback and recovery.
     */
    void setRow(UlSqlStmt stmt, int row_id, int handle, int state, int tid)
    {
        int page_no = (row_id - 1) / 256;
        int slot = (row_id - 1) % 256;
        MapPage page = page(stmt, row_id);
        byte info = page._info[slot];
        if (tid != 15 && (info == 0 || (info >> 4 & 0xf) == 15)) {
            page._old_handle[slot] = page._row_handle[slot];
            page._old_info[slot] = info;
        }
        byte new_info = (byte) (state | tid << 4);
        setDirty(page_no, info, new_info);
        page._row_handle[slot] = handle;
        page._info[slot] = new_info;
    }

    /**
     * Keeps the page's count of rows in states 2, 3 and 4 up to date.
     */
    void setDirty(int page_no, byte old_info, byte new_info)
    {
        _dirty_count[page_no] += (isDirty(new_info) ? 1 : 0) - (isDirty(old_info) ? 1 : 0);
    }

    static boolean isDirty(byte info)
    {
        int state = info & 0xf;
        return state >= 2 && state <= 4;
    }
}
