/*
 * Keeps the storage-side state of a table and moves rows between its row map and its indexes. Rows
 * are addressed by 1-based row ids through a map root whose pages each hold 256 slots, and each
 * slot stores a row handle and an info byte. Index and map changes go through the statement's
 * persistent memory manager under read or write locks that are released in the reverse order they
 * were taken. A ref-counted list of table uses lets changes flag the cursors of every statement
 * using the table. initializeNew or initializeOld must run before rows are read or written,
 * because both set _handle_map.
 */
package welredex.ultralite.runtime;

// contains information that is common to both normal tables and temp tables

public abstract class Table extends TableSchema
{
    public static final int AUTOINC_COUNT = 0;
    public static final int AUTOINC_COUNT2 = 1;
    // number of temp persistent data handles
    public static final int TPD_COUNT = 4;
    
    // list of table-uses (by various statements)
    protected TableUse _uses;
    // linked list of foreign keys referencing this table
    protected UlIndexForeign _foreign_keys;
    // database that owns this table
    protected UlDatabase _db;
    // a handle to the table definition (in persistent memory)
    protected int _defn_handle;
    // the table number
    protected int _tno;
    // handle of the row map root
    protected int _handle_map;
    // persistent data handles (indexed by the TPD's fixed index)
    private int[] _tpd_handle;
    // maximum number of columns
    protected int _max_how_many;
    // check constraint predicates
    public UlPubPredicate[] _pub_predicates;
    public long    _gautoinc_multiplier;

    abstract public void insertEpilogue(UlSqlStmt stmt, int pos, ExpandedRow values, int attrid);
    abstract void truncate(UlSqlStmt stmt, int handle);

    public ExpandedRow _expanded_row;

    abstract public int updateEpilogue(TableUse tuse);
    
    /**
     * Fields not assigned here, such as _index, come from TableSchema; _max_how_many starts as the
     * column count and all four TPD handles start at zero.
     */
    public Table(UlDatabase db, String name, UlDomain[] domains)
    {
        _db = db;
        _name = name;
        _domains = domains;
        _uses = null;
        _handle_map = 0; 
        _foreign_keys = null;
        _nullable = null;
        _prime_key = null;
        _indexed = null;
        _max_how_many = _domains.length;
        _tpd_handle = new int[TPD_COUNT];
    }

    /**
     * Takes an expanded row from the shared memory manager, binds it to this table and sets its
     * columns up for this table's domains.
     */
    public ExpandedRow allocExpandedRow(UlSqlStmt stmt)
    {
        ExpandedRow expanded_row = null;

        try 
        {
	        // If allocation or initialization throws a VirtualMachineError, both error codes are
	        // set on the statement; when the allocation call itself threw, null is returned.
	        expanded_row = Support._memmgr.allocExpandedRow();
	        expanded_row._table = this;
	        expanded_row._column.initialize(_domains);
	
	    } 
        catch (VirtualMachineError ex) 
        {
            stmt.setError(-309);
	        stmt.setFatalError(-78);
        }		
		return expanded_row;
    }

    void deleteRow(UlSqlStmt stmt, int row, ExpandedRow datas)
    {
        // The row is removed from every index using the values in datas before its map slot is
        // deleted with restore set to true.
        deleteRowFromIndexes(stmt, row, datas);
        deleteRowFromMap(stmt, row, true);
    }

    void deleteRowFromIndexes(UlSqlStmt stmt, int row, ExpandedRow datas)
    {
        int index_count = _index.length;
        // An error from one index does not stop the loop; every index gets a delete call.
        for(int i=0; i<index_count; i++)
            _index[i].delete(stmt, row, datas);
    }

    void deleteRowFromMap(UlSqlStmt stmt, int row)
    {
        deleteRowFromMap(stmt, row, true);
    }

    void deleteRowFromMap(UlSqlStmt stmt, int row, boolean restore)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        int map_root_handle = _handle_map;
        // The map root stays write-locked for the whole page delete.
        MapRoot map_root = memmgr.mapRootWriteLock(stmt, map_root_handle);
        map_root.deleteRowFromPage(stmt, this, row, restore);
        memmgr.mapRootWriteUnlock(stmt, map_root, map_root_handle);	
    }

    void free(UlSqlStmt stmt)
    {
        // free the indexes
        int index_count = _index.length;
        // Index teardown stops at the first index that sets a negative _asa_error, but the row map
        // below is still freed.
        for(int i=0; i<index_count; i++)
        {
            _index[i].fini(stmt);
            if (stmt._asa_error < 0)
                break;
        }

        // now free the map handle
        int map_root_handle = _handle_map;		
        PermMemMgr memmgr = stmt.persistentMemMgr();
        MapRoot map_root = memmgr.mapRootWriteLock(stmt, map_root_handle);

        // iterate over every map page, and delete the rows
        for (int i=0; i<=map_root._last; i++)
        {
            int map_page_handle = map_root._page[i];
            if (map_page_handle != 0)
            {
                MapPage map_page = memmgr.mapPageWriteLock(stmt, map_page_handle);

                // Each of the 256 row slots with a non-zero handle is deleted before the page is
                // unlocked, freed and its slot in the root cleared.
                for (int j=0; j<256; j++)					
                    if (map_page._row_handle[j] != 0)					
                        map_page.deleteRow(j, stmt, this);					

                memmgr.mapPageWriteUnlock(stmt, map_page, map_page_handle);					
                memmgr.freeMapPage(stmt, map_page_handle);
                map_root._page[i] = 0;
            }
        }

        memmgr.mapRootWriteUnlock(stmt, map_root, map_root_handle);
        memmgr.freeMapRoot(stmt, this, map_root_handle);		
        // Clearing the handle leaves the table with no row map until initializeNew or
        // truncateTable creates one.
        _handle_map = 0;
    }

    public void freeExpandedRow(ExpandedRow expanded_row)
    {
        Support._memmgr.freeExpandedRow(expanded_row);
    }

    void indexRow(UlSqlStmt stmt, int row, int current_row, ExpandedRow datas)
    {
        int index_count = _index.length;
        // Inserts the row into each index in turn; if index i fails, the inserts already made are
        // undone in reverse order. For example, with three indexes and a failure in index 2, index
        // 1 and then index 0 get a delete, and the failed index gets none.
        for(int i=0; i<index_count; i++)
        {
            _index[i].insert(stmt, datas, row);
            if (stmt._asa_error < 0) // an error occurred
            {
                // MUST SUPPRESS ERRORS WHILE CLEANING UP
                stmt.errorRecoveryStart();
                while (i > 0)
                {
                    i--;
                    _index[i].delete(stmt, row, datas);
                    // Error recovery is reset after each undo delete, so one failing delete does
                    // not stop the ones after it.
                    stmt.errorRecoveryReset();
                }
                stmt.errorRecoveryEnd();
                break;
            }
        }
    }
    public void initializeAny(UlSqlStmt stmt)
    {
        // Both initializeNew and initializeOld finish here, once _handle_map and the indexes are
        // set.
        computeStoredPrefixSize();
        adjustMaxStoredRowSize(stmt._connection._database);
    }

    void initializeNew(UlDatabase db, int tno, UlSqlStmt stmt)
    {
        _tno = tno;

        PermMemMgr memmgr = stmt.persistentMemMgr();
        // The map root made by mapRootNew is taken from stmt._object after its handle is written
        // to the table store, then initialized and write-unlocked; _handle_map is set only after
        // that.
        int map_root_handle = memmgr.mapRootNew(stmt, this);
        memmgr.tableStoreWrite(stmt, this, map_root_handle);
        MapRoot map_root = (MapRoot)stmt._object;
        map_root.initialize(stmt);
        memmgr.mapRootWriteUnlock(stmt, map_root, map_root_handle);
        _handle_map = map_root_handle;
        
        int index_count = _index.length;
        // A new table builds each index from scratch rather than reading it back.
        for(int i=0; i<index_count; i++)
            _index[i].initializeIndexNew(stmt, stmt._connection._database);
        
        initializeAny(stmt);
    }

    // initialize the table using information stored in persistent memory
    void initializeOld(UlDatabase db, int tno, UlSqlStmt stmt)
    {
        _tno = tno;
        PermMemMgr memmgr = db._pmemmgr;

        // initialize the map handle
        _handle_map = memmgr.tableStoreRead(stmt, this);
        
        // initialize the indexes
        if (memmgr.getMemMgrIndex().indexSaved())
        {
            // the index is saved in persistent memory;
            // all we need to do is read it back in
            int index_count = _index.length;
            for(int i=0; i<index_count; i++)
                _index[i].initialize(db);
        }
        else
        {
            // the index was not saved last time; rebuild it now            
            int index_count = _index.length;
            for(int i=0; i<index_count; i++)
                _index[i].initializeIndexNew(stmt, stmt._connection._database);
        }

        initializeAny(stmt);
    }

    int insertIntoMap(int rh, UlSqlStmt stmt)
    {
        // Passes the current map root handle, so the row handle rh goes into this table's map; the
        // int returned is MapRoot.insert's.
        return MapRoot.insert(_handle_map, rh, stmt);
    }

    boolean rowCanBeDeleted(UlSqlStmt stmt, int row)
    {
        TableUse tuse, next;
        boolean can_delete = true;
        tuse = _uses;
        next = null;

        // The loop does not stop at the first match: every cursor positioned on the row gets
        // ULC_TABLE_MODIFIED and ULC_ROW_DELETED OR-ed in, and any match blocks the delete.
        while (tuse != null)
        {
            next = tuse._next;
            //if there is one user that has a cursor open on this row,
            //set the open flag and cascade

            if (tuse._rowid == row)
            {
                can_delete = false;
                UlCursor rs = tuse._stmt._result_set;
                if (null != rs)
                {
                    rs._flags |= UlCursor.ULC_TABLE_MODIFIED | UlCursor.ULC_ROW_DELETED;
                }
            }
            tuse = next;
        }
        return can_delete;
    }

    boolean rowIsReferenced(UlSqlStmt stmt, ExpandedRow d, RowIterator iterator, int flags)
    {
        boolean result = false;

        for(UlIndexForeign lfk = _foreign_keys; lfk != null; lfk = lfk._next)
            result = lfk.rowIsReferenced(stmt, d, iterator, flags) || result;

        return result;
    }

    boolean rowHasReferences(UlSqlStmt stmt, ExpandedRow d, int checking_flag)
    {
        // Starts true and turns false at the first qualifying index whose rowIsReferencing check
        // fails; with no indexes the result stays true.
        boolean result = true;

        int index_count = _index.length;
        for(int i=0; i<index_count; i++)
        {
            UlIndex lfk = _index[i];
            // Only indexes with flag bit 4 set are checked, and they are cast to UlIndexForeign;
            // when bit 1 of checking_flag is set, indexes with flag bit 0x10 set are skipped.
            if ((lfk._flags & 4) != 0 &&
                (((checking_flag & 1) == 0) || 
                 ((lfk._flags & 0x10) == 0)) &&
                (!((UlIndexForeign) lfk).rowIsReferencing(stmt, d, checking_flag)))
            {
                result = false;
                break;
            }
        }
        return result;
    }
    
    /**
     * Looks up a row id in the map and returns its row handle, filling d with the slot state and,
     * for a non-zero handle, the first num_columns column values. Row 0 or an unallocated page
     * returns 0 and leaves d unchanged.
     */
    int rowRetrieve(UlSqlStmt stmt, int row, ExpandedRow d, int num_columns)
    {
        int result = 0;

        int map_root_handle = _handle_map;
        if (row != 0)
        {
            PermMemMgr memmgr = stmt.persistentMemMgr();
            int map_page_handle;
            MapRoot map_root = memmgr.mapRootReadLock(stmt, map_root_handle);
            int page, offset, old;
            // Row ids are 1-based with 256 slots per page: row 300 gives page (299)/256 = 1, old =
            // 256 and offset 43, and row 256 gives page 0, offset 255.
            page = (row-1)/256;
            old = page*256;
            offset=row-1-old;

            map_page_handle = map_root._page[page];

            if (map_page_handle != 0)
            {
                if (-1 == map_root._dirty_count[page])
                {
					// the page is marked as a hole; report the slot as empty
                    if (null != d)
                    {
                        // A page whose dirty count is -1 is reported as an empty slot with state 0
                        // and connection id 15, and the handle stays 0.
                        d._state = 0;
                        d._connection_id = 15;
                    }
                }
                else
                {
					MapPage map_page = memmgr.mapPageReadLock(stmt, map_page_handle);
					
                    byte info = map_page._info[offset];
                    if (null != d)
                    {
						// The info byte holds the state in its low four bits and the connection id
						// in its high four; info 0x52 gives state 2 and connection 5, and the mask
						// removes the sign extension of a negative byte.
						d._state = (byte)(info & 0xf);
						d._connection_id = (byte)(info >> 4 & 0xf);
                    }

					result = map_page._row_handle[offset];
					// The page lock is released before the root lock taken above it.
					memmgr.mapPageReadUnlock(stmt, map_page, map_page_handle);
                }

            }
            memmgr.mapRootReadUnlock(stmt, map_root, map_root_handle);
        }

        // Column values are loaded only after the map locks are released, under a separate read
        // lock on the stored row.
        if (null != d && 0 != result)
        {
            PermMemMgr memmgr = stmt.persistentMemMgr();
            StoredRow srow = memmgr.storedRowReadLock(stmt, result);
            d.retrieve(srow, num_columns, stmt);
            memmgr.storedRowReadUnlock(stmt, srow, result);
        }
        return (result);
    }
 
    int rowRetrieve(UlSqlStmt stmt, int row, ExpandedRow d)
    {
        // Retrieves every column of the table.
        return rowRetrieve(stmt, row, d, _domains.length);
    }

	/**
	 * Works like rowRetrieveHandle, except that a page whose dirty count is 0, instead of -1, is
	 * reported as empty with state 0 and connection id 15; it returns only the handle and never
	 * loads column values.
	 */
	int rowRetrieveHandleDirty(UlSqlStmt stmt, int row, ExpandedRow d)
	{
		if (row == 0)
		{
			return 0;
		}
		int result = 0;

		int map_root_handle = _handle_map;
		if (row != 0) {
			PermMemMgr memmgr = stmt.persistentMemMgr();
			int map_page_handle;
			MapRoot map_root = memmgr.mapRootReadLock(stmt, map_root_handle);
			int page, offset, old;
			page = (row-1)/256;
			old = page*256;
			offset=row-1-old;

			map_page_handle = map_root._page[page];

			if (map_page_handle != 0)
			{
				if (0 == map_root._dirty_count[page])
				{
					// the page has no dirty rows; report the slot as empty
					if (null != d)
					{
						d._state = 0;
						d._connection_id = 15;
					}
                }
                else
                {
					MapPage map_page = memmgr.mapPageReadLock(stmt, map_page_handle);

					byte info = map_page._info[offset];
					if (null != d)
					{
						d._state = (byte)(info & 0xf);
						d._connection_id = (byte)(info >> 4 & 0xf);
					}

					result = map_page._row_handle[offset];
					memmgr.mapPageReadUnlock(stmt, map_page, map_page_handle);
                }

            }
            memmgr.mapRootReadUnlock(stmt, map_root, map_root_handle);
        }

        return (result);
    }
    
    /**
     * Gives the same map lookup and slot state as rowRetrieve but never reads the stored row, so
     * d's column values stay unchanged.
     */
    int rowRetrieveHandle(UlSqlStmt stmt, int row, ExpandedRow d)
    {
		if (row == 0)
		{
			return 0;
		}
		int result = 0;

		int map_root_handle = _handle_map;
		if (row != 0)
		{
			PermMemMgr memmgr = stmt.persistentMemMgr();
			int map_page_handle;
			MapRoot map_root = memmgr.mapRootReadLock(stmt, map_root_handle);
			int page, offset, old;
			page = (row-1)/256;
			old = page*256;
			offset=row-1-old;

			map_page_handle = map_root._page[page];

			if (map_page_handle != 0)
			{
				if (-1 == map_root._dirty_count[page])
				{
					// the page is marked as a hole; report the slot as empty
					if (null != d)
					{
						d._state = 0;
						d._connection_id = 15;
					}
                }
                else
                {
					MapPage map_page = memmgr.mapPageReadLock(stmt, map_page_handle);

					byte info = map_page._info[offset];
					if (null != d)
					{
						d._state = (byte)(info & 0xf);
						d._connection_id = (byte)(info >> 4 & 0xf);
					}

					result = map_page._row_handle[offset];
					memmgr.mapPageReadUnlock(stmt, map_page, map_page_handle);
                }

            }
            memmgr.mapRootReadUnlock(stmt, map_root, map_root_handle);
        }

        return (result);
    }
    void setModified(UlSqlStmt stmt, int old_row_id)
    {
        // iterate list of table-uses and set the modified flag
        // on every open cursor of a statement using this table.

        TableUse next;
        TableUse tuse = _uses;

        // Sets ULC_TABLE_MODIFIED on the open cursor of every statement using this table, not only those
        // positioned on a particular row.
        while (tuse != null)
        {
            next = tuse._next;

            UlCursor rs = tuse._stmt._result_set;
            if (null != rs)
            {
                rs._flags |= UlCursor.ULC_TABLE_MODIFIED;					
            }

            tuse = next;
        }
    }
	void setRowState(UlSqlStmt stmt, int row_id, int state, int tid)
	{
        PermMemMgr memmgr = stmt.persistentMemMgr();
        // The root handle is read again for the unlock, so _handle_map must not change between the
        // lock and the unlock.
        MapRoot map_root = memmgr.mapRootWriteLock(stmt, _handle_map);        
        map_root.setRowState(stmt, row_id, state, tid);        
        memmgr.mapRootWriteUnlock(stmt, map_root, _handle_map);        
	}

	public int store(StoredRow stored_row, ExpandedRow datas, UlSqlStmt stmt)
    {
		// Storing is delegated to the expanded row, which writes its values into stored_row.
		return datas.store( stored_row, stmt );
	}
	void truncateTable(UlSqlStmt stmt, int row)
	{
		// All rows, map pages and indexes are freed first, and then an empty map root is built in
		// the same order as in initializeNew; initializeAny is not run again.
		free(stmt);

        //create a new map root
        PermMemMgr memmgr = stmt.persistentMemMgr();
        int map_root_handle = memmgr.mapRootNew(stmt, this);
        memmgr.tableStoreWrite(stmt, this, map_root_handle);
        MapRoot map_root = (MapRoot)stmt._object;
        map_root.initialize(stmt);
        memmgr.mapRootWriteUnlock(stmt, map_root, map_root_handle);
        _handle_map = map_root_handle;
        
        // recreate the indexes
		int cnt = _index.length;
		for (int i=0; i<cnt; i++)
		{
            _index[i].initializeIndexNew(stmt, stmt._connection._database);
        }
         
	}
    
    /**
     * Uses are ref-counted: adding a use already in the list only raises its count, and a new use
     * is pushed on the head with count 1, so it must arrive with count 0.
     */
    void useAdd(TableUse tuse)
    {
        TableUse curr;
        for (curr = _uses; curr != null; curr = curr._next)
        {
			assert(!(curr._ref_count<=0));
			if (curr == tuse)
			{
				curr._ref_count++;
				return;
			}
        }
		assert(!(0 != tuse._ref_count));

        tuse._next = _uses;
        tuse._ref_count = 1;
        _uses = tuse;    
    }

    /**
     * Lowers the use's count and unlinks it only when the count reaches 0; a use not in the list
     * is ignored.
     */
    void useRemove(TableUse tuse)
    {
        TableUse next = null;        
        TableUse curr = _uses, prev = null;

        while (curr != null)
        {
            next = curr._next;
			assert(!(tuse._ref_count<=0));

			if (tuse == curr)
			{
				tuse._ref_count--;
				if (0 == tuse._ref_count)
				{
					if (null == prev)
					{
						_uses = next;
					}
					else
					{
						prev._next = next;
					}
				}
				return;
			}
			prev = curr;
			curr = next;
        }
    }
	public int getTPD(int index)
	{
		// Valid TPD indexes run from 0 to TPD_COUNT - 1, that is 0 through 3.
		assert (index>=0) && (index<TPD_COUNT) : "index is valid";
		return _tpd_handle[index];
	}
	boolean setTPD(UlSqlStmt stmt, int index, int handle)
	{
		return setTPD(stmt, index, handle, true );
	}
	boolean setTPD( UlSqlStmt stmt, int index, int handle, boolean old_table_is_non_null )
	{
		boolean result = true;

		assert ( index >= 0) && ( index < TPD_COUNT) : "index is valid";
		// The in-memory handle is always updated, even when the persistent write below is skipped
		// or fails.
		_tpd_handle[index] = handle;

		// only set the TPD in persistent memory if the table has
		// been written there (having old_table_is_non_null set to true indicates that
		// this is the case)
		if (old_table_is_non_null)
		{
			result = stmt.persistentMemMgr().setTPD(stmt, this, index, handle);
		}
		return (result);
	}
}
