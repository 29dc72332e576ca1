/*
 * Exposes the cursor of a compiled query as a forward-only, read-only java.sql.ResultSet. next
 * advances the cursor through its mother Dfo and then raises any error recorded on the parent
 * statement. Each typed getter allocates a target domain and a fresh value, and the private get
 * checks that a row is current and the column number is valid, records whether the column is null,
 * and converts the stored output value into that target. Label getters resolve names with
 * findColumn and then take the same path. Callers must call next and get true before any getter,
 * and wasNull reflects only the most recent getter that passed its checks.
 */
package welredex.ultralite.jdbc;

import welredex.ultralite.runtime.DomainConversion;
import welredex.ultralite.runtime.UlBlob;
import welredex.ultralite.runtime.UlCursor;
import welredex.ultralite.runtime.UlDate;
import welredex.ultralite.runtime.UlDomain;
import welredex.ultralite.runtime.UlDouble;
import welredex.ultralite.runtime.UlInteger;
import welredex.ultralite.runtime.UlReal;
import welredex.ultralite.runtime.UlSqlda;
import welredex.ultralite.runtime.UlTime;
import welredex.ultralite.runtime.UlTimestamp;
import welredex.ultralite.runtime.UlValue;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Cursor of a compiled query, read as a forward-only result set. Each getter converts the
 * column of the current output row into a value of a fitting domain.
 */
public class JdbcCursor extends UlCursor implements ResultSet
{
    /**
     * Null flag of the most recent column read, written by get only after both of its checks pass;
     * a getter that throws on those checks leaves the previous value, and before any read it is
     * false.
     */
    private boolean _was_null;

    /**
     * Passes every argument unchanged to the runtime cursor, which holds the output row, domains
     * and column names the getters read; this class adds only the null flag.
     */
    JdbcCursor(UlPreparedStatement parent, UlSqlda in, UlDomain[] d, UlDomain[] columns, int n_states, int n_use, String[] cols, String[] order)
    {
        super(parent, in, d, columns, n_states, n_use, cols, order);
    }

    /**
     * Forward-only advance: each call fetches at most one more row, and there is no way back or to
     * an absolute position.
     */
    public boolean next() throws SQLException
    {
        // The closed check comes first so that a cursor closed through close() raises -197 here
        // instead of fetching through a released plan.
        if (isClosed()) {
            JdbcSupport.throwSqlException(-197);
        }
        // Fetches the next row through the plan the cursor was opened on; found becomes false once
        // the rows run out, and it also sets the current-row state that get checks through _found.
        boolean found = fetchDfo(getMotherDfo(), false, 1);
        ((UlStatement) _parent).throwOnError();
        // The parent's throwOnError runs before this return, so an error recorded during the fetch
        // surfaces as an exception even when a row came back.
        return found;
    }

    /**
     * Converts column i of the current row into v of domain d; false for a null column.
     */
    private boolean get(int i, UlValue v, UlDomain d) throws SQLException
    {
        // Reading before the first successful next, after next returned false, or on a cursor with
        // no output descriptor raises -197 instead of returning stale data.
        if (!_found || _sqlda_out == null) {
            JdbcSupport.throwSqlException(-197);
        }
        // Column numbers are 1-based as in JDBC; the descriptor rejects an out-of-range i, which
        // raises -159, the same code findColumn raises for an unknown name.
        if (!_sqlda_out.checkColumnNumber(i)) {
            JdbcSupport.throwSqlException(-159);
        }
        // Index i - 1 turns the 1-based JDBC column into the 0-based slot of the null and value
        // arrays.
        _was_null = _sqlda_out._null[i - 1];
        // A null column skips conversion entirely, so v keeps the value its domain created and the
        // caller substitutes its own default (0 or null).
        if (!_was_null) {
            // Converts from the column's own output domain to the getter's requested domain d,
            // writing the result into v; any negative return code is raised as that SQL error,
            // while zero or positive codes are accepted silently.
            int rc = DomainConversion.convert(_parent, d, _domains_out[i - 1], v, _sqlda_out._value[i - 1]);
            if (rc < 0) {
                JdbcSupport.throwSqlException(rc);
            }
        }
        return !_was_null;
    }

    /**
     * Shared path of every integer-valued getter: converts into a fresh value of the given domain
     * code and widens it to long, returning 0 for a null column.
     */
    private long getInteger(int i, int type) throws SQLException
    {
        UlDomain d = UlDomain.alloc(type);
        UlInteger v = (UlInteger) d.create();
        return get(i, v, d) ? v.getValue() : 0;
    }

    /**
     * Converts any column into a value of domain code 10 and returns its text; a null column
     * yields null, so wasNull and a null return agree here.
     */
    public String getString(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(10);
        UlValue v = d.create();
        return get(i, v, d) ? v.toString() : null;
    }

    /**
     * Uses domain code 20; getBoolean uses the same code, so both read the column through an
     * identical conversion.
     */
    public long getLong(int i) throws SQLException
    {
        return getInteger(i, 20);
    }

    /**
     * The conversion targets domain code 2 and the long result is then narrowed to int by a Java
     * cast, which keeps only the low 32 bits of whatever value the domain holds.
     */
    public int getInt(int i) throws SQLException
    {
        return (int) getInteger(i, 2);
    }

    /**
     * Targets domain code 1, then narrows to short with a Java cast (low 16 bits).
     */
    public short getShort(int i) throws SQLException
    {
        return (short) getInteger(i, 1);
    }

    /**
     * Targets domain code 19, then narrows to byte with a Java cast (low 8 bits).
     */
    public byte getByte(int i) throws SQLException
    {
        return (byte) getInteger(i, 19);
    }

    /**
     * Reads the column as through getLong and maps any nonzero value to true, so 2 and -1 both
     * give true, while 0 and a null column give false.
     */
    public boolean getBoolean(int i) throws SQLException
    {
        return getInteger(i, 20) != 0;
    }

    /**
     * Converts into a fresh value of domain code 4 and returns it as float; a null column gives 0.
     */
    public float getFloat(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(4);
        UlReal v = (UlReal) d.create();
        return get(i, v, d) ? v.getValue() : 0;
    }

    /**
     * Converts into a fresh value of domain code 5 and returns it as double; a null column gives
     * 0.
     */
    public double getDouble(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(5);
        UlDouble v = (UlDouble) d.create();
        return get(i, v, d) ? v.getValue() : 0;
    }

    /**
     * Read from the text of the value, which keeps its scale.
     */
    public BigDecimal getBigDecimal(int i) throws SQLException
    {
        // Going through the text keeps the exact digits and scale: a stored 12.50 reads back as
        // BigDecimal 12.50 with scale 2, which a round trip through double could not guarantee. It
        // also sets the null flag through getString.
        String text = getString(i);
        try {
            // A null column returns null; trim removes surrounding blanks in the converted text,
            // which the BigDecimal constructor would otherwise reject.
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            // Text that is not a valid decimal, such as a character column holding "abc", becomes
            // SQL error -157 instead of a NumberFormatException leaking to the caller.
            JdbcSupport.throwSqlException(-157);
            return null;
        }
    }

    /**
     * Converts into a fresh value of domain code 12 and returns its bytes; a null column gives
     * null.
     */
    public byte[] getBytes(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(12);
        UlBlob v = (UlBlob) d.create();
        return get(i, v, d) ? v.getBytes() : null;
    }

    /**
     * Converts into a fresh value of domain code 6 and returns it as java.sql.Date; a null column
     * gives null.
     */
    public java.sql.Date getDate(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(6);
        UlDate v = (UlDate) d.create();
        return get(i, v, d) ? v.getDate() : null;
    }

    /**
     * Converts into a fresh value of domain code 14 and returns it as java.sql.Time; a null column
     * gives null.
     */
    public java.sql.Time getTime(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(14);
        UlTime v = (UlTime) d.create();
        return get(i, v, d) ? v.getTime() : null;
    }

    /**
     * Converts into a fresh value of domain code 13 and returns it as java.sql.Timestamp; a null
     * column gives null.
     */
    public java.sql.Timestamp getTimestamp(int i) throws SQLException
    {
        UlDomain d = UlDomain.alloc(13);
        UlTimestamp v = (UlTimestamp) d.create();
        return get(i, v, d) ? v.getTimestamp() : null;
    }

    /**
     * Each label overload resolves the name with findColumn on every call, so an unknown name
     * raises -159 before any row check, and then reads through the matching index getter with the
     * same null and conversion rules.
     */
    public String getString(String label) throws SQLException { return getString(findColumn(label)); }
    public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
    public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
    public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
    public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
    public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
    public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
    public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
    public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
    public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    public java.sql.Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
    public java.sql.Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    public java.sql.Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }

    /**
     * The 1-based position of a column name, in any case; -159 for an unknown name.
     */
    public int findColumn(String label) throws SQLException
    {
        // Linear scan of the output column names; when two columns share a name, the first one
        // wins. A cursor without a names array skips the loop and goes straight to the -159 error.
        // For names {"id", "name"}, findColumn("NAME") matches index 1 and returns 2.
        for (int i = 0; _column_names_out != null && i < _column_names_out.length; i++) {
            if (_column_names_out[i].equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        JdbcSupport.throwSqlException(-159);
        return 0;
    }

    /**
     * Reports only the most recent get that passed its checks; calling it before any getter
     * returns false.
     */
    public boolean wasNull() throws SQLException
    {
        return _was_null;
    }

    /**
     * Delegates to the runtime's closeCursor; next then checks the closed flag, but the getters
     * check only _found and the output descriptor, not the flag.
     */
    public void close() throws SQLException
    {
        closeCursor();
    }

    /**
     * Closed state is a single bit, ULC_CLOSED, in the runtime cursor's flag word.
     */
    public boolean isClosed() throws SQLException
    {
        return (_flags & ULC_CLOSED) != 0;
    }

    /**
     * The parent is cast to java.sql.Statement, so it must implement that interface; otherwise
     * this throws ClassCastException.
     */
    public Statement getStatement() throws SQLException
    {
        return (Statement) _parent;
    }

    /**
     * Every method from here to the end throws SQLException "Not supported.": this cursor allows
     * no scrolling or positioning, no row changes through update or insert methods, no streams,
     * LOBs, getObject, metadata, warnings or Calendar overloads, and unwrap and isWrapperFor throw
     * rather than returning a result.
     */
    public boolean absolute(int row) throws SQLException { throw new SQLException( "Not supported." ); }
    public void afterLast() throws SQLException { throw new SQLException( "Not supported." ); }
    public void beforeFirst() throws SQLException { throw new SQLException( "Not supported." ); }
    public void cancelRowUpdates() throws SQLException { throw new SQLException( "Not supported." ); }
    public void clearWarnings() throws SQLException { throw new SQLException( "Not supported." ); }
    public void deleteRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean first() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Array getArray(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Array getArray(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException { throw new SQLException( "Not supported." ); }
    public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Blob getBlob(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Blob getBlob(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Clob getClob(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Clob getClob(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getConcurrency() throws SQLException { throw new SQLException( "Not supported." ); }
    public String getCursorName() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getFetchDirection() throws SQLException { throw new SQLException( "Not supported." ); }
    public int getFetchSize() throws SQLException { throw new SQLException( "Not supported." ); }
    public int getHoldability() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { throw new SQLException( "Not supported." ); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.NClob getNClob(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.NClob getNClob(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public String getNString(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public String getNString(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public Object getObject(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public Object getObject(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException { throw new SQLException( "Not supported." ); }
    public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException { throw new SQLException( "Not supported." ); }
    public <T> T getObject(int columnIndex, Class<T> x) throws SQLException { throw new SQLException( "Not supported." ); }
    public <T> T getObject(String columnLabel, Class<T> x) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Ref getRef(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Ref getRef(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.RowId getRowId(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.RowId getRowId(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException { throw new SQLException( "Not supported." ); }
    public int getType() throws SQLException { throw new SQLException( "Not supported." ); }
    public java.net.URL getURL(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.net.URL getURL(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public java.sql.SQLWarning getWarnings() throws SQLException { throw new SQLException( "Not supported." ); }
    public void insertRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isAfterLast() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isBeforeFirst() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isFirst() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isLast() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean last() throws SQLException { throw new SQLException( "Not supported." ); }
    public void moveToCurrentRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public void moveToInsertRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean previous() throws SQLException { throw new SQLException( "Not supported." ); }
    public void refreshRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean relative(int rows) throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean rowDeleted() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean rowInserted() throws SQLException { throw new SQLException( "Not supported." ); }
    public boolean rowUpdated() throws SQLException { throw new SQLException( "Not supported." ); }
    public void setFetchDirection(int direction) throws SQLException { throw new SQLException( "Not supported." ); }
    public void setFetchSize(int rows) throws SQLException { throw new SQLException( "Not supported." ); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(int columnIndex, InputStream x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(String columnLabel, InputStream x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(int columnIndex, InputStream x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(String columnLabel, InputStream x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(int columnIndex, Reader x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(String columnLabel, Reader x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(int columnIndex, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(String columnLabel, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(int columnIndex, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(String columnLabel, Reader x, long y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNull(int columnIndex) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateNull(String columnLabel) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateObject(int columnIndex, Object x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateObject(String columnLabel, Object x, int y) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateRow() throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateString(int columnIndex, String x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateString(String columnLabel, String x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException { throw new SQLException( "Not supported." ); }
    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException { throw new SQLException( "Not supported." ); }
}
