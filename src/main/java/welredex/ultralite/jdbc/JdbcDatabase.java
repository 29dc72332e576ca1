/*
 * Adapts the runtime UlDatabase to JDBC by turning runtime error codes into SQLExceptions, looked
 * up in AsaError's parallel code and state tables with the message from UlDefn.getAsaMsg. Close,
 * initialize, grant and revoke each build a temporary JdbcConnection from connectionNumberGet and
 * borrow a dummy statement from it, on which the runtime reports its result instead of throwing.
 * The statement lookups map SQL text to a 1-based position in getPrepStmts. allocCompiledStmt then
 * turns that number into a statement object, either by loading a class named in getStmtClassNames
 * or through allocPrepStmt. Connections are made through DriverManager, which the static block
 * prepares so that a JdbcDriver is available.
 */
package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.AsaError;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlDatabase;
import welredex.ultralite.runtime.UlDefn;
import welredex.ultralite.runtime.UlSqlStmt;
import welredex.ultralite.runtime.UlUser;

import java.io.File;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public abstract class JdbcDatabase extends UlDatabase
{
    // Register the UltraLite driver if none is loaded yet.
    static {
        // getDriver throws SQLException when no registered driver accepts the URL, and only then
        // is a JdbcDriver built; any other exception is ignored, so loading this class does not
        // fail here.
        try { DriverManager.getDriver("jdbc:ultralite:foo"); }
        catch (SQLException ex) { new JdbcDriver(); }
        catch (Exception ex) {}
    }
    
    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------

    public JdbcDatabase(String fullConnectString)
        throws SQLException
    {
        // The superclass opens the database; a _state of -1 is handled as a failure whose runtime
        // code sits in _state_error, and any other state returns at once.
        super(fullConnectString);
        
        if (_state != -1) return;

        int ulCode = _state_error;
        int index; SQLException ex = null;
        // Linear search of the code table; when no entry matches, the loop ends with index equal
        // to the table length, which the next line turns into -1.
        for(index = 0; index < AsaError._codes.length; index++) 
            if (ulCode == AsaError._codes[index]) break;
        index = (index < AsaError._codes.length ? index : -1);
        // An exception is built only for a match at a position above 0, e.g. a code stored at
        // _codes[3] gives message getAsaMsg(3), SQL state _states[3] and vendor code ulCode; an
        // unmatched code throws nothing and the constructor returns normally.
        ex = (index > 0 ? new SQLException(
            UlDefn.getAsaMsg(index), AsaError._states[index], 
            ulCode) : null);

        if (ex != null) throw ex;
    }

    public JdbcDatabase(String fileName, int tableCount, int bufferSize, 
        String user, String password)
        throws SQLException
    {
        super(fileName, tableCount, bufferSize, user, password);
        
        // Same failure check and code-to-exception lookup as the connect-string constructor.
        if (_state != -1) return;

        int ulCode = _state_error;
        int index; SQLException ex = null;
        for(index = 0; index < AsaError._codes.length; index++) 
            if (ulCode == AsaError._codes[index]) break;
        index = (index < AsaError._codes.length ? index : -1);
        ex = (index > 0 ? new SQLException(
            UlDefn.getAsaMsg(index), AsaError._states[index], 
            ulCode) : null);

        if (ex != null) throw ex;
    }

    public JdbcDatabase(
        String fileName, int tableCount, int bufferSize, Properties props)
        throws SQLException
    {
        super(fileName, tableCount, bufferSize, props);
        
        // Same failure check and lookup as the other constructors, here after opening with a
        // Properties object instead of separate credentials.
        if (_state != -1) return;

        int ulCode = _state_error;
        int index; SQLException ex = null;
        for(index = 0; index < AsaError._codes.length; index++) 
            if (ulCode == AsaError._codes[index]) break;
        index = (index < AsaError._codes.length ? index : -1);
        ex = (index > 0 ? new SQLException(
            UlDefn.getAsaMsg(index), AsaError._states[index], 
            ulCode) : null);

        if (ex != null) throw ex;
    }
    
    // -----------------------------------------------------------------
    // Class Defn and Class Management Methods
    // -----------------------------------------------------------------
    
    public abstract int instantiateTables();

    // -----------------------------------------------------------------
    // Working with the Database Objects
    // -----------------------------------------------------------------

    public UlPreparedStatement allocPrepStmt(int stmtNbr, UlConnection conn)
    {
        // Used by allocCompiledStmt when getStmtClassNames gives no table; returning null means no
        // statement is allocated unless a subclass overrides this.
        return null;
    }

    public UlPreparedStatement allocPreparedStatement(String className) 
        throws ClassNotFoundException, LinkageError, IllegalAccessException,
               InstantiationException, SecurityException
    {
        // Loads the named class and calls its no-argument constructor; a class that is not a
        // UlPreparedStatement fails the cast with ClassCastException, and loading or construction
        // errors propagate to the caller.
        return (UlPreparedStatement) Class.forName(className).newInstance();
    }
    
    /**
     * Statement numbers are 1-based positions shared with getPrepStmts; 0 or below returns null.
     * With a class-name table, number n uses entry n-1, e.g. number 2 loads the second class name.
     */
    public UlStatement allocCompiledStmt(int stmtNumber, UlConnection conn)
    {
        UlSqlStmt stmt = null;
        
        if (stmtNumber > 0)
        {
            String[] stmtClasses = getStmtClassNames();
            
            if (stmtClasses != null)
            {
                String className = stmtClasses[stmtNumber - 1];
                
                try
                {
                    stmt = allocPreparedStatement(className);
                    // Ties the new statement to the caller's connection; any failure while
                    // loading, building or attaching is swallowed, and whatever stmt holds at that
                    // point is returned.
                    stmt.setConnection(conn);
                }
                catch(Exception ex) {}
            }
            else
                stmt = allocPrepStmt(stmtNumber, conn);
        }
        
        // The cast requires each allocated statement to be a UlStatement.
        return (UlStatement)stmt;
    }
    
    // -----------------------------------------------------------------
    // Database Only Functionality
    // -----------------------------------------------------------------

    public void close() throws SQLException
    {
        boolean errorflag = false;
        UlStatement ulStmt = null;
        JdbcConnection conn = null;
        
        {
            // A connection number of 15 is refused with code -102; any other number is wrapped in
            // a JdbcConnection used only to allocate the dummy statement.
            byte connId = connectionNumberGet();
            if (15 == connId)
            {
                int ulCode = -102;
                int index; SQLException ex = null;
                for(index = 0; index < AsaError._codes.length; index++) 
                    if (ulCode == AsaError._codes[index]) break;
                index = (index < AsaError._codes.length ? index : -1);
                ex = (index > 0 ? new SQLException(
                    UlDefn.getAsaMsg(index), AsaError._states[index], 
                    ulCode) : null);

                if (ex != null) throw ex;
            }
            else
                conn = new JdbcConnection(this, connId);
        }
        
        ulStmt = conn.dummyStmtAlloc();
        
        // The superclass close reports its outcome on ulStmt rather than by exception, so the
        // error flag is read before the statement is released.
        close(ulStmt, this);
        errorflag = ulStmt.isSqlError();
        
        try
        {
            // Statement close failures are ignored so they cannot replace the outcome of the
            // database close.
            ulStmt.close();
            ulStmt = null;
        }
        catch(Exception ex) {}
        
        if (errorflag)
        {
            // Any error from the close is reported as code -301, not as the statement's own error
            // code.
            int ulCode = -301;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
    }

    public void drop() throws SQLException
    {
        int result;
        
        // A bare UlStatement collects the error code from the superclass drop; only negative codes
        // count as failures and are looked up like the constructor codes.
        UlStatement stmt = new UlStatement();
        drop(stmt, this);
        
        if ((result = stmt.getErrorCode()) < 0)
        {
            int ulCode = result;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
    }

    // -----------------------------------------------------------------
    // Database and Statement Functionality
    // -----------------------------------------------------------------

    public static void drop(String connectString) throws SQLException
    {
        int result;
        
        UlStatement ulStmt = new UlStatement();

        // The connect string is used directly as a file path; no other part of it is parsed.
        File file = new File(connectString);

        try {
            // A missing file gives code -83; a delete that returns false, or any exception while
            // checking or deleting, gives -651.
            if (file.exists()) {
                if (!file.delete()) {
                    ulStmt.setErrorWithoutConnection(-651);
                }
            } else {
                ulStmt.setErrorWithoutConnection(-83);
            }
        } catch (Exception ex) {
            ulStmt.setErrorWithoutConnection(-651);
        }
        
        // Negative codes become SQLExceptions through the same table lookup as elsewhere.
        if ((result = ulStmt.getErrorCode()) < 0)
        {
            int ulCode = result;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
    }

    // -----------------------------------------------------------------
    // Initialization
    // -----------------------------------------------------------------
    
    public UlStatement createStatement(UlConnection conn)
    {
        return new UlStatement(conn);
    }
    
    /**
     * The default null table makes allocCompiledStmt fall back to allocPrepStmt; a subclass can
     * return class names where entry i serves statement number i+1.
     */
    public String[] getStmtClassNames()
    {
        return null;
    }
    
    public JdbcConnection connect() throws SQLException
    {
        // The shorter connect overloads pass null for any argument not given and all end in the
        // three-argument connect.
        return connect(null);
    }
    
    public JdbcConnection connect(Properties props) throws SQLException
    {
        return connect(null, null, props);
    }
    
    public JdbcConnection connect(String userId, String password)
        throws SQLException
    {
        return connect(userId, password, null);
    }
    
    // Create a connection associated with this database.
    public JdbcConnection connect(String userId, String password, Properties
        props) throws SQLException
    {
        // The URL only selects a driver from DriverManager; the connection is then made by
        // JdbcDriver.connect against this database object, with credentials and props possibly
        // null.
        String connString = "jdbc:ultralite:dummy";
        Driver driver = DriverManager.getDriver(connString);
        
        // Only a JdbcDriver can connect to a database object; any other driver for the URL ends in
        // SQL state 08001.
        if (driver instanceof JdbcDriver)
            return (JdbcConnection)((JdbcDriver)driver).connect
                (this, userId, password, props);
        else
            throw new SQLException("No suitable driver", "08001");
    }
    
    public UlConnection getConnection()
        throws SQLException
    {
        UlConnection result = null;
        {
            // Builds a new JdbcConnection around the current connection number on each call;
            // number 15 is refused with -102 and nothing is created.
            byte connId = connectionNumberGet();
            if (15 == connId)
            {
                int ulCode = -102;
                int index; SQLException ex = null;
                for(index = 0; index < AsaError._codes.length; index++) 
                    if (ulCode == AsaError._codes[index]) break;
                index = (index < AsaError._codes.length ? index : -1);
                ex = (index > 0 ? new SQLException(
                    UlDefn.getAsaMsg(index), AsaError._states[index], 
                    ulCode) : null);

                if (ex != null) throw ex;
            }
            else
                result = new JdbcConnection(this, connId);
        }

        return result;
    }

    public UlSqlStmt getQuery(String querySql, UlConnection owner)
    {
        // With no statement list, allocCompiledStmt(0) returns null.
        String pList[] = getPrepStmts();

        if (pList == null)
        {
            return allocCompiledStmt(0, owner);
        }

        /*
         * This loop checks the string memory reference to see if the
         * strings were derived from the pList array. If this fails,
         * we fall to straight string matching.
         */

        int i, size = pList.length, stmtNbr = 0;

        // Reference equality is tried first, then equals; the first match gives a 1-based number,
        // e.g. pList {"A","B"} with text equal to "B" gives 2, which loads class-name entry 1.
        for (i = 0; i < size; i++)
        {
            if (querySql == pList[i])
            {
                stmtNbr = i + 1;
                break;
            }
        }

        // Text found by neither loop keeps number 0, which allocCompiledStmt turns into null.
        if (stmtNbr == 0)
        {
            for (i = 0; i < size; i++)
            {
                if (querySql.equals(pList[i]))
                {
                    stmtNbr = i + 1;
                    break;
                }
            }
        }

        return allocCompiledStmt(stmtNbr, owner);
    }

    public UlSqlStmt getUpdate(String updateSql, UlConnection owner)
    {
        // Same two-pass lookup as getQuery, returning null when there is no list or no match.
        String pList[] = getPrepStmts();

        if (pList == null)
        {
            return allocCompiledStmt(0, owner);
        }

        /*
         * This loop checks the string memory reference to see if the
         * strings were derived from the pList array. If this fails,
         * we fall to straight string matching.
         */

        int i, size = pList.length, stmtNbr = 0;

        for (i = 0; i < size; i++)
        {
            if (updateSql == pList[i])
            {
                stmtNbr = i + 1;
                break;
            }
        }

        if (stmtNbr == 0)
        {
            for (i = 0; i < size; i++)
            {
                if (updateSql.equals(pList[i]))
                {
                    stmtNbr = i + 1;
                    break;
                }
            }
        }

        return allocCompiledStmt(stmtNbr, owner);
    }

    public UlSqlStmt getPrepStmt(String statementSql, UlConnection owner)
    {
        // Same two-pass lookup as getQuery and getUpdate; all three share one numbering taken from
        // getPrepStmts.
        String pList[] = getPrepStmts();

        if (pList == null)
        {
            return allocCompiledStmt(0, owner);
        }

        /*
         * This loop checks the string memory reference to see if the
         * strings were derived from the pList array. If this fails,
         * we fall to straight string matching.
         */

        int i, size = pList.length, stmtNbr = 0;

        for (i = 0; i < size; i++)
        {
            if (statementSql == pList[i])
            {
                stmtNbr = i + 1;
                break;
            }
        }

        if (stmtNbr == 0)
        {
            for (i = 0; i < size; i++)
            {
                if (statementSql.equals(pList[i]))
                {
                    stmtNbr = i + 1;
                    break;
                }
            }
        }

        return allocCompiledStmt(stmtNbr, owner);
    }

    /**
     * Position i in this list is statement number i+1 in every lookup and in allocCompiledStmt.
     */
    public abstract String[] getPrepStmts();
    
    public void initialize(int flags)
    {
        // Every SQLException, including the refused connection number, is caught below, so
        // initialize returns normally even when no initialization took place.
        try
        {
            {
                // Connection number 15 raises -102, which the outer catch absorbs, skipping the
                // initialization entirely.
                byte connId = connectionNumberGet();
                JdbcConnection conn = null;
                if (15 == connId)
                {
                    int ulCode = -102;
                    int index; SQLException ex = null;
                    for(index = 0; index < AsaError._codes.length; index++) 
                        if (ulCode == AsaError._codes[index]) break;
                    index = (index < AsaError._codes.length ? index : -1);
                    ex = (index > 0 ? new SQLException(
                        UlDefn.getAsaMsg(index), AsaError._states[index], 
                        ulCode) : null);

                    if (ex != null) throw ex;
                }
                else
                    conn = new JdbcConnection(this, connId);
                
                UlStatement ulStmt = conn.dummyStmtAlloc();
                
                // The finally block releases the dummy statement and closes the temporary
                // connection even when the superclass initialization throws.
                try { super.initialize(flags, ulStmt); }
                finally
                { 
                    try { ulStmt.close(); ulStmt = null; }
                    catch(Exception ex) {}
                    
                    conn.close();
                    conn = null;
                }
            }
        }
        catch(SQLException ex) {}
    }
    
    // -----------------------------------------------------------------
    // Security
    // -----------------------------------------------------------------

    public void grant(String userId, String password) throws SQLException
    {
        // A null _connections is rejected with code -108 before any copying or connection work.
        if (null == _connections) 
        {
            int ulCode = -108;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
        
        char[] tempUserId = null;
        char[] tempPassword = null;
        UlStatement ulStmt = null;
        JdbcConnection conn = null;
        
        // User id and password are copied into char arrays, the form UlUser.grantConnectTo takes;
        // a null string stays a null array.
        if (userId != null)
        {
                int length = userId.length();
                char[] chars = new char[length];
                userId.getChars(0, length, chars, 0);
                tempUserId = chars;
         }
         
        if (password != null)
        {
            int length = password.length();
            char[] chars = new char[length];
            password.getChars(0, length, chars, 0);
            tempPassword = chars;
        }
        
        {
            byte connId = connectionNumberGet();
            if (15 == connId)
            {
                int ulCode = -102;
                int index; SQLException ex = null;
                for(index = 0; index < AsaError._codes.length; index++) 
                    if (ulCode == AsaError._codes[index]) break;
                index = (index < AsaError._codes.length ? index : -1);
                ex = (index > 0 ? new SQLException(
                    UlDefn.getAsaMsg(index), AsaError._states[index], 
                    ulCode) : null);

                if (ex != null) throw ex;
            }
            else
                conn = new JdbcConnection(this, connId);
        }
        
        ulStmt = conn.dummyStmtAlloc();
        // The grant reports its result on ulStmt instead of throwing.
        UlUser.grantConnectTo(ulStmt, tempUserId, tempPassword);
        
        if (ulStmt.isSqlError())
        {
            // The error code is read before the statement is closed, and both statement and
            // connection are released before any exception is thrown.
            int ulCode = ulStmt.getErrorCode();
            
            try { ulStmt.close(); ulStmt = null; }
            catch(Exception ex) {}
            
            conn.close();
            
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
            // Reached only when the code is not in the table, so the call returns without an
            // exception after cleanup.
            return;
        }
        
        // The success path releases the statement and closes the temporary connection in the same
        // order as the error path.
        try { ulStmt.close(); ulStmt = null; }
        catch(Exception ex) {}
        
        conn.close();
    }

    public void revoke(String userId) throws SQLException
    {
        // Same -108 guard as grant when _connections is null.
        if (null == _connections) 
        {
            int ulCode = -108;
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
        }
        
        char[] tempUserId = null;
        UlStatement ulStmt = null;
        JdbcConnection conn = null;
        
        // The user id is copied into a char array for UlUser.revokeConnectFrom; null stays null.
        if (userId != null)
        {
            int length = userId.length();
            char[] chars = new char[length];
            userId.getChars(0, length, chars, 0);
            tempUserId = chars;
         }
        
        {
            byte connId = connectionNumberGet();
            if (15 == connId)
            {
                int ulCode = -102;
                int index; SQLException ex = null;
                for(index = 0; index < AsaError._codes.length; index++) 
                    if (ulCode == AsaError._codes[index]) break;
                index = (index < AsaError._codes.length ? index : -1);
                ex = (index > 0 ? new SQLException(
                    UlDefn.getAsaMsg(index), AsaError._states[index], 
                    ulCode) : null);

                if (ex != null) throw ex;
            }
            else
                conn = new JdbcConnection(this, connId);
        }
        
        ulStmt = conn.dummyStmtAlloc();
        // The revoke reports its result on ulStmt instead of throwing.
        UlUser.revokeConnectFrom(ulStmt, tempUserId);
        
        if (ulStmt.isSqlError())
        {
            // The error code is captured before cleanup, then statement and connection are
            // released before the lookup and throw.
            int ulCode = ulStmt.getErrorCode();
            
            try { ulStmt.close(); ulStmt = null; }
            catch(Exception ex) {}
            
            conn.close();
            
            int index; SQLException ex = null;
            for(index = 0; index < AsaError._codes.length; index++) 
                if (ulCode == AsaError._codes[index]) break;
            index = (index < AsaError._codes.length ? index : -1);
            ex = (index > 0 ? new SQLException(
                UlDefn.getAsaMsg(index), AsaError._states[index], 
                ulCode) : null);

            if (ex != null) throw ex;
            // Reached only when the code is not in the table, ending the call quietly after
            // cleanup.
            return;
        }
        
        try { ulStmt.close(); ulStmt = null; }
        catch(Exception ex) {}
        
        conn.close();
    }
}
