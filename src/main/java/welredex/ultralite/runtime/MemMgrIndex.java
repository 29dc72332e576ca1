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

    /**
     * Moves the root of the iterator's index into a lower free handle, and the table's list of
     * roots with it.
     */
    boolean indexRootDefrag(UlSqlStmt stmt, UlDefragIterator it)
    {
        UlIndex index = it._index;
        Table table = index._table;
        int moved = _pmemmgr.move(it, index._root);
        if (moved != 0) {
            index._root = moved;
            ((int[]) _pmemmgr.object(table.getTPD(2)))[java.util.Arrays.asList(table._index).indexOf(index)] = moved;
        }
        int roots = _pmemmgr.move(it, table.getTPD(2));
        if (roots != 0) {
            table.setTPD(stmt, 2, roots);
        }
        return moved != 0;
    }

    int indexPageDefrag(UlSqlStmt stmt, UlDefragIterator it, int page_no)
    {
        return _pmemmgr.move(it, page_no);
    }
}
