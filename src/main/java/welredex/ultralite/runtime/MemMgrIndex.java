package welredex.ultralite.runtime;

/**
 * Index roots and pages in the persistent store.
 */
class MemMgrIndex
{
    private PermMemMgr _pmemmgr;

    MemMgrIndex(PermMemMgr pmemmgr)
    {
        _pmemmgr = pmemmgr;
    }

    boolean indexSaved() { throw new UnsupportedOperationException(); }
    UlIndex.IndexRoot indexRootReadLock(UlSqlStmt stmt, UlIndex index) { throw new UnsupportedOperationException(); }
    void indexRootReadUnlock(UlSqlStmt stmt, UlIndex.IndexRoot root, UlIndex index) { throw new UnsupportedOperationException(); }
    UlIndex.IndexRoot indexRootWriteLock(UlSqlStmt stmt, UlIndex index) { throw new UnsupportedOperationException(); }
    void indexRootWriteUnlock(UlSqlStmt stmt, UlIndex.IndexRoot root, UlIndex index) { throw new UnsupportedOperationException(); }
    boolean indexRootDefrag(UlSqlStmt stmt, UlDefragIterator it) { throw new UnsupportedOperationException(); }
    int indexPageDefrag(UlSqlStmt stmt, UlDefragIterator it, int page_no) { throw new UnsupportedOperationException(); }
}
