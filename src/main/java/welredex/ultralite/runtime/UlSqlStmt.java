package welredex.ultralite.runtime;

/**
 * The runtime statement: carries the error state of every runtime call, its connection, the
 * current cursor and the input domains. Statements register with their connection's database.
 */
public class UlSqlStmt implements UlErrorCtl, UlSyncStmt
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

    static MapRowProcessor _count_upload_rows;
    static MapRowProcessor _recover_rows;
    static MapRowProcessor _count_rows;
    static MapRowProcessor _delete_quick_rows;
    static MapRowProcessor _delete_foreign_rows;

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
        throw new UnsupportedOperationException();
    }

    void storeUploadUnknownFlag()
    {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    boolean fetch(Dfo dfo, UlCursor cursor, boolean reset, int count)
    {
        throw new UnsupportedOperationException();
    }
}
