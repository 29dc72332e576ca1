package welredex.ultralite.runtime;

/**
 * A statement that can own host-variable blobs (UlDatabase.hvBlobInserted) and synchronize.
 * Implemented by every statement.
 */
interface UlSyncStmt
{
}
