/*
 * Maps a position to a fixed English message; getAsaMsg returns the text at that index with no
 * lookup by error code.
 */
package welredex.ultralite.runtime;

/**
 * Messages for the positions of the AsaError tables.
 */
public class UlDefn
{
    /**
     * Thirty entries, 0 meaning no error, so positions 0..29 are valid; callers must pass the
     * position, not the error code itself.
     */
    private static final String[] _messages = {
        "No error",
        "Row not found",
        "Statement cannot be executed as a query",
        "Fatal error: the database cannot go on",
        "Database file not found",
        "Connection is not open",
        "Too many connections to the database",
        "Invalid user ID or password",
        "No connection to the database",
        "Value cannot be converted to the required type",
        "Invalid parameter or column index",
        "Not enough values for the parameters",
        "Internal error while closing the database",
        "Out of memory",
        "Database file is in use or cannot be deleted",
        "Feature not supported",
        "Primary key is not unique",
        "No primary key value for the foreign key",
        "Index does not allow duplicate values",
        "Row is referenced by a foreign key",
        "Database file is not valid for this database",
        "Encryption key is wrong or missing",
        "Database file could not be written",
        "Column does not allow null",
        "User ID does not exist",
        "Database ID is not set",
        "Database ID is not valid",
        "Cursor is closed or not on a row",
        "Communication error with the synchronization server",
        "Publication not found",
    };

    public static String getAsaMsg(int index)
    {
        // Any index outside 0..29, such as a negative error code, throws
        // ArrayIndexOutOfBoundsException.
        return _messages[index];
    }
}
