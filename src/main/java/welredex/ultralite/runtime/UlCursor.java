package welredex.ultralite.runtime;

/**
 * This is the Java analogue of <code>an_sql_code</code> in C.
 * This class holds information about a cursor, either for a
 * query (a <code>SELECT</code>) or for the <code>PREPARE</code>
 * cursor and <code>EXECUTE</code> <code>INTO</code> constructs.
 * <p>
 * The cursor registers itself with its parent statement
 * ({@link #_parent}) when it is constructed.
 */

public
class
UlCursor
    extends Base
{
    /**
     * The parent SQL statement to this cursor, or null.
     */
    public UlSqlStmt		_parent;
    
    /**
     * The number of rows to do a fetch operation for
     * (called <code>rows_to_do</code> in C).
     */
    public int			_count;
    
    /**
     * The index of the result set row (in C code
     * <code>result_set_posn</code>).
     */
    int				_current_posn;
    
    /**
     * True if the last fetch operation found any rows.
     */
    public boolean		_found;
    
    /**
     * The direction of the fetch: 1 for forwards, -1 for backwards.
     */
    public byte			_direction;
    
    /**
     * The current fetch direction.
     */
    byte                        _current_dir;
    
    /**
     * A set of bit flags regarding the operation of this cursor.
     * <p>
     * @see #ULC_NOT_FOUND
     * @see #ULC_ROW_DELETED
     * @see #ULC_CLOSED
     * @see #ULC_TABLE_MODIFIED
     * @see #ULC_POSNED_UPDATE
     */
    public byte			_flags;
    
    /**
     * The input SQLDA for a cursor, containing repeating groups
     * for the input parameter values.
     */
    public UlSqlda	_sqlda_in;
    
    /**
     * The output domains for a cursor, containing repeating groups for
     * the output parameter values.
     */
    public UlDomain[]	_domains_out;
    
    /**
     * The names of columns in the result query.
     */
    public String[]	_column_names_out;
    
    /**
     * The names of tables in the result query.
     */
    public String[]	_table_names_out;
    
    /**
     * Domains of the temporary values used by this cursor.
     * <p>
     * These have a separate SQLDA, {@link #_sqlda_tmp}.
     */
    public UlDomain[]	_domains_tmp;
    
    /**
     * Whether null fields need to be checked.
     */
    public boolean[]	_flag_var;
    
    /**
     * The destination SQLDA for an output result set.
     */
    public UlSqlda	_sqlda_out;
    
    /**
     * An SQLDA for all temporary search terms.
     */
    public UlSqlda	_sqlda_tmp;
    
    /**
     * In C this is part of <code>ulc_specific</code>; one state
     * value per entry, initially 1.
     */
    public int[]		_state;
    
    /**
     * Table uses for this cursor, or <code>null</code>.
     */
    public TableUse[]	_use;
    
    /**
     * The DFX objects held by this cursor.
     */
    private Dfx[]	_dfx;
    
    /**
     * This cursor's mother Dfo, completed when this cursor is completed.
     */
    private Dfo		_dfo_mother;
    
    // Operation flags coded into the _flags field.
    static final byte ULC_NOT_FOUND =
	1;		// The cursor is at eof
    /**
     * Each flag is a single bit (1, 2, 16, 32, 64 and the sign bit -128), so flags can be combined
     * in _flags with | and tested with &.
     */
    static final byte ULC_ROW_DELETED =
	2;
    public static final byte ULC_CLOSED =
	64;		// Cursor is closed
    /**
     * -128 is the byte form of bit 0x80.
     */
    public static final byte ULC_GET_NULL =
	-128;
    
    static final byte ULC_TABLE_MODIFIED =
	16;
    
    public static final byte ULC_POSNED_UPDATE =
	32;
    
    /**
     * Create a new cursor.
     * @param  parent	The statement that created this cursor.
     * @param  sqlda	The (implicit) input SQLDA for a cursor.
     * @param  outdom	The output domains for the cursor.
     * @param  tmpdom	The temporary domains for the cursor.
     * @param  n_states	The number of states.
     * @param  n_use	The number of table use levels.
     * @param  col_names	The output column names.
     * @param  tab_names	The output table names.
     */
    
    public
    UlCursor(
	    UlSqlStmt parent,
	    UlSqlda sqlda,
	    UlDomain[] outdom,
	    UlDomain[] tmpdom,
	    int	n_states,
	    int	n_use,
	    String[] col_names,
	    String[] tab_names
    ) {
	// Set the parent as the current cursor.
	parent.setCursor(this);
	// Any earlier error on the statement is cleared once this cursor becomes its current cursor.
	parent.resetError();    // ensure no error in SqlStmt
	
	_parent = parent;
	_count = 0;
	_current_posn = 0;
	_found = false;
	// A new cursor starts at eof, so a zero-count fetchBegin before any fetch finds nothing.
	_flags = ULC_NOT_FOUND;
	_direction = 1;
	_current_dir = 1;
	// Copy the incoming SQLDA parameters.
	_sqlda_in = null;
	if(sqlda != null) {
	    _sqlda_in = sqlda.deepCopy(parent._domains_in);
	}
	_domains_out = outdom;
	_domains_tmp = tmpdom;
	_column_names_out = col_names;
	_table_names_out = tab_names;
	// Create an output SQLDA.
	UlSqlda out_sqlda = null;
	if(_domains_out != null) {
	    // The output SQLDA has one entry per output domain; with no output domains it stays null.
	    out_sqlda = Support._memmgr.allocUlSqlda(_domains_out.length);
	    out_sqlda.initialize(_domains_out);
	}
	_sqlda_out = out_sqlda;
	// Create the temporary SQLDA.
	UlSqlda tmp_sqlda = null;
	if(_domains_tmp != null) {
	    tmp_sqlda = Support._memmgr.allocUlSqlda(_domains_tmp.length);
	    tmp_sqlda.initialize(_domains_tmp);
	}
	_sqlda_tmp = tmp_sqlda;
	// Allocate the state field and initialize it.
	_state = null;
	// With zero states _state stays null. Otherwise every state starts at 1, the same value a
	// restart in fetchBegin sets.
	if(n_states != 0) {
	    _state = new int[ n_states ];
	    // Start in a known state.
	    _state[0] = 1;
	    for(int i=0 , stop=_state.length; i<stop; i++)
		_state[i] = 1;
	}
	// Allocate the table use field.
	if(n_use != 0) {
	    _use = new TableUse[ n_use ];
	    // Allocate each element separately.
	    for(int c=0; c<n_use; c++) {
		TableUse tuse = Support._memmgr.allocTableUse();
		// Each table use refers back to the statement that owns this cursor.
		tuse._stmt = parent;
		_use[c] = tuse;
	    }
	} else {
	    _use = null;
	}
	markAsFreeableBySystem();
    }
    
    public
    void
    finalize()
    		throws Throwable
    {
	// Releases the cursor's resources if closeCursor was never called.
	completed();
	super.finalize();
    }
    
    /**
     * Close (if necessary) and finish with a cursor.
     * <p>
     * This should be called explicitly when the caller
     * is finished with a cursor.
     */
    
    public
    void
    closeCursor()
    {
	completed();
    }
    
    /**
     * Mark the cursor closed and, if it is still active,
     * release its resources.
     */
    public
    void
    completed()
    {
	// Set the closed indicator.
	// The caller may check this to determine if
	// the cursor has been closed.
	_flags |= ULC_CLOSED;
	
	// Only free if active.
	if(isActive()) {
	    // Complete the DFO if there is one.
	    if(_dfo_mother != null) {
		// The mother Dfo is completed before the rest of the cursor is torn down, and then
		// cleared.
		_dfo_mother.complete(this);
		_dfo_mother = null;
	    }
	    _dfx = null;
	    // Unregister this cursor with its parent statement.
	    if(_parent != null) {
		_parent.cursorUnRegister();
	    }
	    // Free the table uses.
	    MemMgr mgr = Support._memmgr;
	    if(_use != null) {
		for(int i=0 , stop=_use.length; i<stop; i++) {
		    TableUse u = _use[i];
		    if(u != null) {
			// Each table use is finished before it goes back to the memory manager, and its slot
			// is cleared.
			u.fini();
			mgr.freeTableUse(u);
			_use[i] = null;
		    }
		}
		_use = null;
	    }
	    // Free the input SQLDA (if present).
	    UlSqlda sqlda = _sqlda_in;
	    if(sqlda != null)
		Support._memmgr.freeUlSqlda(sqlda);
	    _sqlda_in = null;
	    // Free the output SQLDA (if present).
	    sqlda = _sqlda_out;
	    if(sqlda != null)
		mgr.freeUlSqlda(sqlda);
	    _sqlda_out = null;
	    // Free the temporary SQLDA (if present).
	    sqlda = _sqlda_tmp;
	    if(sqlda != null)
		mgr.freeUlSqlda(sqlda);
	    _sqlda_tmp = null;
	    _flag_var = null;
	    _domains_out = null;
	    // Finish the object.
	    super.completed();
	}
    }
    
    /**
     * Work out, using an iterator, the total number of rows
     * in a given table.
     * @param index_no	The number of the table to be queried.
     * @return The number of rows, the answer.
     */
    
    public
    long
    countAll(
	    int	index_no
    ) {
	long pos = 0;
	UlSqlStmt parent = _parent;
	Table tx = parent._connection._database._table[index_no];
	ExpandedRow cre = tx.allocExpandedRow(parent);
	UlDomain x = UlDomain.alloc(21, 8/*size*/, 0/*scale*/);
	UlInteger count_all_var = (UlInteger)x.create();
	count_all_var.setValue(pos);	// set to 0
	// count_all_var starts at 0, goes to the count iterator, and is read back as the row count.
	UlSqlStmt._count_rows.iterate(parent, tx, cre, false, count_all_var);
	pos = count_all_var.getValue();
	// The count holder is destroyed before the value is returned.
	x.destroy(count_all_var);
	tx.freeExpandedRow(cre);
	return pos;
    }
    
    /**
     * Delete all rows of a given table, using an iterator.
     * @param index_no	The number of the table to be emptied.
     */
    
    public
    void
    deleteAll(
	    int	index_no
    ) {
	Table tx;
	UlSqlStmt parent = _parent;
	UlDatabase database;
	Table tx_foreign;
	ExpandedRow cre;
	boolean no_foreign_keys = true;
	tx = parent._connection._database._table[index_no];
	// Test whether any foreign index (not flagged 0x10) has a row.
	// If none does, all rows can be deleted quickly; otherwise
	// each row is deleted individually.
	tx_foreign = null;	// the table has not been found yet
	cre = null;		// ditto
	UlIndex.IndexPos idx_res = new UlIndex.IndexPos();
	// Iterate through all foreign keys in the current table.
	for(UlIndexForeign foreign_key = tx._foreign_keys;
	    foreign_key != null;
	    foreign_key = foreign_key._next
	    ) {
		int ret;
		tx_foreign = foreign_key._foreign_index._table;
		// Foreign indexes with bit 0x10 set are not probed.
		if((foreign_key._foreign_index._flags & 0x10) != 0)
		    continue;	// OK so far
		// One expanded row is allocated on the first probe and reused for every later foreign
		// index.
		if(cre == null)
		    cre = tx_foreign.allocExpandedRow(parent);
		foreign_key._foreign_index.start(parent, 1, idx_res);
		ret = foreign_key._foreign_index.next(Support._memmgr.allocCompareCtl(parent, cre), parent);
		// A nonzero result from next() means the foreign index holds at least one row. One such
		// row is enough to force row-by-row deletion, so the scan stops here.
		if(ret != 0) {
		    no_foreign_keys = false;
		    break;
		}
	    }
	if(cre != null) {
	    tx_foreign.freeExpandedRow(cre);
	}
	if(no_foreign_keys) {
	    ExpandedRow ce;
	    ce = tx.allocExpandedRow(parent);
	    database = parent._connection._database;
	    UlDomain x = UlDomain.alloc(21, 8/*size*/, 0/*scale*/);
	    UlInteger num_rows_var = (UlInteger)x.create();
	    num_rows_var.setValue(0);
	    // Flag all cursors that refer to this table.
	    for(TableUse tuse = tx._uses; tuse != null; tuse = tuse._next) {
		UlCursor cursor = database.cursorForTableUse(tuse);
		if(cursor != null) {
		    cursor._flags |= ULC_ROW_DELETED;
		}
	    }
	    UlSqlStmt._delete_quick_rows.iterate(parent, tx, ce, false, num_rows_var);
	    if(parent._asa_error < 0) {
		parent.miniCommit();
	    }
	    x.destroy(num_rows_var);
	    tx.freeExpandedRow(ce);
	    return;
	}
	// Implement a slow delete row by row on the base table
	// being truncated.
	ExpandedRow ce;
	ce = tx.allocExpandedRow(parent);
	UlSqlStmt._delete_foreign_rows.iterate(parent, tx, ce, false, null);
	tx.freeExpandedRow(ce);
    }
    
    /**
     * Reset the parent statement's error state and fetch rows
     * into the given Dfo through the parent statement.
     *
     * @param dfo	A provided Dfo object to fetch into.
     * @param reset	Passed on to the parent statement's fetch.
     * @param count	The row count passed on to the parent statement's fetch.
     * @return The result of the parent statement's fetch.
     */
    
    public
    boolean
    fetchDfo(
	    Dfo dfo,
	    boolean reset,
	    int count
    ) {
	_parent.resetError();
	// The parent's error is cleared first so an earlier error does not affect this fetch.
	return _parent.fetch(dfo , this , reset , count);
    }
    
    // Prepare the row count, direction and found status for a fetch.
    // A negative count fetches backwards.
    public
    void
    fetchBegin(
	    boolean restart,
	    int count
    ) {
	// Ensure that our parent statement is free of errors.
	_parent.resetError();
	if(count == 0) {
	    // A deleted-row flag without restart means one row forwards.
	    if((_flags & ULC_ROW_DELETED) != 0 && !restart) {
		_count = 1;
		_direction = 1;
	    } else {
		_count = 0;
	    }
	} else if(count < 0) {
	    // Readjust the actual row count to -count.
	    _count = -count;
	    _direction = -1;
	} else {
	    _count = count;
	    _direction = 1;
	}
	// If the caller wants to start again then we reinitialize our state array.
	if(restart) {
	    for(int i=0 , stop=_state.length; i<stop; i++)
		_state[i] = 1;
	    // On restart every state goes back to 1, and a zero count means nothing is found.
	    _found = (_count != 0);
	} else {
	    // The found status depends on the "not found" indicator.
	    _found = (_count == 0) ? ((_flags & ULC_NOT_FOUND) == 0) : true;
	}
    }
    
    public
    void
    fetchEnd()
    {
	if(_found)
	    _flags &= ~ULC_NOT_FOUND;
	else {
	    // SQLCODE 100 is the standard "no data" code. ULC_NOT_FOUND is kept so that the next
	    // zero-count fetchBegin reports not found.
	    _parent.setError(100);
	    // Indicate no rows found.
	    _flags |= ULC_NOT_FOUND;
	}
    }
    
    // Construct a cursor without states or table uses.
    public
    UlCursor(
	    UlSqlStmt parent,
	    UlSqlda input_sqlda,
	    UlDomain[] domains_out,	// outgoing
	    UlDomain[] domains_tmp,	// temporary parameters
	    String[] col_names,
	    String[] table_names
    ) {
	// Set the parent as the current cursor.
	parent.setCursor(this);
	parent.resetError();
	_parent = parent;
	_count = 0;
	_found = false;
	_flags = ULC_NOT_FOUND;
	_direction = 1;
	// Copy the incoming SQLDA parameters.
	_sqlda_in = null;
	if(input_sqlda != null) {
	    _sqlda_in = input_sqlda.deepCopy(parent._domains_in);
	}
	_domains_out = domains_out;
	_domains_tmp = domains_tmp;
	_column_names_out = col_names;
	_table_names_out = table_names;
	// Create an output SQLDA.
	UlSqlda sqlda = null;
	if(_domains_out != null) {
	    sqlda = Support._memmgr.allocUlSqlda(_domains_out.length);
	    sqlda.initialize(_domains_out);
	}
	_sqlda_out = sqlda;
	// Create the temporary SQLDA.
	sqlda = null;
	if(_domains_tmp != null) {
	    sqlda = Support._memmgr.allocUlSqlda(_domains_tmp.length);
	    sqlda.initialize(_domains_tmp);
	}
	_sqlda_tmp = sqlda;
	_state = null;
	_use = null;
	markAsFreeableBySystem();
    }
    
    /**
     * Constructor that sets up a simple temporary cursor with the
     * minimum of fields.
     */
    
    public
    UlCursor(
	    UlSqlStmt parent,
	    UlDomain[] doms
    ) {
	// Unlike the other constructors, this one neither registers with the parent nor resets its
	// error. It also builds no input or output SQLDA.
	_parent = parent;
	_count = 0;
	_found = false;
	_flags = ULC_NOT_FOUND;
	_direction = 1;
	_sqlda_in = null;
	_domains_tmp = doms;
	// Create the temporary SQLDA.
	UlSqlda sqlda = null;
	if(_domains_tmp != null) {
	    sqlda = Support._memmgr.allocUlSqlda(_domains_tmp.length);
	    sqlda.initialize(_domains_tmp);
	}
	_sqlda_tmp = sqlda;
	_state = null;
	_use = null;
	markAsFreeableBySystem();
    }
    
    // Package methods.
    
    final
    Dfx
    getDfx(
	    short posn
    ) {
	// Returns null when no Dfx array is set; otherwise posn must index that array.
	return (_dfx == null) ? null : _dfx[posn];
    }
    
    public
    TableUse
    getDfxTableUse(
	    int	posn
    ) {
	// The entry at posn must be a Dfx.TableUser, or the cast throws ClassCastException.
	return (_dfx == null) ? null : ((Dfx.TableUser)_dfx[posn]).getTableUse();
    }
    
    /**
     * Reset the result set position to the beginning.
     */
    
    public
    void
    restart()
    {
	// Only the result set position is reset; states and flags are left as they are.
	_current_posn = 0;
    }
    
    /*
     * Store a Dfx object at the given position.
     */
    
    final
    void
    setDfx(
	    int	num,
	    Dfx dfx
    ) {
	// Requires an array set earlier through setDfx(Dfx[]); num must be within that array.
	_dfx[num] = dfx;
    }
    
    final
    void
    setDfx(
	    Dfx[] dfx
    ) {
	_dfx = dfx;
    }
    
    /**
     * Set the Dfo that is completed when this cursor is completed.
     */
    
    void
    setMotherDfo(
	    Dfo mother
    ) {
	// Replaces any existing mother without completing it.
	_dfo_mother = mother;
    }
    
    public
    Dfo
    getMotherDfo()
    {
	return _dfo_mother;
    }
}
