package welredex.ultralite.runtime;

import java.sql.SQLException;

public class UlConnection
{
    public UlDatabase _database;
    int _transaction_handle;
    int _transaction_last;
    int _operations;
    UlConnection _next;

    private byte _connection_no; // the number of this connection
    private byte _op_mask;




    // default connection options
    private boolean _auto_commit;
    private boolean _read_only;

    // StopSynchronization default is false
    private boolean _stop_sync;

	public int _temp_last_identity_table;
    //this is the identity column on the last table which was inserted into
    //used by @@identity global variable
    public int _last_identity_table;


    /**
     * The new connection is pushed onto the head of the database's connection list.
     */
    public UlConnection(UlDatabase database, byte connection_no)
    {
        _database = database;
        _next = database._connections;
        database._connections = this;
		_connection_no = connection_no;
        _transaction_last = 0;
        _operations = 0;
        _transaction_handle = 0;
        _op_mask = 0;
 
        // save the default connection options
        _auto_commit = true; // autocommit = ON

        _read_only = false;

        _stop_sync = false;

		_temp_last_identity_table = 65535;
		_last_identity_table = 65535;

    }

    /**
     * Closing twice is a no-op because _database is cleared last. Statements are unregistered
     * before the connection number is released and the connection unlinked.
     */
    protected void closeConnection()
    {
        if (null == _database)
        {
            return;
			
        }
        _database.stmtUnRegister(this);
        _database.connectionNumberRelease(_connection_no);
        _database.removeConnection(this);
        _database = null;
    }

    byte connectionNumber()
    {
        return _connection_no;
    }


    public Collation getCollation()
    {
        return _database._collation;
    }

    // record an operation in the current transaction page,
    // starting a new page when there is none or it is full
    void recordOperation(int op, Table table, int row)
    {
        int tp_h = _transaction_handle;

        MemMgr memmgr = Support._memmgr;

        if (tp_h == 0 || _transaction_last >= 32)
        {
            // allocate a new transaction page
            tp_h = memmgr.transactionPageNew(tp_h);
            _transaction_handle = tp_h;
            _transaction_last = 0;
        }

        // insert the row into the transaction page
        TransactionPage page = memmgr.transactionPageWriteLock(tp_h);
		
        _transaction_last = page.insert(_transaction_last, op, table, row);
		
		memmgr.transactionPageWriteUnlock(page, tp_h);

        // increment the number of operations
        _operations++;
		
        // and record the type in the _op_mask
        _op_mask |= 1 << op;
    }


    void operationBegin()
    {
        _operations = 0;
        _op_mask = 0;
    }

    boolean anyInsertsInOperation()
    {
        return ((_op_mask & 2) != 0);
    }

    boolean anyDeletesInOperation()
    {
        // True when any operation bit other than 0x02 was recorded since operationBegin.
        return ((_op_mask & ~2) != 0);
    }

	public boolean getStopSynchronization()
	{
		return _stop_sync;
	}

	public void setStopSynchronization(boolean val)
	{
		_stop_sync = val;
	}

	/**
	 * The option accessors call validate, so they throw once the connection is closed; the
	 * stop-synchronization accessors do not.
	 */
	public boolean getAutoCommit() throws SQLException
	{
		validate();
		return _auto_commit;
	}

	public boolean isReadOnly() throws SQLException
	{
        validate();
        return _read_only;
    }

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		validate();
		_auto_commit = autoCommit;
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
        validate();
        _read_only = readOnly;
    }


	/**
	 * Throws an SQLException with error -99 if the connection has been closed.
	 */
	public final void validate() throws SQLException
	{
		// A null _database marks a closed connection; the message and SQL state come from the
		// error table position matching -99.
		if (_database == null)
		{
			// look up error -99 in the error table
			int index = -1;
			for (int i = 0; i < AsaError._codes.length; i++)
			{
				if (-99 == AsaError._codes[i])
				{
					index = i;
					break;
				}
			}
			SQLException e = index > 0
				? new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], -99)
				: null;
			if (e != null)
				throw e;
		}
	}

}
