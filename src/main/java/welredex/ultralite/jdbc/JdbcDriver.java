package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.Support;
import welredex.ultralite.runtime.UlDatabase;
import welredex.ultralite.runtime.UlUser;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/** Ultralite JDBC driver.
*/
public class JdbcDriver implements java.sql.Driver {

  /** first connection opened through this driver
  */
  private Connection _default_connection = null;
  
  static {
  	        // Registration runs once when the class loads. A failure is only printed, so the class
  	        // still loads but stays unregistered with DriverManager.
  	        try {
  		            DriverManager.registerDriver(new JdbcDriver());
  	        } catch(Exception e) {
  		            System.out.println("Failed to register UltraLite JDBC driver with DriverManager: " + e.getMessage());
  	        }
  	        // The fields declared further down have no initializers, so reaching their
  	        // declarations does not overwrite these assignments.
  	        _url_prefix = "jdbc:ultralite:";
  	        _none = "none";
  	        _file = "file";
  	        _old_file = "cfile";
  	        _uid = "UID=";
  	        _pwd = "PWD=";
  }
  
  //old_url: url with or without options
  //strip the options following the first ';'
  static String getOldUrl(String old_url) {
  	    	// Example: "jdbc:ultralite:mydb;UID=dba" gives "jdbc:ultralite:mydb". A URL without
  	    	// ';' comes back unchanged.
  	    	int options_head = old_url.indexOf(";", 0);
  	    	if (options_head != -1) {
  		        return old_url.substring(0, options_head);
  	    	}
  	    	return old_url;
  }
  
  //old_url: url with or without options
  //return the options following the first ';', or null if there are none
  static String getOptions(String old_url) {
  	    	// The same example gives "UID=dba". Only the first ';' splits, so any later ';' stays
  	    	// inside the returned options.
  	    	int options_head = old_url.indexOf(";", 0);
  	    	if (options_head != -1) {
  		        return old_url.substring(options_head + 1);
  	    	}
  	    	return null;
  }
  
  static private String _url_prefix;
  static private String _none;
  static private String _file;
  static private String _old_file;
   		
  static private String _uid;
  static private String _pwd;
  	    
  public JdbcDriver() { }
  
  /** Is the driver alive?
    @return true if the driver is alive, false otherwise
  */
  public static boolean isAlive()
  {
  	            return true;
  }

  /** accept specified url? 
    @return true for match, false otherwise
    @param url - string of url
  */
  public boolean acceptsURL(String url) throws SQLException
  {
	    	    	// Splits on ':' into at most 10 parts, ignoring blanks around each part. A
	    	    	// blank inside a part ends that part, and the scan stops unless a ':' follows.
	    	    	final int maxNumParts = 10;
	    	    	String[] parts = new String[maxNumParts];
	    	    	int len = url.length();
	    	    	int partCount = 0;
	    	    	int pos = 0;
	    	    	while (partCount < maxNumParts) {
	    	                while (pos < len && Character.isSpaceChar(url.charAt(pos)))
	    	                    ++pos;
	    	                int startPos = pos;
	    	                if (startPos >= len)
	    	                    break;
	    	                while (pos < len && url.charAt(pos) != ':' && !Character.isSpaceChar(url.charAt(pos)))
	    	                    ++pos;
	    	                int endPos = pos;
	    	                parts[partCount++] = url.substring(startPos, endPos);
	    	                if (partCount >= maxNumParts)
	    	                    break;
	    			            while (pos < len && Character.isSpaceChar(url.charAt(pos)))
				                 ++pos;
	    			            if (pos >= len || url.charAt(pos) != ':')
				                 break;
	    			        ++pos;
	    	    	}
	    	    	// The match is case-sensitive and needs a third part. Options after ';' are
	    	    	// not stripped, so "jdbc:ultralite:db;UID=a" is accepted but "jdbc:ultralite:"
	    	    	// is not.
	    	    	return partCount >= 3 && (parts[0].equals("jdbc") && parts[1].equals("ultralite"));
  }

  /** connect to the specified database
    @return instance of new connection
    @param url - string of database url
  */
  public Connection connect(String url) throws SQLException
  {
    return connect(url, null, null, null);
  }

  /** connect to the specified database
  @return instance of connection
  @param url - string of database url
  @param properties - connection properties
  */
  public Connection connect(String url, Properties properties) throws SQLException
  {

    return connect(url, null, null, properties);
  }

  /** connect to the specified database
  @return instance of connection
  @param url - string of database url
  @param user - string of user name
  @param password - string of password
  */
  public Connection connect(String url, String user, String password) throws SQLException
  {

    return connect(url, user, password, null);
  }

 /** connect to the specified database
    @return instance of new connection
    @param database - instance of database
  */
  public Connection connect(UlDatabase database) throws SQLException
  {
    return connect(database, null, null, null);
  }

  /** connect to the specified database
    @return instance of connection
    @param database - instance of database
    @param properties - connection properties
  */
  public Connection connect(UlDatabase database, Properties properties) throws SQLException
  {
    return connect(database, null, null, properties);
  }

 /** connect to the specified database as the given user
    @return instance of new connection
    @param database - instance of database
    @param user - string of user name
    @param password - string of password
  */
  public Connection connect(UlDatabase database, String user, String password) 
    throws SQLException
  {
    return connect(database, user, password, null);
  }

  /** Opens or creates the runtime instance for the given database and
	      connects to it. When user authentication is enabled, the given
	      user and password are verified.
  */
  public Connection connect(UlDatabase database, String user, String password, Properties properties) throws SQLException
  {
    
  	    	char[] userChars = null;
  	    	char[] passChars = null;
  	    	String userDatabase = null, mem_model = null, udb_file = null;
  	    	Connection connection = null;
  	    	    
  	    	// Without a "database" property the name is the simple class name: an instance of
  	    	// a.b.MyDb gives "MyDb".
  	    	userDatabase = database.getClass().getName();
  	    	mem_model = _file;
  	    	
  	    	int i = userDatabase.lastIndexOf('.');
  	    	if (i >= 0) {
  		        userDatabase = userDatabase.substring(i+1);
  	    	}
  	    	if (properties != null)  {
  	    
  		          userDatabase = properties.getProperty("database", userDatabase);
  		          mem_model = properties.getProperty("persist",mem_model);
  		          udb_file = properties.getProperty("persistfile");
  		          // These two replace the user and password arguments even when the properties
  		          // lack them. Once properties are passed, credentials come only from the
  		          // properties.
  		          user = properties.getProperty("user");
  		          password = properties.getProperty("password");
  	    	}
  	
  	    	// check memory mode
  	    	String persist_model = _file;
  	    	// Only "file", "cfile" and "none" are recognized. Any other value leaves the model at
  	    	// "file".
  	    	if (mem_model!=null ) {
  		            if (mem_model.equals(_file)) {
  			                persist_model= _file;
  		            } else if (mem_model .equals(_old_file)) {
  			                 persist_model = _old_file;
  		            } else if (mem_model .equals(_none)) {
  			                 persist_model = _none;
  		            }
  	    	}
  	
  	    	// if persist_model is still null, then there is an error
  	    	if (persist_model == null) {
  		            throw new SQLException("invalid Ultralite memory model");
  	    	}
  	        
  	    	// For the two file models the file defaults to the database name plus ".udb", e.g.
  	    	// "MyDb.udb". For "none" udb_file stays as given, possibly null.
  	    	if (persist_model.equals(_file) || persist_model.equals(_old_file)) {
  		        udb_file = (udb_file!=null?udb_file:(userDatabase + ".udb"));
  	    	 }
  	      	      	    	
  	    	// call to the low level to create or open the runtime instance
  		    	database = Support.getDatabaseForProject(database, persist_model, udb_file);
  	    	if (database != null)
  	    	{
  		            // Connection number 15 is refused with SQL code -102 and no connection is
  		            // built.
  		            byte connectionNumber = database.connectionNumberGet();
  		            if (15  == connectionNumber) {
  		                JdbcSupport.throwSqlException(-102);
  		            } else {
  								       connection  = new JdbcConnection((JdbcDatabase)database, connectionNumber);
  					} 
  	  
  		            // authentication
  		            if (UlUser.isEnable()) {
  				                        // This statement serves only the credential check and is
  				                        // closed on both outcomes below.
  				                        UlStatement stmt  = ((JdbcConnection)connection).dummyStmtAlloc();
  					                // With authentication on, a missing user or password is
  					                // reported as -103 before any check is made.
  					                if (user == null || password == null) {
  								            connection.close();
  								            JdbcSupport.throwSqlException(-103);
  					                }
  	  		                     
  	  				                if (user!=null)	{
  							                   int userLen = user.length();
  							                   // UlUser.check takes the credentials as char arrays
  							                   // copied from the strings.
  							                   userChars = new char[userLen];
  							                   user.getChars(0, userLen, userChars, 0);
  				                        }
  	  					            
  	  							if(password!=null)
  							    {
  				                    int passLen = password.length();
  					                   passChars = new char[passLen];
  						                   password.getChars(0, passLen, passChars, 0);
  							    }
  	  				                
  	  				                if (!UlUser.check(stmt,userChars,passChars))
  					                {
  						                        try {
  						                            stmt.close();
  						                        } catch (Exception e) {}
  						                        // On a failed check the connection is closed before
  						                        // -103 is raised, so the caller never receives it.
  						                        connection.close();
  					                          JdbcSupport.throwSqlException(-103);
  					                 } else {
  						                        try {
  						                            stmt.close();
  						                        } catch (Exception e) {}
  					                 }
  		         }
  		        
  			         // Only the first non-null connection made through this driver instance is
  			         // kept. Later ones leave it unchanged.
  			         if (connection != null && _default_connection == null) {
  					      _default_connection = connection;
  				 }
  	     }
  		       
  		       // Null when getDatabaseForProject returns null.
  		       return connection;
  	    }

  /** connect to the specified database; user and password may also be
      given as UID= and PWD= options after a ';' in the url
  @return instance of connection
  @param old_url - string of database url with optional options
  @param user - string of user name
  @param password - string of password
  @param properties - connection properties
  */
  public Connection connect(String old_url, String user, String password, Properties properties) throws SQLException
  {
    
	    	char[] userChars = null;
	    	char[] passChars = null;
	    	Connection connection = null;
	    	    
	        // parts[2..4] hold database, persist model and file. The URL split below fills parts
	        // from index 0 and overwrites these, so URL segments win over properties.
	        final int maxNumParts = 10;
	    	String[] parts = new String[maxNumParts];
	    	// Without properties the model defaults to "none". With properties but no "persist"
	    	// entry it defaults to "file".
	    	if (properties != null)  {	
			          parts[2] = properties.getProperty("database");
			          parts[3] = properties.getProperty("persist", _file);
			          parts[4] = properties.getProperty("persistfile");
			          // As in the UlDatabase overload, these replace the user and password
			          // arguments, even with null.
			          user = properties.getProperty("user");
			          password = properties.getProperty("password");
	    	}
	    	else
			    parts[3] = _none;
	    	    
	    	// This is the same split as getOptions and getOldUrl: options follow the first ';',
	    	// and the URL keeps only what precedes it.
	    	String options = null;
	    	int options_head = old_url.indexOf(";", 0);
	    	if (options_head != -1) {
	    	        options = old_url.substring(options_head + 1);
	    	}
		    	old_url = options_head!=-1?old_url.substring(0, options_head):old_url;
	        	  
			// UID= is read only when no user was given. Example: options "UID=dba;PWD=sql" give
			// user "dba", since the value runs to the next ';' or the end. The search is
			// case-sensitive and takes the first occurrence.
			if (options!=null && user == null)
	    	{
	       
				int head = options.indexOf(_uid, 0);
				if (head != -1) {
							String subOpStr = options.substring(head + _uid.length());
	      
		        	int tail = subOpStr.indexOf(";", 0);
		        
		               if (tail == -1) {
		         	              user = subOpStr;
		         	  } else {
		         	              user = subOpStr.substring(0, tail);
		         	  }
		     	}
	    	}
	    	// PWD= follows the same rule as UID=, giving "sql" for the example above.
	    	if (options!=null && password == null)
	    	{
				int head = options.indexOf(_pwd, 0);
		        
		        if (head != -1) {
	   	         	       
		         	    String subOpStr = options.substring(head + _pwd.length());
				 	int tail = subOpStr.indexOf(";", 0);
	      
				    if (tail == -1) {
		         		 	  password = subOpStr;
			            } else {
		         		 	  password = subOpStr.substring(0, tail);
	      		    }
	   		 }
	    	}

	    	// split the url on ':' into parts, starting at parts[0]
	    	int len = old_url.length();
	    	int partCount = 0;
	    	int pos = 0;
	    	// Same split as acceptsURL, written into the shared parts array.
	    	while (partCount < maxNumParts) {
	                while (pos < len && Character.isSpaceChar(old_url.charAt(pos)))
	                    ++pos;
	                int startPos = pos;
	                if (startPos >= len)
	                    break;
	                while (pos < len && old_url.charAt(pos) != ':' && !Character.isSpaceChar(old_url.charAt(pos)))
	                    ++pos;
	                int endPos = pos;
	                parts[partCount++] = old_url.substring(startPos, endPos);
	                if (partCount >= maxNumParts)
	                    break;
			            while (pos < len && Character.isSpaceChar(old_url.charAt(pos)))
			                 ++pos;
			            if (pos >= len || old_url.charAt(pos) != ':')
			                 break;
			        ++pos;
	    	}
	    
	    	// Two URL parts suffice when the "database" property supplied parts[2], e.g.
	    	// "jdbc:ultralite" with database=mydb. Any other URL gets null, as JDBC expects for a
	    	// URL the driver does not handle.
	    	if (partCount >= 2 && parts[2] != null && (parts[0].equals("jdbc") && parts[1].equals("ultralite")) )
			{
				    	// check memory mode
				    	String mem_model = parts[3];
				    	// As in the other overload, an unrecognized model leaves "file".
				    	String persist_model = _file;
				    	if (mem_model!=null ) {
				    		
				            if (mem_model.equals(_file)) {
					                persist_model= _file;
				            } else if (mem_model .equals(_old_file)) {
					                 persist_model = _old_file;
				            } else if (mem_model .equals(_none)) {
					                 persist_model = _none;
				            }
				    	}
				
				    	// if persist_model is still null, then there is an error
				    	if (persist_model == null) {
				            throw new SQLException("invalid Ultralite memory model");
				    	}
				        
						 String udb_file = null;
				
				    	if (persist_model.equals(_file) || persist_model.equals(_none) || persist_model.equals(_old_file)) {
				
				    		// The split above breaks a drive-letter path at ':', so parts 4 and 5
				    		// are joined again: "C" and "\data\my.udb" give "C:\data\my.udb". A
				    		// further ':' in the path lands beyond part 5 and is not used.
				    		udb_file = parts[5] != null?(parts[4]+":"+parts[5]):parts[4];
				    		    	        
				    		if (persist_model.equals(_file) || persist_model.equals(_old_file)) {
				        			// Without a file part, the file models default to the database
				        			// name plus ".udb", e.g. "mydb.udb".
				        			udb_file = udb_file!=null?udb_file:parts[2] + ".udb";
				    	     }
				    	
				    	}  
				    		    	    
				        // call to the low level to create or open the runtime instance
				         
				    	// Unlike the UlDatabase overload, the runtime is looked up by the database
				    	// name string.
				    	UlDatabase runtime = Support.getDatabaseForProject(parts[2], persist_model, udb_file);
			
				        if (runtime != null) {
				        	
				            byte connectionNumber = runtime.connectionNumberGet();
				            // Same limit as the other overload: connection number 15 raises -102.
				            if (15 == connectionNumber) 
							{
				                JdbcSupport.throwSqlException(-102);
		
				            } 
							else 
							{
								connection  = new JdbcConnection((JdbcDatabase)runtime, connectionNumber);
		
							}
					            
					    // authentication
				            	    if (UlUser.isEnable()) {
				                	    UlStatement stmt  = ((JdbcConnection)connection).dummyStmtAlloc();
				        
				  	                // With authentication on, both user and password must be
				  	                // present, whether from arguments, properties or UID=/PWD=
				  	                // options.
				  	                if (user == null || password == null) {
											 connection.close();
											 JdbcSupport.throwSqlException(-103);
				  	                }
											
				  	                if (user!=null)	{
											   int userLen = user.length();
											   userChars = new char[userLen];
											   user.getChars(0, userLen, userChars, 0);
				  	                }
											
  									if(password!=null)	{
	                        				int passLen = password.length();
	                       			        passChars = new char[passLen];
												   password.getChars(0, passLen, passChars, 0);
								            } 
								  	                
				                	// On a failed check the statement and connection are closed
				                	// before -103 is raised.
				                	if (!UlUser.check(stmt,userChars,passChars))
									{	
						        	        try {
						        	            stmt.close();
						        	        } catch (Exception e) {}
						        	        connection.close();
				    			        	
				    			                    JdbcSupport.throwSqlException(-103);
									 } else {
							        	        try {
							        	            stmt.close();
							        	        } catch (Exception e) {}
									 }
				            	    }
						         // Only the first non-null connection made through this driver
						         // instance is kept.
						         if (connection != null && _default_connection == null) {
										      _default_connection = connection;
								 }
				        	}
			}  
		       
		       return connection;
  }
  
  /** get major version
    @return major version number
  */
  public int getMajorVersion()
  {
    // Together with getMinorVersion this reports version 9.0 to JDBC callers.
    return 9;
  }

  /** get minor version 
    @return minor version number
  */
  public int getMinorVersion()
  {
    return 0;
  }

  /** no driver properties are reported
    @return - empty array of driver properties
    @param url - string of url
    @param info - connection properties
  */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  /** this driver is not JDBC compliant
    @return - boolean
  */
  public boolean jdbcCompliant()
  {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException( "Not supported." ); }
};
