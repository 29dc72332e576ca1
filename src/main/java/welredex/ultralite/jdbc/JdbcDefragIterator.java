/*
 * Steps through store defragmentation for a JDBC connection, giving the superclass a dummy
 * statement allocated from that connection. Each step first converts a missing database into a
 * SQLException, then runs one superclass step. A false step result closes that statement.
 */
package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.AsaError;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlDefn;
import welredex.ultralite.runtime.UlDefragIterator;

import java.sql.SQLException;

public class JdbcDefragIterator extends UlDefragIterator
{
    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------
    
    public JdbcDefragIterator(UlConnection connection)
	{
	    // The cast requires the connection to be a JdbcConnection, otherwise ClassCastException is
	    // thrown.
	    super(((JdbcConnection)connection).dummyStmtAlloc());
	}
	
	// -----------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------
    
    public boolean ulStoreDefragStep(UlConnection ulConn) throws SQLException
    {
        // A connection without a database is rejected with code -99, looked up in AsaError's
        // tables like other runtime codes.
        if (ulConn._database == null) 
        {
            int ulCode = -99;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
    
        boolean result = ulStoreDefragStep();
    
        if (!result)
        {
            // A false result closes the statement held in _stmt; close failures are ignored and
            // the result is still returned.
            UlStatement stmt = (UlStatement)_stmt;
            
            try { stmt.close(); stmt = null; }
            catch(Exception ex) {}
        }
        return result;
    }
}
