/*
 * Adapts the UltraLite runtime connection to java.sql.Connection by extending UlConnection and
 * adding the JDBC methods, plus extra calls for synchronization, users, database IDs and identity
 * values. A null _database field marks the connection closed, and most operations first call
 * throwIfBad, which raises the error for SQLCODE -99 in that case. Work that needs a statement
 * context (commit, rollback, synchronize, grant, download-time queries) allocates a throwaway
 * UlStatement, runs the runtime call on it, checks it with throwOnError and frees it in a finally
 * block. Statement and query creation is handed to the JdbcDatabase that owns the connection. Many
 * JDBC features throw a plain "Not supported." SQLException, while a few report SQLCODE -749
 * through throwSqlError.
 */
package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.AsaError;
import welredex.ultralite.runtime.Table;
import welredex.ultralite.runtime.UlAutoinc;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlDatabase;
import welredex.ultralite.runtime.UlDefn;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlInteger;
import welredex.ultralite.runtime.UlSqlStmt;
import welredex.ultralite.runtime.UlStream;
import welredex.ultralite.runtime.UlSynchOptions;
import welredex.ultralite.runtime.UlUser;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A JDBC interface of the Connection object.
 * All the jdbc access operations from an application will be routed through this object.
 *
 * @see UlConnection
 */

public class JdbcConnection extends UlConnection implements Connection
{
    /**
     * Passes the owning database and the type byte straight to UlConnection; later methods cast
     * _database to JdbcDatabase, and typing in_db this way is what keeps those casts valid.
     */
    public JdbcConnection( JdbcDatabase in_db, byte in_type )
    {
    	super ( in_db, in_type );
    }    
    
    /**
     * Creates a short-lived statement bound to this connection so that runtime calls needing a
     * statement context can run; every caller in this class frees it with dummyStmtFree inside a
     * finally block.
     */
    public UlStatement dummyStmtAlloc()
    {
    	return new UlStatement( this );
    }

    public static void dummyStmtFree( final UlStatement stmt ) 
    {
    	// Any exception from close is swallowed, so freeing the statement in a finally block never
    	// replaces an exception already thrown by throwOnError.
    	try { stmt.close(); } catch( Exception e ) {}
    }
    
    // used to test when a table is defragmenting
    // NOT part of the JDBC spec
    public JdbcDefragIterator getDefragIterator() throws SQLException
    {
    	throwIfBad();
    	// The connection is checked first, so a closed connection reports SQLCODE -99 instead of
    	// building an iterator over it.
    	return new JdbcDefragIterator( this );
    }
    
    // used to restart synchronization delete process if it was turned off
    // NOT part of the JDBC spec
	public void startSynchronizationDelete()
	{
		// Clears the stop flag kept by UlConnection, so the synchronization delete process may run
		// again.
		setStopSynchronization( false );
	}

    // used to stop synchronization delete process if it hasn't started
    // NOT part of the JDBC spec
    public void stopSynchronizationDelete()
    {
    	setStopSynchronization( true );
    }


	//----------------------------------------------------------
	// java.sql.Connection interface
	//----------------------------------------------------------
    
    public void  clearWarnings() throws SQLException
    {
    	// No warnings are ever stored, so clearing them only has to confirm the connection is
    	// still open.
    	throwIfBad();
    }
	/**
	 * Each of these unsupported features throws at once, without first checking whether the
	 * connection is closed.
	 */
	public Array  createArrayOf(String typeName, Object[] elements)                throws SQLException { throw new SQLException( "Not supported." ); }	
	public Blob  createBlob() throws SQLException                                           { throw new SQLException( "Not supported." ); }
	public Clob  createClob() throws SQLException                                           { throw new SQLException( "Not supported." ); }
	public NClob  createNClob() throws SQLException                                         { throw new SQLException( "Not supported." ); }
	public SQLXML  createSQLXML() throws SQLException                                       { throw new SQLException( "Not supported." ); }
	public Struct  createStruct(String typeName, Object[] attributes)              throws SQLException { throw new SQLException( "Not supported." ); }	
	public Properties  getClientInfo() throws SQLException                                  { throw new SQLException( "Not supported." ); }
	public String  getClientInfo(String name) throws SQLException                           { throw new SQLException( "Not supported." ); }
	public Savepoint  setSavepoint() throws SQLException                                    { throw new SQLException( "Not supported." ); }
	public Savepoint  setSavepoint(String name) throws SQLException                         { throw new SQLException( "Not supported." ); }

    public void abort(Executor executor) throws SQLException { throw new SQLException("Not supported."); }
    public int getNetworkTimeout() throws SQLException { throw new SQLException("Not supported."); }
    public String getSchema() throws SQLException { throw new SQLException("Not supported."); }
    public boolean isValid(int timeout) throws SQLException { throw new SQLException("Not supported."); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException 
        { throw new SQLException("Not supported."); }
    public void setSchema(String schema) throws SQLException { throw new SQLException("Not supported."); }	

    
	public void  close() throws SQLException
	{
    	// Closing a connection that is already closed does nothing, as JDBC asks.
    	if( isClosed() )
    	{
    		return;
    	}
    	// Runs only for an open connection, so a second close never reaches closeConnection.
    	closeConnection();
	}

	public void  commit() throws SQLException
	{
    	throwIfBad();

        final UlStatement stmt = dummyStmtAlloc();
        
        try 
        { 
            // Commits on the temporary statement; throwOnError then turns any error recorded on
            // that statement into an SQLException before the finally block frees it.
            stmt.commit( 0 );
            stmt.throwOnError();
        }
        finally
        {
        	dummyStmtFree( stmt );
        }
	}

	public Statement  createStatement() throws SQLException
	{
    	throwIfBad();
    	// Delegates to the owning JdbcDatabase, which builds the statement for this connection.
    	return ((JdbcDatabase)_database).createStatement( this );
	}

	public boolean  getAutoCommit() throws SQLException { throw new SQLException( "Not supported." ); }

	public String  getCatalog() throws SQLException       
	{
		throwIfBad();
		// If -749 is registered in AsaError this throws; if it is not, throwSqlError returns and
		// the method falls through to return null.
		throwSqlError( -749 );
		return null;
	}

	public DatabaseMetaData  getMetaData() throws SQLException
	{
        throwIfBad();
        throwSqlError( -749 );
        return null;
	}
	
	/**
	 * Warnings are never collected, so an open connection always gets null here.
	 */
	public SQLWarning  getWarnings() throws SQLException
	{
   	    throwIfBad();
       	return null;
	}

	public int  getTransactionIsolation() throws SQLException
	{
      	throwIfBad();
        throwSqlError( -749 );
        return 0;
    }

	public Map  getTypeMap() throws SQLException { throw new SQLException( "Not supported." ); }
    
	public boolean  isClosed() throws SQLException
	{
    	// Closed means only that _database is null; unlike most methods this never throws, which
    	// is what lets close call it on an already closed connection.
    	if( _database == null )
    	{
    		return true;
    	}
    	return false;
	}

	public boolean  isReadOnly() throws SQLException { throw new SQLException( "Not supported." ); }

    public String  nativeSQL(String sql) throws SQLException
    {
    	throwIfBad();
    	// The SQL text is returned unchanged; no translation is applied.
    	return sql;
    }

	public CallableStatement  prepareCall(String sql) throws SQLException
	{
    	throwIfBad();
		throwSqlError( -749 );
		return null;
	}

    public CallableStatement  prepareCall(String sql, int resultSetType, int resultSetConcurrency) 
        throws SQLException
    {
    	throwIfBad();
		// Unlike the four-argument overload, this one checks the connection first, so on a closed
		// connection it reports SQLCODE -99 rather than "Not supported.".
		throw new SQLException( "Not supported." );
    }
    
    public CallableStatement  prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLException( "Not supported." ); }
    
	public PreparedStatement  prepareStatement(String sql) throws SQLException 
    { 
        throwIfBad();
        
        // The owning database returns the prepared statement for this SQL and connection; a null
        // result is reported as SQLCODE 111, and if that code is not registered the null is
        // returned to the caller.
        PreparedStatement prep_stmt = (PreparedStatement)((JdbcDatabase)_database).getPrepStmt( sql, this );
        
        if( prep_stmt == null )
        {
        	throwSqlError( 111 );
        }
        
        return prep_stmt;
    }

	public PreparedStatement  prepareStatement(String sql, int resultSetType, int resultSetConcurrency) 
        throws SQLException 
    {         
        throwIfBad();
        throw new SQLException( "Not supported." );
    }

    public PreparedStatement  prepareStatement(String sql, int resultSetType, 
        int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLException( "Not supported." ); }

    public PreparedStatement  prepareStatement(String sql, int columnIndexes[]) throws SQLException { throw new SQLException( "Not supported." ); }
    public PreparedStatement  prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLException( "Not supported." ); }
    public PreparedStatement  prepareStatement(String sql, String columnNames[]) throws SQLException { throw new SQLException( "Not supported." ); }

    public void  rollback() throws SQLException
	{
    	throwIfBad();
    	
        final UlStatement stmt = dummyStmtAlloc();
        
        try 
        { 
            // Rolls back on a temporary statement, following the same allocate, check and free
            // order as commit.
            stmt.rollback();
            stmt.throwOnError();
        }
        finally
        {
        	dummyStmtFree( stmt );
        }
	}

	public void  setAutoCommit(boolean autoCommit) throws SQLException
	{
    	throwIfBad();
		// The connection is checked before refusing, so a closed connection reports -99 rather
		// than "Not supported.".
		throw new SQLException( "Not supported." );
	}

	public void  setCatalog(String catalog) throws SQLException
	{
    	throwIfBad();
		throwSqlError( -749 );
	}

	public void  setTransactionIsolation(int level) throws SQLException
	{
    	throwIfBad();
    	throwSqlError( -749 );
	}

	public void  setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new SQLException( "Not supported." ); }
	public boolean  isWrapperFor(Class<?> iface) throws SQLException { throw new SQLException( "Not supported." ); }
	public <T> T  unwrap(Class<T> iface) throws SQLException { throw new SQLException( "Not supported." ); }
	public int  getHoldability() throws SQLException { throw new SQLException( "Not supported." ); }
	public void  setHoldability(int holdability) throws SQLException { throw new SQLException( "Not supported." ); }
	public Statement  createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLException( "Not supported." ); }
	public Statement  createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLException( "Not supported." ); }
	public void  releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLException( "Not supported." ); }
	public void  rollback(Savepoint savepoint) throws SQLException { throw new SQLException( "Not supported." ); }
	public void  setClientInfo(String name, String value) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException( "Not supported.", null ); }
	public void  setClientInfo(Properties properties) throws java.sql.SQLClientInfoException { throw new java.sql.SQLClientInfoException( "Not supported.", null ); }

	//----------------------------------------------------------
	// UltraLite Extension interface
	//----------------------------------------------------------
    
  public UlSqlStmt getQuery( String sql_statement )
    throws SQLException
    {
    	throwIfBad();
    	// Returns the runtime statement object itself rather than a JDBC Statement; building it is
    	// left to JdbcDatabase.
    	return ((JdbcDatabase)_database).getQuery( sql_statement, this );
    }

 public UlSqlStmt getUpdate( String sql_statement )
    throws SQLException
    {
        throwIfBad();
        // Like getQuery, but asks the database for an update statement.
        return ((JdbcDatabase)_database).getUpdate( sql_statement, this );
    }

    public void synchronize( UlSynchOptions o ) throws SQLException
    {
        throwIfBad();
        UlStatement stmt = dummyStmtAlloc();
        try
        {
            // Synchronizes using a ready-made options object; the temporary statement is freed
            // even when throwOnError throws.
            stmt.synchronize( o );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
    }

    public void synchronize( String stream_parms, 
        String publication_name, String userid, UlStream stream, String script_version )
        throws SQLException
    {
        throwIfBad();
        UlStatement stmt = dummyStmtAlloc();
        try
        {
            // Same as the options form, but the stream parameters, publication, user, stream and
            // script version are passed separately.
            stmt.synchronize( stream_parms, publication_name, userid, stream, script_version );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
    }

    public short getGlobalAutoIncUsage() throws SQLException
    {
        throwIfBad();
        short rc = 0;
        UlStatement stmt = dummyStmtAlloc();
        try
        {
	    // The usage value is read before throwOnError, so if the call recorded an error the
	    // exception still propagates and the value is discarded.
	    rc = UlAutoinc.getGlobalAutoincUsage( stmt );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
        return rc;
    }

    public long countUploadRows( int publication_id, long last_download_time ) throws SQLException
    {
        throwIfBad();
        long rc = 0;
        UlStatement stmt = dummyStmtAlloc();
        try
        {
	    // The count is computed by the database for the given publication and last download time,
	    // and is returned only if throwOnError finds no error.
	    rc = _database.countUploadRows( stmt, publication_id, last_download_time );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
        return rc;
    }

    public long getLastDownloadTimeLong( int publication_id ) throws SQLException
    {
        throwIfBad();
        long rc = 0;
        UlStatement stmt = dummyStmtAlloc();
        try
        {
	    // Returns the last download time for the publication as a long; getLastDownloadTimeDate
	    // gives the same lookup as a Date.
	    rc = _database.getLastDownloadTimeLong( stmt, publication_id );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
        return rc;
    }

    public Date getLastDownloadTimeDate( int publication_id ) throws SQLException
    {
        throwIfBad();
        Date rc = null;
        UlStatement stmt = dummyStmtAlloc();
        try
        {
	    // Same lookup as getLastDownloadTimeLong, returned as a java.util.Date; rc stays null only
	    // if the call returns null.
	    rc = _database.getLastDownloadTimeDate( stmt, publication_id );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
        return rc;
    }

    public void resetLastDownloadTime( int publication_id ) throws SQLException
    {
        throwIfBad();
        UlStatement stmt = dummyStmtAlloc();
        try
        {
	    // Resets the stored download time for the publication; nothing is returned, so errors
	    // surface only through throwOnError.
	    _database.resetLastDownloadTime( stmt, publication_id );
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
    }

	/*
	 *  Grant the given user id and password permission to connect to
	* 	this database.
	*
	* 	@param user_id the user id to be granted permission
	* 	@param password the password for the above user id
	*/
	public void grant( String user_id, String password ) throws SQLException
	{
		throwIfBad();
		char chr_user_id[] = null;
		char chr_password[] = null;

		if( user_id != null )
		{
			// Copies the user id into a char array of exactly its length, since the runtime takes
			// char arrays; a null id stays null and is passed on as null.
			chr_user_id = new char[user_id.length()];
			user_id.getChars( 0, chr_user_id.length, chr_user_id, 0 );
		}

		if( password != null )
		{	
			// The password is copied the same way, and a null password is likewise passed to the
			// runtime as null.
			chr_password = new char[password.length()];
			password.getChars( 0, chr_password.length, chr_password, 0 );
		}
		
        final UlStatement stmt = dummyStmtAlloc();
        
        try
        {
        	// Grants connect permission through the temporary statement, then throwOnError reports
        	// any failure recorded on it.
        	UlUser.grantConnectTo( stmt, chr_user_id, chr_password );
        	stmt.throwOnError();
        }
        finally
        {
        	dummyStmtFree( stmt );
        }
	}
	
	public void revoke( String user_id ) throws SQLException
	{
		throwIfBad();
		char chr_user_id[] = null;

		if( user_id != null )
		{
			// Copies the user id into a char array as grant does; a null id is passed to the
			// runtime as null.
			chr_user_id = new char[user_id.length()];
			user_id.getChars( 0, chr_user_id.length, chr_user_id, 0 );
		}
		
        final UlStatement stmt = dummyStmtAlloc();
  
        try
        {
        	UlUser.revokeConnectFrom( stmt, chr_user_id );
        	stmt.throwOnError();
        }
        finally
        {
        	dummyStmtFree( stmt );
        }
	}

   /*
    * Get the ID for the current database.
    */
    public int  getDatabaseID() throws SQLException
    {
        throwIfBad();
        int rc = 0;
        UlStatement stmt = dummyStmtAlloc();
        try
        {
        	// The ID is read through the temporary statement and returned only if throwOnError
        	// finds no error.
        	rc = UlAutoinc.getDatabaseId( stmt );
        	stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        }
        return rc;
    }

    /**
    * Set the ID for the current database.
    */
    public void  setDatabaseID( int id ) throws SQLException
    {
        throwIfBad();
        final UlStatement stmt = dummyStmtAlloc();
  
        try
        {
        	// The id is passed to UlAutoinc without any range check here.
        	UlAutoinc.setDatabaseId( stmt, id );
        	stmt.throwOnError();
        }
        finally
        {
        	dummyStmtFree( stmt );
        }
    }

    public long  getLastIdentity() throws SQLException
    {
        throwIfBad();
        long rc = 0;
        
        // A temporary UlInteger receives the identity value; the finally block destroys it after
        // the statement is freed, so it is released even when an error is thrown.
        final UlInteger identity = (UlInteger)UlDomain.alloc( 21, 8, 0 ).create();
        final UlStatement stmt = dummyStmtAlloc();
        
        try
        {
        	final UlDatabase db = stmt.getDatabase();
            // The connection keeps the index of a table in the database's table array, which
            // selects the table whose identity value is read.
            int last_identity_table = stmt._connection._last_identity_table;
            // 0xffff means no table is recorded, so the result is 0; for example a value of 0xffff
            // never touches db._table.
            if( 0xffff == last_identity_table ) 
            {
     	       identity.setValue( 0L );
            } 
            else 
            {
                // Guards the array access, so an index at or beyond the number of tables skips the
                // lookup.
                if( db._table.length > last_identity_table ) 
                {
	            Table tbl = db._table[ last_identity_table ];
        	    // A zero global autoincrement multiplier selects the table's own autoincrement
        	    // value; any other multiplier selects the global autoincrement value.
        	    if( 0 == tbl._gautoinc_multiplier )
	 	        UlAutoinc.getAutoincInteger( stmt, identity, tbl, 0 );
	            else
        		UlAutoinc.getGlobalAutoincInteger( stmt, identity, tbl, 0 );
                }
            }
            
            // The value is read before throwOnError, so an error from the lookup still throws and
            // rc is discarded.
            rc = identity.getValue();
            
            stmt.throwOnError();
        }
        finally
        {
            dummyStmtFree( stmt );
        	identity.destroy();
        }

        return rc;
    }

  private void throwIfBad() throws SQLException
  {
    // Uses the same null test as isClosed, so every guarded method on a closed connection reports
    // SQLCODE -99.
    if (_database == null)
    {
      throwSqlError( -99 );
    }
  }

  // Throws the exception registered for the given SQLCODE; unknown codes are ignored
  private static void throwSqlError( int sqlcode ) throws SQLException
  {
    int index = -1;
    // Linear search of AsaError._codes for the SQLCODE; the matching position also selects the
    // message from UlDefn and the SQLSTATE from AsaError._states.
    for (int i = 0; i < AsaError._codes.length; i++)
    {
      if (sqlcode == AsaError._codes[i])
      {
        index = i;
        break;
      }
    }
    if (index > 0)
    {
      // The exception carries the message, the SQLSTATE at the same index and the original SQLCODE
      // as its vendor code.
      throw new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], sqlcode);
    }
  }
}
