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

    /**
     * The store image always holds the indexes, so they are read back, never rebuilt.
     */
    boolean indexSaved()
    {
        return true;
    }

    UlIndex.IndexRoot indexRootReadLock(UlSqlStmt stmt, UlIndex index)
    {
        return (UlIndex.IndexRoot) _pmemmgr.object(index._root);
    }

    void indexRootReadUnlock(UlSqlStmt stmt, UlIndex.IndexRoot root, UlIndex index)
    {
    }

    UlIndex.IndexRoot indexRootWriteLock(UlSqlStmt stmt, UlIndex index)
    {
        return (UlIndex.IndexRoot) _pmemmgr.object(index._root);
    }

    void indexRootWriteUnlock(UlSqlStmt stmt, UlIndex.IndexRoot root, UlIndex index)
    {
    }

    boolean indexRootDefrag(UlSqlStmt stmt, UlDefragIterator it) { throw new UnsupportedOperationException(); }
    int indexPageDefrag(UlSqlStmt stmt, UlDefragIterator it, int page_no) { throw new UnsupportedOperationException(); }
}
