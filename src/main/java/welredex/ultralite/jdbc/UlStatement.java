package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.Dfo;
import welredex.ultralite.runtime.Support;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlSqlStmt;
import welredex.ultralite.runtime.UlSqlda;
import welredex.ultralite.runtime.UlStream;
import welredex.ultralite.runtime.UlSynchOptions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * JDBC statement over a runtime statement. Runtime calls record their errors on it, and
 * throwOnError turns them into an SQLException.
 */
public class UlStatement extends UlSqlStmt implements Statement
{
    protected UlSqlda _sqlda_in;
    protected int _update_count;
    ResultSet _result_set;
    private boolean _closed;

    UlStatement()
    {
    }

    UlStatement(UlConnection conn)
    {
        setConnection(conn);
    }

    void createInputSqlda(UlDomain[] d)
    {
        _domains_in = d;
        if (d != null) {
            _sqlda_in = Support._memmgr.allocUlSqlda(d.length);
            _sqlda_in.initialize(d);
        }
    }

    /**
     * Throws -99 once the statement or its connection is closed.
     */
    void validate() throws SQLException
    {
        if (_closed || (_connection != null && _connection._database == null)) {
            JdbcSupport.throwSqlException(-99);
        }
    }

    /**
     * Returns for a status of 0 or above; throws the SQLException of a negative code.
     */
    void throwException(int code) throws SQLException
    {
        if (code < 0) {
            JdbcSupport.throwSqlException(code);
        }
    }

    int getErrorCode()
    {
        return _asa_error;
    }

    boolean isSqlError()
    {
        return _asa_error < 0;
    }

    /**
     * Throws the recorded error, which is cleared for the statement's next run; a warning
     * (positive code) stays for getWarnings.
     */
    protected void throwOnError() throws SQLException
    {
        try {
            JdbcSupport.throwIfSqlError(this);
        } finally {
            if (_asa_error < 0) {
                setError(0);
            }
        }
    }

    /**
     * Runs the statement: a compiled query opens its result set and gives true; else update()
     * changes the rows and gives false.
     */
    boolean executeStandAlone() throws SQLException
    {
        _result_set = null;
        _update_count = -1;
        if (((UlPreparedStatement) this).returnsResultSet()) {
            _result_set = ((UlPreparedStatement) this).open();
            return true;
        }
        _update_count = 0;
        update();
        return false;
    }

    /**
     * Leaves the number of rows changed in _update_count; a compiled statement overrides it.
     */
    protected void update() throws SQLException
    {
    }

    /**
     * A cursor for a single-row result, read by executeEnd.
     */
    UlCursor executeBegin(UlDomain[] d, UlDomain[] columns, int dfoid, int exceptdfoid, String[] cols, String[] order) throws SQLException
    {
        return new UlCursor(this, _sqlda_in, d, columns, 1, 1, cols, order);
    }

    void executeEnd(UlCursor c) throws SQLException
    {
        c.closeCursor();
        throwOnError();
    }

    /**
     * A cursor over the rows of dfo, for statements that change them.
     */
    UlCursor executeBegin(UlDomain[] d, UlDomain[] columns, Dfo dfo, String[] cols, String[] order)
    {
        UlCursor c = new UlCursor(this, _sqlda_in, d, columns, 1, 1, cols, order);
        dfo.open(c);
        return c;
    }

    void executeEnd(UlCursor c, Dfo dfo) throws SQLException
    {
        c.closeCursor();
        throwOnError();
    }

    /**
     * As executeEnd(c, dfo); with ie, running out of rows (100) is not kept.
     */
    void executeEnd(UlCursor c, boolean ie, Dfo dfo) throws SQLException
    {
        if (ie && getErrorCode() == 100) {
            setError(0);
        }
        executeEnd(c, dfo);
    }

    void commit(int flags) throws SQLException
    {
        commitTransaction();
    }

    void rollback() throws SQLException
    {
        rollbackTransaction();
    }

    void synchronize(UlSynchOptions o) throws SQLException
    {
        synchronizeDatabase(o);
    }

    void synchronize(String stream_parms, String publication_name, String userid, UlStream stream, String script_version) throws SQLException
    {
        synchronizeDatabase(stream_parms, publication_name, userid, stream, script_version);
    }

    //----------------------------------------------------------
    // java.sql.Statement interface
    //----------------------------------------------------------

    public void close() throws SQLException
    {
        if (!_closed) {
            _closed = true;
            closeStatement();
        }
    }

    public boolean isClosed() throws SQLException
    {
        return _closed;
    }

    public Connection getConnection() throws SQLException
    {
        validate();
        return (Connection) _connection;
    }

    /**
     * Runs the compiled query of this text.
     */
    public ResultSet executeQuery(String sql) throws SQLException
    {
        validate();
        return compiled(((JdbcDatabase) _connection._database).getQuery(sql, _connection)).executeQuery();
    }

    /**
     * Runs the compiled statement of this text.
     */
    public int executeUpdate(String sql) throws SQLException
    {
        validate();
        UlPreparedStatement stmt = compiled(((JdbcDatabase) _connection._database).getUpdate(sql, _connection));
        try {
            return stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * Runs the compiled statement of this text; a query's statement stays open with its result set.
     */
    public boolean execute(String sql) throws SQLException
    {
        validate();
        UlPreparedStatement stmt = compiled(((JdbcDatabase) _connection._database).getUpdate(sql, _connection));
        boolean query = false;
        try {
            query = stmt.execute();
            _result_set = stmt._result_set;
            _update_count = stmt._update_count;
            return query;
        } finally {
            if (!query) {
                stmt.close();
            }
        }
    }

    /**
     * The compiled statement found for a text; none gives 111.
     */
    private static UlPreparedStatement compiled(UlSqlStmt stmt) throws SQLException
    {
        if (stmt == null) {
            JdbcSupport.throwSqlException(111);
        }
        return (UlPreparedStatement) stmt;
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw new SQLException( "Not supported." ); }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLException( "Not supported." ); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw new SQLException( "Not supported." ); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw new SQLException( "Not supported." ); }
    public int[] executeBatch() throws SQLException { throw new SQLException( "Not supported." ); }
    public void addBatch(String sql) throws SQLException { throw new SQLException( "Not supported." ); }
    public void clearBatch() throws SQLException { throw new SQLException( "Not supported." ); }
    public void cancel() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean getMoreResults() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean getMoreResults(int current) throws SQLException { throw new SQLException( "Not supported." ); }
    /**
     * The result set of the last execute; null after an update.
     */
    public ResultSet getResultSet() throws SQLException
    {
        return _result_set;
    }

    /**
     * The number of rows the last execute changed; -1 after a query.
     */
    public int getUpdateCount() throws SQLException
    {
        return _update_count;
    }
    public ResultSet getGeneratedKeys() throws SQLException { throw new SQLException( "Not supported." ); }
    /**
     * The warning of a positive code, such as 100 when a single-row statement found no row.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        return _asa_error > 0 ? JdbcSupport.createSqlWarning(_asa_error) : null;
    }
    public void clearWarnings() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setCursorName(String name) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getFetchDirection() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setFetchDirection(int direction) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getFetchSize() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setFetchSize(int rows) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getMaxFieldSize() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setMaxFieldSize(int max) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getMaxRows() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setMaxRows(int max) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getQueryTimeout() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setQueryTimeout(int seconds) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getResultSetConcurrency() throws SQLException { throw new SQLException( "Not supported." ); }
    public int getResultSetHoldability() throws SQLException { throw new SQLException( "Not supported." ); }
    public int getResultSetType() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isPoolable() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setPoolable(boolean poolable) throws SQLException { throw new SQLException( "Not supported." ); }
    public void closeOnCompletion() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isCloseOnCompletion() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLException( "Not supported." ); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException( "Not supported." ); }
}
