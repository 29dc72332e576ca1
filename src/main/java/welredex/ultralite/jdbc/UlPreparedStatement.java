package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.AsaError;
import welredex.ultralite.runtime.Dfo;
import welredex.ultralite.runtime.DomainConversion;
import welredex.ultralite.runtime.ReaderToUtf8;
import welredex.ultralite.runtime.Support;
import welredex.ultralite.runtime.UlBlob;
import welredex.ultralite.runtime.UlChar;
import welredex.ultralite.runtime.UlConnection;
import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDefn;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlInteger;
import welredex.ultralite.runtime.UlSqlda;
import welredex.ultralite.runtime.UlTime;
import welredex.ultralite.runtime.UlTimestamp;
import welredex.ultralite.runtime.UlValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Prepared statement whose parameters live in the inherited input sqlda and domains. _in_defed
 * records which parameters have been set, and the execute methods refuse to run (-188) while any
 * is unset. Results arrive in _sqlda_out, which executeEnd takes over from the cursor.
 */
public class UlPreparedStatement extends UlStatement implements PreparedStatement {	
	
	public UlSqlda _sqlda_out;
	public UlDomain _domains_out[];
	private boolean _in_defed[];
	public boolean _wasNull;
	
	public UlPreparedStatement(UlConnection conn, UlDomain[] d) {
		this(d);
		this.setConnection(conn);		
	}
	
    public UlPreparedStatement(UlDomain[] d ) {
		super();
		
		// The input sqlda is created before the empty check. With no parameters, _in_defed stays
		// null, and that turns off every unset-parameter check below.
		createInputSqlda(d);
		
		if (d == null || d.length <= 0) {
			return;
		}
		int count = d.length;
				
		_in_defed = new boolean[count];
		if (_in_defed == null) {
			return;
		}
		// initialize	
		for (; --count >= 0; ) {
			_in_defed[count] = false;
		}
	}

    /**
     * Frees the output sqlda through the memory manager and drops all per-statement arrays. A
     * second call finds _sqlda_out null and frees nothing.
     */
    public void completed()
    {
    	// deallocate data fields	
    	if(null != _sqlda_out) {
    		Support._memmgr.freeUlSqlda(_sqlda_out);
    	}
        _sqlda_out = null;
	    _domains_out = null;
    	_in_defed = null;
    }	
    
    public void close() throws SQLException
    {
		// This method is called to deallocate database resources
		// as soon as possible.
		completed();		

       // Own buffers are released first, then the base statement closes.
       super.close();
    }

    /**
     * Never yields a result set. It looks up ASA code 111 and throws its SQLException. If the code
     * is missing or sits at index 0, nothing is thrown and null is returned.
     */
    public ResultSet open() throws SQLException
    {
    	// throw an SQLException if prepared statement
    	SQLException err = null;
    	
    	int msgIdx = -1;
    	for (int i = 0, end = AsaError._codes.length; i < end; i++) {
    		if (111 == AsaError._codes[i]) {
    			msgIdx = i;
    			break;
    		}
    	}
    	if (msgIdx > 0) {
    		err = new SQLException(UlDefn.getAsaMsg(msgIdx), AsaError._states[msgIdx], AsaError._codes[msgIdx]);
    	}
    	if (err != null) throw err;    	
    	return null;
    }
    
	public boolean returnsResultSet()
    {
    	// no result set
        return false;
    }

	/**
	 * The cursor gets the sqlda produced by deepCopy, not the live input sqlda, so setXxx calls
	 * made after opening go to the statement's own sqlda.
	 */
	public UlCursor openBegin(UlDomain[] d, 
										   UlDomain[] columns, 
										   int dfoid, 
										   int exceptdfoid,
										   String[] cols, 
										   String[] order) 
    {
		// cursor creation	
    	_sqlda_out = null;
		_domains_out = null;

		UlSqlda in = null;
		if(_sqlda_in != null) {
			in = _sqlda_in.deepCopy(_domains_in);
		}
        
        return new JdbcCursor(this, in, d, columns, dfoid, exceptdfoid, cols, order);
    }
    
    public UlCursor openBegin(UlDomain[] d, 
										   UlDomain[] columns, 
										   int dfoid, 
										   int exceptdfoid) 
    {
        return openBegin(d, columns, dfoid, exceptdfoid, null, null);
    }

    public void openEnd(UlCursor c)
    {
        // nothing to do
    }
    
    //////////////////////////////////////////////////////////////////

    // parameter access

    // i is 1 based
    void setValue(int i, UlValue v, UlDomain vd) throws SQLException
    {
    	// Sets the designated parameter to the given val value.
		int status = 0;
		// Note: i is one based.
		UlDomain paramDomain = _domains_in[i-1];
		UlValue paramValue = _sqlda_in._value[i-1];
			
		if (vd == paramDomain) {
			status = paramValue.assign(v, paramDomain);
		}
		else {
			status = DomainConversion.convert(this, paramDomain, vd, paramValue, v);
		}
		if (status != 0) {
			throwException(status);
		}
		_in_defed[i-1] = true;
		_sqlda_in._null[i-1] = false;
	}
	
    void getValue(int i, UlValue v, UlDomain vd) throws SQLException
    {
    	// Returns a value.
		// Conversion may take place.
		int status = DomainConversion.convert(this, vd, _domains_out[i-1], v, _sqlda_out._value[i-1]);
        throwException(status);
        // _wasNull is updated only after the conversion succeeds; if it throws, wasNull keeps
        // reporting the previous read.
        _wasNull = _sqlda_out._null[i-1];
    }
    
    public boolean wasNull() throws SQLException
    {
    	// Reports whether the last column read had a value of SQL NULL.
    	// Note that you must first call one of the getXXX methods on a
    	// column to try to read its value and then call the method wasNull
    	// to see if the value read was SQL NULL.
			
		return _wasNull;
    }

	public UlCursor executeBegin(UlDomain[] d, 
											  UlDomain[] columns, 
										 	  int dfoid, 
										 	  int exceptdfoid,
										 	  String[] cols, 
										 	  String[] order) throws SQLException
	{
    	if(null != _sqlda_out) {
    		Support._memmgr.freeUlSqlda(_sqlda_out);
    	}
    	_sqlda_out = null;
		// The output domains are recorded here, and _sqlda_out is cleared until executeEnd
		// supplies the rows.
		_domains_out = d;

		return super.executeBegin(d, columns, dfoid, exceptdfoid, cols, order);
	}

	public void executeEnd(UlCursor c) throws SQLException
    {
    	// The statement takes ownership of the cursor's output sqlda; clearing the cursor's
    	// reference leaves completed, or the next executeBegin, as the place that frees it.
    	_sqlda_out = c._sqlda_out;
    	c._sqlda_out = null;
    	super.executeEnd(c);
    }	

	public UlCursor executeBegin(UlDomain[] d, 
											 UlDomain[] columns, 
											 Dfo dfo, 											
											 String[] cols, 
											 String[] order) 
    {
		if(null != _sqlda_out) {
			Support._memmgr.freeUlSqlda(_sqlda_out);
		}
		_sqlda_out = null;
		_domains_out = d;
	
		return super.executeBegin(d, columns, dfo, cols, order);
	}

	public void executeEnd(UlCursor c, Dfo dfo) throws SQLException
	{
		_sqlda_out = c._sqlda_out;
		c._sqlda_out = null;
		super.executeEnd(c, dfo);
	}

	/**
	 * This overload does not take the cursor's output sqlda, so _sqlda_out stays null from
	 * executeBegin.
	 */
	public void executeEnd(UlCursor c, boolean ie, Dfo dfo) throws SQLException
	{
		super.executeEnd(c, ie, dfo);
	}

	
    public static byte exists(Dfo dfo, UlCursor i_child) {
        return dfo.exists(i_child);
    }

		
	public void clearParameters() throws SQLException
	{
		// Clears the current parameter values immediately.
		
		validate();
		
		if(_in_defed != null) {
			for (int i = _in_defed.length; --i >= 0; ) {
				_in_defed[i] = false;
			}
		}	
	}
	
	public boolean execute() throws SQLException
	{
		// Executes the SQL statement in this PreparedStatement object,
		// which may be any kind of SQL statement.
		validate();
    	if(_in_defed != null)
    	for(int i = _in_defed.length; --i >= 0;) {
    		// Any parameter never set, or reset by clearParameters, aborts with -188 before
    		// execution.
    		if(!_in_defed[i]) throwException(-188);
    	}
    	return executeStandAlone();
	}	
		
	public ResultSet executeQuery() throws SQLException
	{
		// Executes the SQL statement in this PreparedStatement object
		// and returns the ResultSet object generated by the statement.
		validate();
   	 	if(_in_defed != null)
		for(int i = _in_defed.length; --i >= 0;) {
			if(!_in_defed[i]) throwException(-188);
		}
    	return this.open();
	}
    	
	public int executeUpdate() throws SQLException
	{
		// Executes the SQL statement in this PreparedStatement
		// object, which must be an SQL Data Manipulation Language
		// (DML) statement, such as INSERT, UPDATE or DELETE;
		// or an SQL statement that returns nothing,
		// such as a DDL statement.
		validate();
    	if(_in_defed != null)
    	for(int i = _in_defed.length; --i >= 0;) {
    		if(!_in_defed[i]) throwException(-188);
    	}
    	// Reset first so the returned count reflects only this update.
    	_update_count = 0;
    	update();
    	return _update_count;
	}
	
	public void setAsciiStream(int parameterIndex, InputStream stream, int length) 
										throws SQLException
	{
		// Sets the designated parameter to the given input stream,
		// containing the specified number of bytes, which will have
		// ASCII values.
 		validate();
  	    // Index outside the parameter range, or no input sqlda, raises -159. If -159 has no
  	    // message entry, asaException returns null and the method carries on.
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlBlob outBlob;
		byte dToFill = _domains_in[parameterIndex-1].domain();
		
		// Domains 12 and 10 keep a UlBlob in the parameter slot and are streamed into directly.
		// Any other domain gets a temporary domain-8 value of length characters, which is then
		// converted by setValue.
		if (dToFill == 12 || dToFill == 10)
			outBlob = (UlBlob) _sqlda_in._value[parameterIndex-1];
		else
			outBlob = null;
		
		if (outBlob == null) {
			// Fake BLOB: put data into char(max_chars).
			UlDomain tmpDomain = UlDomain.alloc(8, length, 0);
			UlChar tmpd = (UlChar) tmpDomain.create();
			tmpd.setCharsAscii(stream);
			try {
				setValue(parameterIndex, tmpd, tmpDomain);
			} finally {
				tmpDomain.destroy(tmpd);
			}
		} else {
			// Real BLOB: put char value into blob.
			outBlob.setInputStream(stream, length);						
			// The blob path bypasses setValue, so the parameter must be marked set here.
			_in_defed[parameterIndex - 1] = true;
			_sqlda_in._null[parameterIndex - 1] = false;
		}		
	}
	
	public void setBigDecimal(int parameterIndex, BigDecimal val) throws SQLException
	{
		// Sets the designated parameter to a java.math.BigDecimal value.
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		// converts BigDecimal keeping its scale and number of digits.

		String s = val.toString();
		int sigDigits = s.length();
		int precision = val.scale();	
				
		if (s.charAt(0) == '-')
			sigDigits--;
		else if (s.charAt(0) == '+')
			sigDigits--;
		if (s.indexOf('.', 0) > -1)
			sigDigits--;

		UlDomain vd = UlDomain.alloc(3, sigDigits, precision);
		UlValue v = vd.create();
		try {
			if (v.setValue(val)) {
				setValue(parameterIndex, v, vd);
			} else {
				// A value that does not fit the derived domain is reported as -157.
				throwException(-157); // conversion error
			}
		} finally {
			vd.destroy(v);
		}
	}
	
	public void setBinaryStream(int parameterIndex, InputStream stream, int length) 
										 throws SQLException
	{
		// Sets the designated parameter to the given input stream,
		// containing the specified number of bytes.
 		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlBlob outBlob;
		byte dToFill = _domains_in[parameterIndex-1].domain();
		
		if (dToFill == 12 || dToFill == 10)
			outBlob = (UlBlob) _sqlda_in._value[parameterIndex-1];
		else
			outBlob = null;
		
		if (outBlob == null) {
			// Fake BLOB: put data into a temporary value.
			UlDomain dToFake = UlDomain.alloc(11, length, 0);
			UlValue val_p = dToFake.create();
			int status = val_p.setInputStream(stream, length);
			setError(status);
			try {
				if (status >= 0) {
					setValue(parameterIndex, val_p, dToFake);
				} else {
					throwException(-157); // conversion error
				}
			} finally {
				dToFake.destroy(val_p);
			}
			
		} else { 
			// Real BLOB: put value into blob.
			outBlob.setInputStream(stream, length);			
		}
		// Marked set on both paths, including the blob path that skips setValue.
		_in_defed[parameterIndex - 1] = true;
		_sqlda_in._null[parameterIndex - 1] = false;
				
	}
	
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{		
		// Booleans travel as integer 1 or 0 in domain 24.
		setInteger(parameterIndex, x ? 1 : 0, 24);   	   
	}
	
	public void setByte(int parameterIndex, byte val) throws SQLException
	{		
		setInteger(parameterIndex, val, 19);   			
	}
	
	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{		
		// x must be non-null; the array length is the byte count.
		setBinaryStream(parameterIndex, new ByteArrayInputStream(x), x.length);
	}
	
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException
	{		
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlDomain d = UlDomain.alloc(6, 0, 0);
		UlValue v = Support._memmgr.allocUlDate();
		v.javaDateToDateTime(x);
		try {
			setValue(parameterIndex, v, d);	
		} finally {
			Support._memmgr.freeUlDate(v);			
		}	
	}
	
	public void setDouble(int parameterIndex, double x) throws SQLException
	{		
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
			
		UlDomain d = UlDomain.alloc(5, 0, 0);
		UlValue v = Support._memmgr.allocUlDouble();
		v.setValue(x);
		try {
			setValue(parameterIndex, v, d);	
		} finally {
			Support._memmgr.freeUlDouble(v);
		}		
	}
	
	public void setFloat(int parameterIndex, float x) throws SQLException
	{		
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
		
		UlDomain d = UlDomain.alloc(4, 0, 0);
		UlValue v = Support._memmgr.allocUlReal();
		v.setValue(x);
		try {
			setValue(parameterIndex, v, d);	
		} finally {
			Support._memmgr.freeUlReal(v);
		}		
	}
	
	public void setInt(int parameterIndex, int x) throws SQLException
	{		
		setInteger(parameterIndex, x, 2);   			
	}
	
	public void setLong(int parameterIndex, long x) throws SQLException
	{		
		setInteger(parameterIndex, x, 20);   			
	}
	
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{		
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
  	    // Converted to 0-based. Only the null flag is set; the stored value is left as it was and
  	    // sqlType is ignored.
  	    parameterIndex--;

  	    // sqlType is not used
  	    _sqlda_in._null[parameterIndex] = true;
		_in_defed[parameterIndex] = true;		
	}
	
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		// Sets the value of the designated parameter using the given object.
  		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
  	    parameterIndex--;

		// Always ends in -749 once the index is in range.
		SQLException err = asaException(-749); // feature not implemented
		if (err != null) throw err;
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType) 
										throws SQLException
	{
		// Sets the value of the designated parameter with the given object
		// The second argument must be an object type; for integral values,
		// the java.lang equivalent objects should be used.
  		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

  		// The index is checked here and again in the four-argument overload.
  		setObject (parameterIndex, x, targetSqlType, 0);	
	}	
	
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) 
										throws SQLException
	{
		// Sets the value of the designated parameter with the given object
		// For java.sql.Types.DECIMAL values, the scale is
		// set to the designated number of digits to the right
		// of the decimal point.
		// The second argument must be an object type; for integral values,
		// the java.lang equivalent objects should be used.
  		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
		parameterIndex--;

		SQLException err = asaException(-749); // feature not implemented
		if (err != null) throw err;
	}
	
	public void setShort(int parameterIndex, short x) throws SQLException
	{		
		setInteger(parameterIndex, x, 1);   			
	}
	
	public void setString(int parameterIndex, String x) throws SQLException
	{
		// Sets the designated parameter to the given String.
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
		
		// x must be non-null. len is its count of Java chars, used as the domain size and as the
		// blob length.
		int len = x.length();
		UlBlob outBlob;
		byte dToFill = _domains_in[parameterIndex-1].domain();

		if (dToFill == 12 || dToFill == 10)
			outBlob = (UlBlob) _sqlda_in._value[parameterIndex-1];
		else
			outBlob = null;	

		if (outBlob == null) {
			UlDomain tmpDomain = UlDomain.alloc(8, len, 0);
			UlChar tmpVal = Support._memmgr.allocUlChar(len);
			tmpVal.setChars(x);
			try {			
				setValue(parameterIndex, tmpVal, tmpDomain);
			} finally {
				Support._memmgr.freeUlChar(tmpVal);
			}			
		} else {
			// Real BLOB or CLOB: put String value into blob or clob
			try {
				java.io.Reader reader = new StringReader(x);
				outBlob.setInputStream(new ReaderToUtf8(reader, len), len);
			} catch (IOException e) {
				// A read failure here only records -157; the parameter is still marked set below.
				setError(-157); // conversion error
			}
			_in_defed[parameterIndex - 1] = true;
			_sqlda_in._null[parameterIndex - 1] = false;
		}		
	}	

	public String getString(int column) throws SQLException
	{
		// Retrieves the value of the designated column in the current row
		// as a String in the Java programming language
		validate();
	    if(_sqlda_out == null || !_sqlda_out.checkColumnNumber(column)) {
	    	SQLException err = asaException(-159);
	    	if (err != null) throw err;
	    }

		// Domain-10 columns are read char by char from the blob's character stream until -1. The
		// reader is closed even on error, and any IOException becomes -157.
		if(_domains_out[column-1].domain() == 10) {			
			UlBlob cv = (UlBlob.VarChar) _sqlda_out._value[column-1];
			
			StringBuffer sb = new StringBuffer();			
			try {
				java.io.Reader reader = cv.getCharacterStream(this);
				try {
					for(int c = reader.read(); c != -1; c = reader.read()) {
						sb.append((char) c);
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				this.throwException(-157); // conversion error
			}
			return sb.toString();
		}

		// A negative char count falls back to a 2048-character buffer for the domain-7 conversion.
		int len = _domains_out[column-1].charCount();
		if(len < 0) {
			len = 2048;
		}
		UlDomain tmpDomain = UlDomain.alloc(7, len, 0);						
		UlChar tmpVal = Support._memmgr.allocUlChar(tmpDomain.size());
		try { 
			getValue(column, tmpVal, tmpDomain);
			return tmpVal.getValue();		
		} finally {
			Support._memmgr.freeUlChar(tmpVal);
		}		
	}
	
	public void setTime(int index, java.sql.Time x) throws SQLException
	{
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(index)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlDomain d = UlDomain.alloc(14, 0, 0);
		UlTime v = (UlTime) Support._memmgr.allocUlTime();
		v.javaTimeToDateTime(x);
		try {		
			setValue(index, v, d);
		} finally {
			Support._memmgr.freeUlTime(v);
		}		
	}
	
	public void setTimestamp(int index, java.sql.Timestamp x) throws SQLException
	{
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(index)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlDomain d = UlDomain.alloc(13, 0, 0);
		UlTimestamp v = (UlTimestamp) Support._memmgr.allocUlTimestamp();
		v.javaTimestampToDateTime(x);
		try {
			setValue(index, v, d);		
		} finally {
			Support._memmgr.freeUlTimestamp(v);
		}		
	}
	
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) 
												 throws SQLException
	{
		// Sets the designated parameter to the given input stream,
		// containing the specified number of bytes.
 		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(parameterIndex)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }

		UlBlob outBlob;
		byte dToFill = _domains_in[parameterIndex-1].domain();
		
		if (dToFill == 12 || dToFill == 10)
			outBlob = (UlBlob) _sqlda_in._value[parameterIndex-1];
		else
			outBlob = null;
		
		if (outBlob == null) {
			// Fake BLOB: put data into char(max_chars).
			UlDomain tmpDomain = UlDomain.alloc(8, length, 0);
			UlChar tmpd = (UlChar) tmpDomain.create();
			tmpd.setCharsUnicode(x);
			try {
				setValue(parameterIndex, tmpd, tmpDomain);
			} finally {
				tmpDomain.destroy(tmpd);
			}
		} else {
			// Real BLOB: put char value into blob
			outBlob.setInputStream(x, length);			
			_in_defed[parameterIndex - 1] = true;
			_sqlda_in._null[parameterIndex - 1] = false;
		}		
	}
	
	/**
	 * Shared by setShort (1), setInt (2), setByte (19), setLong (20) and setBoolean (24). The
	 * value is widened to long, and the chosen domain drives any conversion in setValue.
	 */
	private void setInteger(int i, long x, int dtype) throws SQLException
	{
		validate();
  	    if(_sqlda_in == null || !_sqlda_in.checkColumnNumber(i)) {
  	    	SQLException err = asaException(-159);
  	    	if (err != null) throw err;
  	    }
		UlDomain d = UlDomain.alloc(dtype, 0, 0);
		UlInteger v = Support._memmgr.allocUlInteger(d);
		v.setValue(x);
		try {			
			setValue(i, v, d);	
		} finally {
			Support._memmgr.freeUlInteger(v);
		}	
	}

	/**
	 * Linear search of the error table. A match at index 0 yields null, the same as an absent
	 * code, and callers throw only when the result is non-null.
	 */
	private static SQLException asaException(int code)
	{
		// builds the exception for an ASA error code; null if its message is not found
		for (int i = 0, end = AsaError._codes.length; i < end; i++) {
			if (code == AsaError._codes[i]) {
				if (i > 0) {
					return new SQLException(UlDefn.getAsaMsg(i), AsaError._states[i], code);
				}
				break;
			}
		}
		return null;
	}

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { throw new SQLException( "Not supported." ); }
    public void addBatch() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setCharacterStream(int parameterIndex, java.io.Reader x, int length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setClob(int parameterIndex, java.io.Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setClob(int parameterIndex, java.io.Reader x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNClob(int parameterIndex, java.io.Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNClob(int parameterIndex, java.io.Reader x, long length) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNString(int parameterIndex, String x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException { throw new SQLException( "Not supported." ); }
}
