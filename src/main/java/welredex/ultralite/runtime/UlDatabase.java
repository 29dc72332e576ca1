package welredex.ultralite.runtime;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * Database representation.
 */
public abstract class UlDatabase extends UlDatabaseSchema
{
    protected int _timestamp_increment = 1;

    protected byte _state;
    protected int _state_error;
    protected byte _connection;
    protected boolean _big_endian;
    protected PermMemMgr _pmemmgr;
    protected int _signature1;
    protected int _signature2;
    protected boolean _delay_remove;
    protected static boolean _default_delay_remove = false;
    private HvBlob _hv_blobs;
    public UlConnection _connections;
    public Table _table[];
    protected Table _temp_table[];

    private short _connected;
    private UlSqlStmt _stmts;

    /**
     * Creates a new database schema with the specified name.
     *
     * @param database_name the name of the database.
     */
    public UlDatabase (String database_name)
    {
        this(database_name, 0, 0, "none", null);
    }

    /**
     * Creates a new instance of the database schema.
     *
     * @param database_name the name of this database
     * @param signature1 the first database signature
     * @param signature2 the second database signature
     * @param persist   the persistence type, stored as the "persist" property
     * @param persist_file the persistence file, stored as the "persistfile" property
     */
    public UlDatabase (String database_name, int signature1, int signature2, String persist, String persist_file)
    {
        this(database_name, signature1, signature2);

        Properties props = new Properties();

        if (persist != null) {
            props.put("persist", persist);
        }
        if (persist_file != null) {
            props.put("persistfile", persist_file);
        }

        int[] error_out = {0};
        // On a load error the state becomes -1 and the error code is kept. A null manager with no
        // error falls back to the default manager.
        _pmemmgr = Support._seg.loadMemMgr(props, this, error_out);

        if (error_out[0] != 0) {
			_state_error = error_out[0];
			_state = -1;
        } else if (_pmemmgr == null) {
            // fall back to the default memory manager
            _pmemmgr = Support._seg.loadMemNot(); 
            _pmemmgr.initialize(props, this);
        }
    }

    public UlDatabase(String database_name, int signature1, int signature2, Properties props)
    {
        this(database_name, signature1, signature2);

        int[] error_out = {0};

        _pmemmgr = Support._seg.loadMemMgr(props, this, error_out);

        if (error_out[0] != 0) {
			_state_error = error_out[0];
			_state = -1;
        } else if (_pmemmgr == null) {
            // fall back to the default memory manager
            _pmemmgr = Support._seg.loadMemNot(); 
            _pmemmgr.initialize(props, this);
        }
    }


	/**
	 * This constructor does not create a memory manager. It defaults to big endian byte order and
	 * to connection value 15.
	 */
	public UlDatabase(String database_name, int signature1, int signature2)
	{
	    _name = database_name;
	    _signature1 = signature1;
	    _signature2 = signature2;

	    _collation = CollationDefault.getCollation();
		_obfuscates = _default_obfuscates;

        // default to Big Endian
        _big_endian = true;

        _delay_remove = UlDatabase._default_delay_remove;

        _connection = 15;

        _state_error = 0;
    }

    public void finalize() throws Throwable
    {
        completed();
        super.finalize();
    }

	/**
	 * Finalizes this database instance and shuts down the memory manager.
	 */
    public void completed()
    {
        if (!isActive()) {
            return;
        }

        // The loop ends only once closeStatement removes the head from _stmts.
        while(_stmts != null) {
            _stmts.closeStatement();
        }

        // A fresh statement collects any errors raised while closing.
        close(new UlSqlStmt(), this);
    }

    public static void close(UlSqlStmt s, UlDatabase d)
    {
        // _pmemmgr is set to null so a repeated close skips the manager, and so drop no longer
        // treats the database as in use.
        if (d._pmemmgr != null) {
            d._pmemmgr.ulStorageSetState(s, (byte) 1);
            d._pmemmgr.close(s, d);
            d._pmemmgr = null;
        }
        // As with statements, closeConnection must unlink the head for this loop to end.
        while(d._connections != null) {
            d._connections.closeConnection();
        }
        Support.DatabaseInfo.remove(d);
    }

    /**
     * Delete a persistent UltraLite database.
     *
     * @param s A UlSqlStmt.
     * @param d A UlDatabase.
     */
    public static void drop(UlSqlStmt s, UlDatabase d)
    {
        // A database with no file name is not persisted, so dropping it is a no-op and raises no
        // error.
        if (d._filename == null) {
            // database is not persisted
            return;
        }
        if (d._pmemmgr != null || d._connections != null) {
            // this database is in use. We can't delete it.
            s.setErrorWithoutConnection(-651);
            return;
        }
        File f = new File(d._filename);
        if (!f.delete()) {
            s.setErrorWithoutConnection(-651);
        }
    }

    /**
     * A missing file reports -83. A failed delete or any exception reports -651.
     */
    public static void drop(UlSqlStmt stmt, String filename){
        File file = new File(filename);
        try{
            if(file.exists()){
                if(!file.delete())
                    stmt.setErrorWithoutConnection(-651);
            } else{
                stmt.setErrorWithoutConnection(-83);
            }
        } catch(Exception ex) {
            stmt.setErrorWithoutConnection(-651);
        }
    }
    /**
     * Return a connection number used by {@link UlDatabase#connectionNumberRelease}.
     * Determine the lowest available connection number.
     *
     * @return The connection number or 15 if there are no more availabe connection numbers.
     */
    public byte connectionNumberGet()
    {
        byte i=0;
        short ibit=1;
        // Bits 0 through 13 of _connected give 14 connection numbers. When all are taken, the
        // method returns 15, the same value the constructor puts in _connection.
        while (i <= 13) {
            if ((ibit & _connected) == 0) {
                _connected |= ibit;
                return i;
            }
            i++;
            ibit <<= 1;
        }
        return 15;
    }

    /**
     * Return a connection number used by {@link UlDatabase#connectionNumberGet}.
     * Mark the specified connection number as available.
     *
     * @param con The connection number.
     */
    public void connectionNumberRelease(byte con)
    {
        // Only numbers 0 through 13 are released. The value 15 and any other number are ignored.
        if ((con >= 0) && (con <= 13)) {
            _connected &= ~(1 << con);
        }
    }

    UlCursor cursorForTableUse(TableUse table_use)
    {
        UlSqlStmt s;

        // Statements are pushed at the head, so the most recently registered one is searched
        // first. Matching is by TableUse identity, and null is returned when nothing matches.
        for (s = _stmts; s != null; s = s._next)
        {
            UlCursor cursor = s._result_set;
            if (cursor != null)
            {
                TableUse[] use = cursor._use;
                if (use != null)
                {
                    for(int i = 0; i < use.length; ++i)
                    {
                        if(use[i] == table_use)
                        {
                            return cursor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the maximum precision supported by UltraLite
     *
     * @return a value indicating the maximum precisions.
     */
    public static int getMaximumPrecision()
    {
        return 30;
    }

    /**
     * Returns the minimum scale needed by UltraLite.
     *
     * @return a value indicating the minimum scale allowed.
     */
    public static int getMinimumScale()
    {
        return 4;
    }

    byte getStorageState()
    {
        return _state;
    }

    /**
     * Gets the name of the file used to store the persistent data.
     *
     * @return the file name of the data store.
     */
    public String getStoreName()
    {
        return _filename;
    }

    long getLastDownload(UlErrorCtl err, int stream)
    {
        // The superclass value is returned unchanged when there is no GPD 0 row or it cannot be
        // locked.
        long mts = super.getLastDownload(err, stream);

        UlSqlStmt stmt = (UlSqlStmt)err;

        int h = _pmemmgr.getGPD(stmt, 0);
		if (h == 0) {
            return mts;
        }

		StoredRow row = _pmemmgr.storedRowReadLock(stmt, h);
		if (row == null) {
            return mts;
        }

		// Each timestamp slot is 8 bytes: the high int sits at stream*8 and the low int at
		// stream*8+4, both in the database byte order; the low int is unsigned. For example, stream
		// 2 reads offsets 16 and 20.
		mts = ((long)row.readInt((stream * 8), _big_endian) <<32) + (row.readInt((4+(stream * 8)), _big_endian) & 0xFFFFFFFFL);

		_pmemmgr.storedRowReadUnlock(stmt, row, h);

        return mts;
    }


    public void resetLastDownloadTime(UlSqlStmt stmt, int publications)
    {
        initLastDownloadTime(stmt, publications);
    }


    void initLastDownloadTime(UlSqlStmt stmt, int publications)
    {
        StoredRow row = null;

        int pub_count = getPublicationCount();
        // Slot 0 holds the anonymous timestamp and slot k+1 holds the one for publication bit k.
        // For example, 3 publications need a 32-byte row.
        int row_size = ((pub_count + 1) * 8); // extra for anonymous

        int h = _pmemmgr.getGPD(stmt, 0);

        // A handle of 0 means GPD 0 has no row yet, so one sized for every slot is allocated.
        if (h == 0) {
			h = _pmemmgr.storedRowNew(stmt, row_size);
            if (h == 0) {
                return;
            }

            if(stmt._object == null) {
                // problem allocating the row.
                return;
            }

			row = (StoredRow) stmt._object;

			// If the new row cannot be registered as GPD 0, it is freed so the handle does not
			// stay allocated.
			if (!_pmemmgr.setGPD(stmt, 0, h)) {
				_pmemmgr.storedRowFree(stmt, h);
				return;
			}

		}
		else {
			row = _pmemmgr.storedRowWriteLock(stmt, h);
			if (row == null) {
                return;
            }
		}

        if (publications == 0) {
            row.write((0*8),     999218880,      _big_endian);
			row.write((4+(0*8)), 0,                           _big_endian);
        }

		for (int pub_num = 0; pub_num < pub_count; ++pub_num) {
			// Publication bit pub_num maps to slot pub_num+1. Passing -1 sets every bit, so every
			// slot up to pub_count is written.
			if ((publications & (1 << pub_num)) != 0) {
				row.write((((pub_num + 1) * 8)), 999218880, _big_endian);
				row.write((4+(((pub_num + 1) * 8))),0,                    _big_endian);
			}
		}

		_pmemmgr.storedRowWriteUnlock(stmt, row, h);

        if (stmt._asa_error < 0) {
            return;
        }
    }

    /**
     * Initializes the database representation.
     *
     * @param ul_db_tbl_num the number of database tables
     * @param stmt the database statement
     */
    public void initialize(int ul_db_tbl_num,
                    UlSqlStmt stmt)
    {
        _table = new Table[ul_db_tbl_num];

        int n = 0; // total number of columns in database

    	// The total column count from instantiateTables sizes the memory manager's column limit.
    	n = instantiateTables ();
		Support._memmgr.setMaxColCount(n);

        int temp_index = _table.length;

        // Temp tables are numbered after the permanent tables. Probing until null only counts
        // them, and they are instantiated again to fill the array. The base implementation returns
        // null, so there are none by default.
        while (instantiateTempTable (temp_index) != null) {
            temp_index++;
        }

        // create a temporary array for the temp tables and assign
        _temp_table = new Table[temp_index - _table.length];

        for (int i = _table.length; i < temp_index; i++) {
            Table temp_table = instantiateTempTable (i);
            _temp_table[i - _table.length] = temp_table;
        }

        _pmemmgr.initializeSchema(stmt, this);

	    temp_index = _temp_table.length;

        // A state of 0 seeds a new store with initializeNew and default download timestamps. Any
        // other state reopens existing tables with initializeOld and may recover rows.
        if (_state == 0) {
			_pmemmgr.tableStoreAllocate(stmt, ul_db_tbl_num);

            for (int table_no = 0 ; table_no < ul_db_tbl_num ; ++table_no) {
                _table[table_no].initializeNew(this, table_no, stmt);
            }
            for (int table_no = 0 ; table_no < temp_index ; ++table_no) {
                _temp_table[table_no].initializeNew(this, (ul_db_tbl_num + table_no), stmt);
            }

			// The anonymous slot is seeded first, then -1 seeds every publication slot.
			initLastDownloadTime(stmt, 0);  // anonymous
			initLastDownloadTime(stmt, -1); // all publications

            // User initialization runs only when GPD 3 can be set.
            if (_pmemmgr.setGPD(stmt, 3, Integer.MAX_VALUE))
            {
                if (UlUser.isEnable()) {
                    UlUser.init(stmt);
                }
            }
        }
        else {
            for (int table_no = 0 ; table_no < ul_db_tbl_num ; ++table_no) {
                _table[table_no].initializeOld(this, table_no, stmt);
            }
            for (int table_no = 0 ; table_no < temp_index ; ++table_no) {
                _temp_table[table_no].initializeOld(this, (ul_db_tbl_num + table_no), stmt);
            }

            if (stmt._asa_error >= 0) {
                // Check whether there are any unknown upload rows during the previous sync.
                stmt.loadUploadUnknownFlag();
                // If such is the case, recover the rows of the upload publications.
                if (getStorageState() == 4)
                {
                    int upload_table_gpd = _pmemmgr.getGPD(stmt, 2);
                    mapIteratePublication(stmt, upload_table_gpd, UlSqlStmt._recover_rows, true, null);
                    stmt._connection._database._upload_unknown = true;
                    stmt.storeUploadUnknownFlag();
                }
                // Otherwise, unless the storage state is 1, recover the rows of all tables.
                else if (getStorageState() != 1)
                {
                    mapIteratePublication(stmt, 0, UlSqlStmt._recover_rows, true, null);
                }
            }
        }

        // The temp table array is needed only during initialization and is null afterwards.
        _temp_table = null;

        // The storage state becomes 2 only when initialization raised no error. The GPD callbacks
        // below are registered either way.
        if (stmt._asa_error >= 0) {
            setStorageState(stmt, 2);
        }
        _pmemmgr.registerGpdCallback(stmt, 0,   _gpdLastDownloadCallback);
        stmt.persistentMemMgr().registerGpdCallback(stmt, 3,  UlAutoinc._gpdDatabaseIdCallback);
    }

    public abstract int instantiateTables ();

    public Table instantiateTempTable(int table_num)
    {
        return null;
    }

    void mapIterate(UlSqlStmt stmt, MapRowProcessor process, boolean map_row_ids, Object data)
    {
        int i;
        Table table;

		// Every table gets its expanded row up front, so mapIteratePublication reuses these rows
		// instead of allocating its own.
		for (i = 0; i < _table.length; ++i) {
			table = _table[i];
			table._expanded_row = table.allocExpandedRow(stmt);
		}

        if (stmt._fatal_error) {
            return;
        }

		mapIteratePublication(stmt, 0, process, map_row_ids, data);


        for (i = 0; i < _table.length; i++) {
            table = _table[i];
			table.freeExpandedRow(table._expanded_row);
        }
    }

    void mapIteratePublication(UlSqlStmt stmt,
                               int publications,
                               MapRowProcessor processor,
                               boolean map_row_ids,
                               Object other_data)
    {
        boolean exp_row_used = true;
        Table this_table;

        int i, j;

        for (i = 0; i < _table.length; i++) {
            this_table = _table[i];

            if (publications != 0) {
				if ((this_table._publications & publications) == 0) {
                    continue;
                }
			}

            // For each table in the database,
			if (this_table._expanded_row == null) {
				this_table._expanded_row = this_table.allocExpandedRow(stmt);

                if (stmt._fatal_error) {
                    return;
                }
                exp_row_used = false;

            }

			// The processor may return a table to restart from. Only a table at or before the
			// current index is accepted, and i = j-1 makes the loop's i++ land on it. For example,
			// returning _table[1] while at i=3 resumes at table 1.
			Table next_table = processor.iterate(stmt, this_table, this_table._expanded_row, map_row_ids, publications, other_data);
			if (next_table != null) {
                for (j = 0; j <= i; j++) {
					if (next_table == _table[j]) {
						i = j - 1;
						break;
                    }
                }
            }
            if (exp_row_used == false) {
                this_table.freeExpandedRow(this_table._expanded_row);
                this_table._expanded_row = null;
                exp_row_used = true;
            }
        }
	}

	boolean checkPredicate (UlSqlStmt stmt, int table_num,
							ExpandedRow expanded_row, int pub_num)
	{
		int j = 0;
		Table this_table = _table[table_num];

        // Returns true when any predicate whose mask overlaps pub_num evaluates true. A table with
        // no matching predicates gives false.
        for (j = 0; j < this_table._pub_predicates.length; j++) {
			if ((this_table._pub_predicates[j]._pub_mask & pub_num) != 0) {
				if (this_table._pub_predicates[j].evaluate(stmt, expanded_row)) {
                    return true;
                }
			}
        }
		return false;
	}

    void tableIterFuncCountSync(UlSqlStmt stmt,
                          int publications,
                          MapRowProcessor processor,
                          boolean map_row_ids,
                          Object data)
    {
        Table this_table;
        ExpandedRow excluder;
        int i,j;
		IterDataCountSync iter_data = (IterDataCountSync)data;

        for (i = 0; i < _table.length; i++) {
            this_table = _table[i];
            iter_data.table_no = i;
            iter_data.check_predicates = true;

            // A threshold of 0 means no limit. Otherwise counting stops before the next table once
            // count reaches it.
            if (iter_data.threshold != 0 && iter_data.count >= iter_data.threshold) {
                return;
            }

            if (this_table._do_not_synch == true) {
                continue;
            }

            if (publications != 0) {
				if ((this_table._publications & publications) == 0) {
                    continue;
                }

                int pub_mask_all = 0;
                // Determine if all publication predicates
                // match the publication mask. For example
                // if the sync. combines publications A and B but
                // table 'one' has predicates for publications 0
                // and 1 (A), then the is incorrect. A more
                // complex example of a false positive would
                // be if  publication 'C' and 'D' were also
                // used by the table.

                for (j = 0; j < this_table._pub_predicates.length; j++) {
                    if ((this_table._pub_predicates[j]._pub_mask & publications) != 0) {
                        pub_mask_all |= this_table._pub_predicates[j]._pub_mask;
                    }
                }
                // Per-row predicate checks stay enabled only when the predicates matching this
                // sync cover exactly the table's requested publications. For example, with
                // publications 0b11 and table publications 0b11, a single predicate with mask 0b01
                // gives 0b01, which does not equal 0b11.
                if (pub_mask_all == 0 || (pub_mask_all != (publications & this_table._publications))) {

                    // Can't be sure, so now we have to
                    // check the predicates for each row.
                    iter_data.check_predicates = false;
                }
            }
            else {
                iter_data.check_predicates = false;
            }


			// Each table gets a fresh row that is freed right after the processor returns.
			excluder = this_table.allocExpandedRow(stmt);

			Table next_table = processor.iterate(stmt, this_table, excluder, map_row_ids, publications, data);

			this_table.freeExpandedRow(excluder);

            if (next_table != null) {
                for (j = 0; j <= i; j++) {
					if (next_table == _table[j]) {
						i = j - 1;
						break;
                    }
                }
            }
        }
    }

    Table minTable(Table table_left, Table table_right)
    {
        int i;

        if (table_left == null) {
            return table_right;
        }
        else if (table_right == null) {
            return table_left;
        }

        // Returns whichever table comes first in _table. If one argument is null, the other is
        // returned; if neither table is found, the result is null.
        for (i = 0; i < _table.length; i++) {
            if ((_table[i] == table_left) || (_table[i] == table_right)) {
                return _table[i];
            }
        }
        return null;
    }

    boolean delay_remove()
    {
        return _delay_remove;
    }

    void removeConnection(UlConnection conn)
    {
        UlConnection head = _connections;
        UlConnection prev = null;

        // Matching is by identity. An absent connection is a no-op, and a removed one has its
        // _next cleared.
        while(head!=null){
            if(head==conn){
                UlConnection next = head._next;
                if(prev == null)
                    _connections = next;
                else
                    prev._next = next;

                head._next = null;
                return;
            }
            prev=head;
            head=head._next;
        }
    }

    public static void setDefaultObfuscation(boolean enable) {
        _default_obfuscates = enable;
    }

   public void setStorageState(UlSqlStmt stmt, int state){
	 // Uses connection 15, the same value connectionNumberGet returns when none is available.
	 this.setStorageState(stmt, state, 15);
   }

	void setStorageState(UlSqlStmt stmt, int state, int conn)
    {
        // The state is cached in _state for getStorageState and also written through the memory
        // manager.
        _state = (byte)state;
        _connection = (byte) conn;
	    _pmemmgr.ulStorageSetStateWithConnection(stmt, (byte)state, (byte)conn);
    }

    void setLastDownload(UlSqlStmt stmt, long timestamp, int publications)
    {
        int h;
        int i;

		int pub_count = getPublicationCount();
	    h = _pmemmgr.getGPD(stmt, 0);
		if (h != 0) {
            StoredRow row = _pmemmgr.storedRowWriteLock(stmt, h);
            if (row != null) {
				if (publications == 0) {
					row.write((0 * 8),      (int)(timestamp >>32), _big_endian);
					row.write((4+(0 * 8)),  (int)(timestamp), _big_endian);
				}
				// Slot i takes bit i-1 of publications. The mask is shifted right each step, so
				// the loop stops as soon as no higher bits remain. A mask of 0 writes slot 0 only.
				for (i = 1; i <= pub_count; i++, publications >>= 1) {
					if (publications == 0) {
                        break;
                    }
					if ((publications & 0x01) != 0) {
						row.write((i * 8),     (int)(timestamp >>32), _big_endian);
						row.write((4+(i * 8)), (int)(timestamp),     _big_endian);
					}
				}
			    _pmemmgr.storedRowWriteUnlock(stmt, row, h);
            }
        }
    }

    public long getLastDownloadTimeLong( UlSqlStmt stmt, int pub)
    {
        int count = 0;
        long result = 0;
		int pub_count = getPublicationCount();

        if (pub == 0) {
           result = getLastDownload(stmt, count);
        }
        else {
            // Access the correct index
            // into the timestamp array
            // given the pub bit-mask
            // one (and only) bit should be set
            while ((pub & 0x01) == 0) {
                pub >>= 1;
                count++;
            }
            pub >>= 1;
            count++;

            // Anything left after removing the lowest set bit means more than one bit was set.
            // That case, or a bit beyond pub_count, yields 0 rather than a timestamp.
            if (pub == 0 && count <= pub_count) {
                result = getLastDownload(stmt, count);
            }
        }
        return result;
    }

    public Date getLastDownloadTimeDate(UlSqlStmt stmt, int pub)
    {
        return getLastDownloadTimeCalendar(stmt, pub).getTime();
    }

    public Calendar getLastDownloadTimeCalendar( UlSqlStmt stmt, int pub)
    {
        long lastDownload = getLastDownloadTimeLong(stmt, pub);

        // The long splits back into the high and low ints UlDateTime takes.
        UlDateTime ulDate = new UlDateTime(
            (int)(lastDownload >> 32),
            (int)(lastDownload));

        ulDate.expand();
        return ulDate.dateTimeToJavaCalendar();
    }

    public void changeEncryptionKey(String new_key)
    {
        _pmemmgr.changeEncryptionKey(new_key, this);
    }

    void stmtRegister(UlSqlStmt stmt)
    {
        // Statements are pushed at the head of the list.
        stmt._next = _stmts;
        _stmts = stmt;
    }

    void stmtUnRegister(UlSqlStmt stmt)
    {
        UlSqlStmt head = _stmts;
        UlSqlStmt prev = null;

        while (true) {
            UlSqlStmt next = head._next;
            if (head == stmt) {
                if (prev == null) {
                    _stmts = next;
                }
                else {
                    prev._next = next;
                }
                head._next = null;
                return;
            }
            prev = head;
            head = next;
        }
    }

    void stmtUnRegister(UlConnection conn)
    {
        UlSqlStmt head = _stmts;

        // next is saved first because unregistering clears head._next. Each statement is cleaned
        // up before it is unlinked.
        while (head != null) {
            UlSqlStmt next = head._next;
            if (head._connection == conn) {
                head.cleanup();
                stmtUnRegister(head);
            }
            head = next;
        }
    }

    /**
     * Converts a whole number value up to 65535 to unsigned integer.
     * @param value the short to convert
     * @return the converted value.
     */
    public static final int unsignedShortToInt(short value)
    {
        // Example: -1 becomes 65535 and -32768 becomes 32768.
        return (value >= 0) ? value : (65536 + value);
    }

    /**
     * Helper to convert an integer value on a little endian machine to
     * an unsigned short.
     * @param i a raw value read from the database storage.
     */
    public short readIntAsShort1(int i)
    {
        int value;

        // Example: for i = 0x12345678, big endian gives 0x1234 and little endian gives 0x7856. The
        // short may come out negative; unsignedShortToInt widens it.
        if (_big_endian) {
            // upper two bytes
            value = (i >> (16)) & 0x0000FFFF;

        } else {
            // lower two bytes, swapped
            int j =  ((0x000000FF & (i)) << (0x00000008))    |
                     ((0x000000FF & (i >> (0x00000008))));
            value    =  j & 0x0000FFFF;
        }
        return (short)value;
    }

    /**
     * Helper to convert an integer value on a little endian machine to
     * an unsigned short.
     * @param i a raw value read from the database storage.
     */
    public short readIntAsShort2(int i)
    {
        int value;

        // Example: for i = 0x12345678, big endian gives 0x5678 and little endian gives 0x3412.
        if (_big_endian) {
            // lower two bytes
            int j = ((0x000000FF & (  (i)  >>    (0x00000008))) << (0x00000008)) |
                     (0x000000FF & (  (i))) ;
            value = j  & 0x0000FFFF;
        } else {
            // upper two bytes, swapped
            int j = (((0x000000FF & (i >> (0x00000010))) << (0x00000008)) |
                    ((0x000000FF & (i >> (0x00000018)))) );
            value = j  & 0x0000FFFF;
        }
        return (short)value;
    }

    /**
     * Counts the number of inserted, updated or deleted rows.
     *
     * @return number of rows that need to be uploaded.
     */
    public long countUploadRows (UlSqlStmt stmt, int publications, long row_threshold)
    {
        IterDataCountSync iter_data = new IterDataCountSync(row_threshold, publications);
        tableIterFuncCountSync (stmt, publications, UlSqlStmt._count_upload_rows, true, iter_data);
        return( iter_data.count );
    }

    private static class HvBlob
    {
        int _handle;
        UlSyncStmt _stmt;

        HvBlob _next;

        HvBlob(UlSyncStmt stmt, int handle)
        {
            _handle = handle;
            _stmt = stmt;
            _next = null;
        }
    };

    void hvBlobInserted(UlSyncStmt stmt, int handle)
    {
        HvBlob hv_blob = new HvBlob(stmt, handle);
        hv_blob._next = _hv_blobs;
        _hv_blobs = hv_blob;
    }

    void hvBlobCompleteStatement(UlSyncStmt stmt)
    {
        // Removes every entry owned by stmt. prev advances only past entries that are kept.
        HvBlob head = _hv_blobs;
        HvBlob prev = null;

        while(head != null) {
            HvBlob next = head._next;
            if (stmt == head._stmt) {
                if(prev == null) {
                    _hv_blobs = head._next;
                } else {
                    prev._next = head._next;
                }
                UlSqlStmt s = (UlSqlStmt)stmt;
                int top_chunk = head._handle;
                if ((top_chunk != 0)) {
                    // drop one reference from the top chunk
                    int chunk_h = top_chunk;
                    PermMemMgr pm = s.persistentMemMgr();

                    UlBlob.Chunk chunk = pm.blobChunkWriteLock(s, chunk_h);

                    // The next link is read while the write lock is held, because the chain is
                    // walked after the unlock.
                    chunk._ref_count--;

                    int next_chunk = chunk._link_next;

                    pm.blobChunkWriteUnlock(s, chunk, chunk_h);

                    // free the whole chain once the last reference is gone
                    if (chunk._ref_count == 0) {
                        // A next handle of 0 ends the chain. Each following chunk's link is read
                        // under a read lock before that chunk is freed.
                        while (true) {
                            pm.blobChunkFree(s, chunk_h);
                            if (next_chunk == 0) {
                                break;
                            }
                            chunk_h = next_chunk;
                            UlBlob.Chunk link = pm.blobChunkReadLock(s, chunk_h);
                            next_chunk = link._link_next;
                            pm.blobChunkReadUnlock(s, link, chunk_h);
                        }
                    }
                }
            } else {
                prev = head;
            }
            head = next;
        }
    }

    /**
     * Unlinks only the first entry with this handle and leaves chunk reference counts untouched.
     * Returns whether an entry was found.
     */
    boolean hvBlobRemove(int blob_handle)
    {
        boolean ret = false;
        HvBlob head = _hv_blobs;
        HvBlob prev = null;

        while(head != null) {
            HvBlob next = head._next;
            if(blob_handle == head._handle) {
                if(prev == null) {
                    _hv_blobs = head._next;
                } else {
                    prev._next = head._next;
                }
                ret = true;
                break;
            }
            prev = head;
            head = next;
        }
        return ret;
    }

    static GpdIterCallback _gpdLastDownloadCallback = new GpdIterCallback()
    {
        final boolean func(UlSqlStmt s, int gpd_id, int iter_id, Object obj)
        {
            // GPD id 0 is accepted without any action. Iteration id 1 re-keys the stored row, and
            // any other id returns false.
            if (gpd_id == 0) {
                return true;
            }

            switch(iter_id)
            {
                case 1:
                    return s.persistentMemMgr().storedRowChangeKey(s, obj, gpd_id);
                default:
                    return false;
            }
        }
    };
}
