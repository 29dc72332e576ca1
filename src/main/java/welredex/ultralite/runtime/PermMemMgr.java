package welredex.ultralite.runtime;

import java.util.Properties;

/**
 * Persistent store: one handle space of stored objects (rows, map roots and pages, blob chunks,
 * index roots and pages), the GPD and TPD slots, the table store and the storage state. "none"
 * keeps it in memory; "file" and "cfile" also write its image to a file.
 */
class PermMemMgr
{
    void initialize(Properties props, UlDatabase db) { throw new UnsupportedOperationException(); }
    void ulStorageSetState(UlSqlStmt stmt, byte state) { throw new UnsupportedOperationException(); }
    void ulStorageSetStateWithConnection(UlSqlStmt stmt, byte state, byte conn) { throw new UnsupportedOperationException(); }
    void close(UlSqlStmt stmt, UlDatabase db) { throw new UnsupportedOperationException(); }

    int getGPD(UlSqlStmt stmt, int gpd_id) { throw new UnsupportedOperationException(); }
    boolean setGPD(UlSqlStmt stmt, int gpd_id, int handle) { throw new UnsupportedOperationException(); }
    void registerGpdCallback(UlSqlStmt stmt, int gpd_id, GpdIterCallback callback) { throw new UnsupportedOperationException(); }

    int storedRowNew(UlSqlStmt stmt, int size) { throw new UnsupportedOperationException(); }
    void storedRowFree(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    StoredRow storedRowReadLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void storedRowReadUnlock(UlSqlStmt stmt, StoredRow row, int handle) { throw new UnsupportedOperationException(); }
    StoredRow storedRowWriteLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void storedRowWriteUnlock(UlSqlStmt stmt, StoredRow row, int handle) { throw new UnsupportedOperationException(); }
    boolean storedRowChangeKey(UlSqlStmt stmt, Object obj, int gpd_id) { throw new UnsupportedOperationException(); }

    void initializeSchema(UlSqlStmt stmt, UlDatabase db) { throw new UnsupportedOperationException(); }
    void tableStoreAllocate(UlSqlStmt stmt, int table_count) { throw new UnsupportedOperationException(); }
    void tableStoreWrite(UlSqlStmt stmt, Table table, int map_root_handle) { throw new UnsupportedOperationException(); }
    int tableStoreRead(UlSqlStmt stmt, Table table) { throw new UnsupportedOperationException(); }
    boolean setTPD(UlSqlStmt stmt, Table table, int index, int handle) { throw new UnsupportedOperationException(); }
    void changeEncryptionKey(String new_key, UlDatabase db) { throw new UnsupportedOperationException(); }

    UlBlob.Chunk blobChunkReadLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void blobChunkReadUnlock(UlSqlStmt stmt, UlBlob.Chunk chunk, int handle) { throw new UnsupportedOperationException(); }
    UlBlob.Chunk blobChunkWriteLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void blobChunkWriteUnlock(UlSqlStmt stmt, UlBlob.Chunk chunk, int handle) { throw new UnsupportedOperationException(); }
    void blobChunkFree(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }

    int mapRootNew(UlSqlStmt stmt, Table table) { throw new UnsupportedOperationException(); }
    MapRoot mapRootReadLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void mapRootReadUnlock(UlSqlStmt stmt, MapRoot root, int handle) { throw new UnsupportedOperationException(); }
    MapRoot mapRootWriteLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void mapRootWriteUnlock(UlSqlStmt stmt, MapRoot root, int handle) { throw new UnsupportedOperationException(); }
    void freeMapRoot(UlSqlStmt stmt, Table table, int handle) { throw new UnsupportedOperationException(); }
    MapPage mapPageReadLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void mapPageReadUnlock(UlSqlStmt stmt, MapPage page, int handle) { throw new UnsupportedOperationException(); }
    MapPage mapPageWriteLock(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }
    void mapPageWriteUnlock(UlSqlStmt stmt, MapPage page, int handle) { throw new UnsupportedOperationException(); }
    void freeMapPage(UlSqlStmt stmt, int handle) { throw new UnsupportedOperationException(); }

    MemMgrIndex getMemMgrIndex() { throw new UnsupportedOperationException(); }

    boolean isDefragmentable() { throw new UnsupportedOperationException(); }
    void PS_LOG(String msg) { throw new UnsupportedOperationException(); }
    boolean mapRootDefrag(UlSqlStmt stmt, UlDefragIterator it) { throw new UnsupportedOperationException(); }
    int mapPageDefrag(UlSqlStmt stmt, UlDefragIterator it, int page_no) { throw new UnsupportedOperationException(); }
    int ulStorageGetUtilization(UlSqlStmt stmt) { throw new UnsupportedOperationException(); }
    void ulStorageCheckpoint(UlSqlStmt stmt, boolean force) { throw new UnsupportedOperationException(); }
}
