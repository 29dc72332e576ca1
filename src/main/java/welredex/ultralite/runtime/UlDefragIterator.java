/*
 * Defragments persistent storage as a resumable state machine: each call to ulStoreDefragStep does
 * one step and keeps its place in _state, _table_id, _index_id and _iter. A sweep goes through
 * every table in order: its map root, each page slot of that root, then each index root and its
 * page slots, then the rows. After the last table it reaches DFS_END and restarts. Page moves go
 * through the memory managers, which receive this iterator along with the statement. After each
 * step, the per-step _blocks_moved is added into counters that trigger checkpoints and decide when
 * a sweep counts as finished.
 */
package welredex.ultralite.runtime;

public class UlDefragIterator
{
    public final static short DFS_START = 0;
    public final static short DFS_TABLE = 1;
    public final static short DFS_TABLE_MAP = 2;
    public final static short DFS_TABLE_MAP_PAGE = 3;
    public final static short DFS_INDEX_ROOT = 4;
    public final static short DFS_INDEX_PAGE = 5;
    public final static short DFS_ROW = 6;
    public final static short DFS_END = 7;

    public UlSqlStmt _stmt;

    public UlDatabase _db;

    private PermMemMgr _pmemmgr;

    private MemMgrIndex _mmi;

    protected short _state;

    protected int _table_id;

    protected int _index_id;

    protected UlIndex _index;

    /**
     * Current slot within a map or index root. Each paging state leaves it at 0 once its slots are
     * used up, and that 0 is what advances the state.
     */
    protected int _iter;

    /**
     * Blocks moved in the current step; read and reset to 0 after every state.
     */
    protected int _blocks_moved;

    /**
     * Reset only at DFS_START, so a 0 at DFS_END means a whole sweep over every table moved
     * nothing.
     */
    protected int _total_blocks_moved;

    /**
     * Carries over from one sweep to the next and is cleared only when a checkpoint runs.
     */
    protected int _blocks_moved_since_checkpoint;

    public UlDefragIterator(UlSqlStmt stmt) {
        _stmt = stmt;
        _db = _stmt._connection._database;

        _pmemmgr = _stmt.persistentMemMgr();
        _state = DFS_START;
        if (_pmemmgr != null) {
            _mmi = _pmemmgr.getMemMgrIndex();
            if (_pmemmgr.isDefragmentable() == false) {
                return;
            }
        }
    }

    /**
     * Returns true only from DFS_END after a sweep that moved no blocks; every other call returns
     * false.
     */
    public boolean ulStoreDefragStep()
    {
        boolean done = false;

        switch (_state) {
        case DFS_START:
            _pmemmgr.PS_LOG( "PsDF: [s=start]");
            _state = DFS_TABLE;
            _table_id = 0;
            _iter = 0;
            _blocks_moved = 0;
            _total_blocks_moved = 0;
            break;

        case DFS_TABLE:
            _state = DFS_TABLE_MAP;
            break;

        case DFS_TABLE_MAP:
        {
            _pmemmgr.PS_LOG("PSDF: [s=table_map][table_id=" + _table_id + "]");

            boolean relocated = _pmemmgr.mapRootDefrag(_stmt, this);
            _pmemmgr.PS_LOG("PSDF:   MapRoot relocated: " + relocated);
            _state = DFS_TABLE_MAP_PAGE;
        }
            break;

        case DFS_TABLE_MAP_PAGE:
        {
            int iter = _iter;
            PermMemMgr permMemMgr = _stmt.persistentMemMgr();
            int original_iter = iter;

            // get an image of the MapRoot
            int handle_map = _stmt._connection._database._table[_table_id]._handle_map;
            MapRoot mapRoot = permMemMgr.mapRootReadLock(_stmt, handle_map);
            if (mapRoot != null) {
                // Slots 0.._last take one call each: with _last 2, calls at iter 0, 1 and 2 leave
                // _iter at 1, 2, then 0.
                if (iter >= mapRoot._last) {
                    _iter = 0;
                } else {
                    _iter++;
                }

                // now we have a cached copy, so get the page # and release the sucker.
                int page_no = 0;
                // Copying the page number out lets the read lock be released before the page is
                // moved; 0 means there is no page in that slot.
                if (original_iter <= mapRoot._last) {
                    page_no = mapRoot._page[original_iter];
                }
                permMemMgr.mapRootReadUnlock( _stmt, mapRoot, handle_map);

                if (page_no != 0) {
                    int new_page_no = permMemMgr.mapPageDefrag(_stmt, this, page_no);
                    // A non-zero result is the page's new number. It is written back into the same
                    // slot under a write lock so the root refers to the moved page.
                    if (new_page_no != 0) {
                        // Update MapRoot
                        MapRoot writeRoot = permMemMgr.mapRootWriteLock(_stmt, handle_map);
                        if (writeRoot != null) {
                            writeRoot._page[iter] = new_page_no;
                            permMemMgr.mapRootWriteUnlock(_stmt, writeRoot, handle_map);
                        }
                    }
                }
            }

            // A wrap to 0 ends the map pages, and index scanning starts at index 0.
            if (_iter == 0) {
                _state = DFS_INDEX_ROOT;
                _index_id = 0;
            }
            break;
        }

        case DFS_INDEX_ROOT:
            _pmemmgr.PS_LOG("PSDF: [s=index_root][index_id=" + _index_id + "]");
            // Uses index _index_id of the current table, so the table needs at least one index
            // when this state is entered.
            _index = _db._table[_table_id]._index[_index_id];

            boolean relocated = _mmi.indexRootDefrag(_stmt, this);
            _pmemmgr.PS_LOG("PSDF:   IndexRoot relocated: " + relocated);
            _state = DFS_INDEX_PAGE;
            break;

        case DFS_INDEX_PAGE:
        {
            int iter = _iter;
            MemMgrIndex memMgrIndex = _stmt.memMgrIndex();
            int original_iter = iter;

            // get an image of the IndexRoot
            UlIndex.IndexRoot indexRoot = memMgrIndex.indexRootReadLock(_stmt, _index);
            if (indexRoot != null) {
                // Same slot walk as the map pages, over indexRoot.page up to last.
                if (iter >= indexRoot.last) {
                    _iter = 0;
                } else {
                    _iter++;
                }

                // now we have a cached copy. get the page # and release the sucker.
                int page_no = 0;
                if (original_iter <= indexRoot.last) {
                    page_no = indexRoot.page[original_iter];
                }
                memMgrIndex.indexRootReadUnlock(_stmt, indexRoot, _index);

                if (page_no != 0) {
                    int new_page_no = memMgrIndex.indexPageDefrag(_stmt, this, page_no);
                    if (new_page_no != 0) {
                        // Update IndexRoot
                        UlIndex.IndexRoot writeRoot = memMgrIndex.indexRootWriteLock(_stmt, _index);
                        if (writeRoot != null) {
                            writeRoot.page[iter] = new_page_no;
                            memMgrIndex.indexRootWriteUnlock(_stmt, writeRoot, _index);
                        }
                    }
                }
            }

            // After this index's slots wrap, go to the next index root, or to DFS_ROW after the
            // last index; _iter is already 0 for the row phase.
            if (_iter == 0) {
                _index_id++;
                if (_index_id >= _db._table[_table_id]._index.length) {
                    _state = DFS_ROW;
                    break;
                }

                _state = DFS_INDEX_ROOT;
                break;
            }

            break;

        }

        case DFS_ROW:
            // The table is finished on the first row step that leaves _iter at 0.
            MapRoot.defragRow(_stmt, this);
            if (_iter == 0) {
                _table_id++;
                if (_table_id >= _db._table.length) {
                    _state = DFS_END;
                    break;
                }

                _state = DFS_TABLE;
                break;
            }
            break;

        case DFS_END:
            _pmemmgr.PS_LOG( "PSDF: [s=end][blocks_moved=" + _total_blocks_moved + "]");
            _state = DFS_START;

            /* Do checkpoint at the end of full sweep defrag. */
            if (_total_blocks_moved == 0) {
                done = true;
                if (_blocks_moved_since_checkpoint > 0) {
                    _pmemmgr.PS_LOG("PSDF: [s=chkpnt][blocks_moved_since_checkpoint=" + _blocks_moved_since_checkpoint + "][utilization=" + _pmemmgr.ulStorageGetUtilization(_stmt) + "%]");
                    _blocks_moved_since_checkpoint = 0;

                    _pmemmgr.ulStorageCheckpoint(_stmt, false);
                }
            }
            break;
        }

        /* Checkpoint once 16 blocks have moved and storage is over 95% used */
        if (_blocks_moved > 0) {
            _total_blocks_moved += _blocks_moved;
            _blocks_moved_since_checkpoint += _blocks_moved;
            _blocks_moved = 0;
            if (_blocks_moved_since_checkpoint >= 16 && _pmemmgr.ulStorageGetUtilization(_stmt) > 95) {
                _pmemmgr.PS_LOG( "PSDF: [s=chkpnt][blocks_moved=" + _total_blocks_moved + "][utilization=" + _pmemmgr.ulStorageGetUtilization(_stmt) + "%]");
                _blocks_moved_since_checkpoint = 0;

                _pmemmgr.ulStorageCheckpoint(_stmt, false);
            }
        }
        return done;
    }

    public String toString() {
        return "[blocks_moved=" + _blocks_moved + "][state=" + _state + "][table_id=" + _table_id + "][index_id=" + _index_id + "][iter=" + _iter + "]";
    }
}
