package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.AsaError;
import welredex.ultralite.runtime.UlDatabase;
import welredex.ultralite.runtime.UlDefn;
import welredex.ultralite.runtime.UlUser;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** JDBC support.

*/
public class JdbcSupport {

  /** find the position of a SQL code in the error tables
  @return index into the AsaError tables, -1 if not found
  @param SqlCode SQL status code
  */
  private static int getIndexForSqlErrorCode(int SqlCode)
  {
    // Linear search that returns the first matching position. The same position indexes _codes,
    // _states and the message lookup.
    int length = AsaError._codes.length;
    for (int index = 0; index < length; index++) {
      if (SqlCode == AsaError._codes[index]) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Same rule as in JdbcDriver.connect: connection number 15 raises -102 instead of building a
   * connection.
   */
  public static JdbcConnection getConnection(UlDatabase database)
  throws SQLException   {
  	        JdbcConnection connection = null;
  		            byte connectionNumber = database.connectionNumberGet();
  		            if (15  == connectionNumber) {
  		
  			                throwSqlException(-102);
  		            } else {
  				         connection  = new JdbcConnection((JdbcDatabase)database, connectionNumber);
  		            }
  	        return connection;
  	    }
  	    
  /** create an SQL warning instance
  @return instance of SQLWarning, or null if the code is not known
  @param SqlCode SQL status code
  */
  public static SQLWarning createSqlWarning(int SqlCode)
  {
    // Message, SQL state and vendor code all come from the same table position; an unknown code
    // gives null, as in createSqlException.
    int index = getIndexForSqlErrorCode(SqlCode);
    return index > 0 ? new SQLWarning(UlDefn.getAsaMsg(index), AsaError._states[index], SqlCode) : null;
  }

  /** create SQL Exception object using the specified SQL error code.
  @return new SQLException object for that error, or null if the code is not known.
  @param SqlCode code to map the message from.
  */
  public static SQLException createSqlException(int SqlCode)
  {
  	        SQLException sqlException;
  	        int index = getIndexForSqlErrorCode(SqlCode);
  	            
  	        // Only an index above 0 yields an exception. Otherwise null is returned.
  	        if (index > 0) {
  	            sqlException = new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], SqlCode);
  	        } else
  	            sqlException = null;
  	
  	        return sqlException;
  	    }

  /** throw error if SQLError occurred
  @param stmt - instance of statement
  */
  static void throwIfSqlError(UlStatement stmt)
  throws SQLException
  {
  	        int SqlCode = stmt.getErrorCode();
  	        
  			     SQLException sqlException;
  	            
  	        // Only negative codes are errors. Zero and positive codes return without throwing.
  	        if (SqlCode < 0) {
  		            
  		            int index = getIndexForSqlErrorCode(SqlCode);
  		            
  		            // A negative code with no table position above 0 also returns without
  		            // throwing.
  		            if (index > 0)
  		                sqlException = new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], SqlCode);
  		            else
  		                sqlException = null;
  		
  		            if (sqlException != null)
  	                   throw sqlException;
  	        }
  	        
  	        return;
  	    }

  /** throw SQLException using the specified SQL error code.
  @param SqlCode code to map the message from.
  */
  public static void throwSqlException(int SqlCode)
  throws SQLException
  {
  	       int index = getIndexForSqlErrorCode(SqlCode);
  	            
  		SQLException sqlException;
  			
  	       // When the code has no table position above 0, nothing is thrown and the call returns
  	       // normally. Callers cannot rely on it always throwing.
  	       if (index > 0)
  	            sqlException = new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], SqlCode);
  	       else
  	           sqlException = null;
  	
  	       if (sqlException != null)
  	          throw sqlException;
  	        
  	       return;
  	    }

  /** throw SQLException for unsupported feature
  */
  public static void throwUnsupported()
  throws SQLException
  {
    SQLException sqlException = unsupported();
    if (sqlException != null)
      throw sqlException;
  }
 
  /** create SQLException for unsupported feature
  */
  public static SQLException unsupported()
 {
	// Every unsupported feature is reported with this one code, -749.
	int SqlCode = -749;
  			int index = getIndexForSqlErrorCode(SqlCode);
  			SQLException sqlException;
  			
  	   if (index > 0)
  	        sqlException = new SQLException(UlDefn.getAsaMsg(index), AsaError._states[index], SqlCode);
  	    else
  	     sqlException = null;
  	
  	    return  sqlException;
 }  
  
  
  /**
   * connect consults UlUser.isEnable on each call, so this affects only connections opened
   * afterwards.
   */
  public static void enableUserAuthentication() {
  	        UlUser.enable();
 }
  	    
  public static void disableUserAuthentication() {
  	        UlUser.disable();
  }
};
