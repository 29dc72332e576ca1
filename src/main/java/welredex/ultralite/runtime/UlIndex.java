package welredex.ultralite.runtime;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

/**
 * An index of a table: row ids ordered by the values of its columns, ties broken by row id.
 * <p>
 * The entries live in the persistent store: a root (IndexRoot) with the handles of its pages in
 * order, each page an IndexPage of at most PAGE_SIZE row ids. Every slot 0..last holds a page, and
 * only the single page of an empty index is empty. The handle of the root is kept in an int[],
 * one root per index of the table in _index order, whose handle is the table's TPD slot 2.
 */
class UlIndex
{
    static final int PAGE_SIZE = 128;

    int _flags;
    Table _table;
    // column numbers; ~column orders that column descending
    int[] _columns;
    // handle of the root
    int _root;
    // the scan of start and next(CompareCtl, UlSqlStmt)
    private IndexPos _scan;

    UlIndex(Table table, int[] columns, int flags)
    {
        _table = table;
        _columns = columns;
        _flags = flags;
    }

    /**
     * Removes the entry of row, found by its values in datas.
     */
    void delete(UlSqlStmt stmt, int row, ExpandedRow datas)
    {
        ExpandedRow r = _table.allocExpandedRow(stmt);
        UlValue[] key = key(datas);
        IndexRoot root = stmt.memMgrIndex().indexRootWriteLock(stmt, this);
        // the row's own entry is found without reading its stored values
        int at = find(stmt, root, e -> e == row ? 0 : compare(stmt, r, e, key, row));
        IndexPage page = page(stmt, root, at >> 8);
        int off = at & 0xff;
        if (off < page._count && page._row[off] == row) {
            page._count--;
            System.arraycopy(page._row, off + 1, page._row, off, page._count - off);
            if (page._count == 0 && root.last > 0) {
                stmt.persistentMemMgr().objectFree(root.page[at >> 8]);
                removeSlot(root, at >> 8);
            }
        }
        stmt.memMgrIndex().indexRootWriteUnlock(stmt, root, this);
        _table.freeExpandedRow(r);
    }

    /**
     * Adds the entry of row. A primary key (-193) or unique index (-196) refuses a key that is
     * already there; for a unique index, keys holding a null never collide.
     */
    void insert(UlSqlStmt stmt, ExpandedRow datas, int row)
    {
        UlValue[] key = key(datas);
        if ((_flags & 3) != 0 && ((_flags & 1) != 0 || !Arrays.asList(key).contains(null))
            && lookup(stmt, key) != 0)
        {
            stmt.setError((_flags & 1) != 0 ? -193 : -196);
            return;
        }
        ExpandedRow r = _table.allocExpandedRow(stmt);
        PermMemMgr memmgr = stmt.persistentMemMgr();
        IndexRoot root = stmt.memMgrIndex().indexRootWriteLock(stmt, this);
        int at = find(stmt, root, e -> compare(stmt, r, e, key, row));
        int slot = at >> 8;
        int off = at & 0xff;
        IndexPage page = page(stmt, root, slot);
        if (page._count == PAGE_SIZE) {
            // split: the upper half goes to a new page after this one
            IndexPage right = new IndexPage();
            right._count = PAGE_SIZE / 2;
            System.arraycopy(page._row, PAGE_SIZE / 2, right._row, 0, PAGE_SIZE / 2);
            page._count = PAGE_SIZE / 2;
            root.page = Arrays.copyOf(root.page, root.last + 2);
            System.arraycopy(root.page, slot + 1, root.page, slot + 2, root.last - slot);
            root.page[slot + 1] = memmgr.objectNew(right);
            root.last++;
            if (off > PAGE_SIZE / 2) {
                page = right;
                off -= PAGE_SIZE / 2;
            }
        }
        System.arraycopy(page._row, off, page._row, off + 1, page._count - off);
        page._row[off] = row;
        page._count++;
        stmt.memMgrIndex().indexRootWriteUnlock(stmt, root, this);
        _table.freeExpandedRow(r);
    }

    /**
     * Frees the pages and the root.
     */
    void fini(UlSqlStmt stmt)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        IndexRoot root = stmt.memMgrIndex().indexRootWriteLock(stmt, this);
        for (int i = 0; i <= root.last; i++) {
            memmgr.objectFree(root.page[i]);
        }
        stmt.memMgrIndex().indexRootWriteUnlock(stmt, root, this);
        memmgr.objectFree(_root);
        roots(memmgr)[indexNo()] = 0;
        _root = 0;
    }

    /**
     * Makes an empty root and records it in the table's list of roots, creating that list for the
     * table's first index.
     */
    void initializeIndexNew(UlSqlStmt stmt, UlDatabase db)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        IndexRoot root = new IndexRoot();
        root.page = new int[] { memmgr.objectNew(new IndexPage()) };
        _root = memmgr.objectNew(root);
        if (_table.getTPD(2) == 0) {
            _table.setTPD(stmt, 2, memmgr.objectNew(new int[_table._index.length]));
        }
        roots(memmgr)[indexNo()] = _root;
    }

    /**
     * Reads the handle of the root back from the store.
     */
    void initialize(UlDatabase db)
    {
        _root = roots(db._pmemmgr)[indexNo()];
    }

    /**
     * Makes pos the current scan, from the first entry not below its key (mode 1, the only one).
     */
    void start(UlSqlStmt stmt, int mode, IndexPos pos)
    {
        pos._last = null;
        _scan = pos;
    }

    /**
     * The next row id of the current scan, or 0; the row goes into ctl._row when that is given.
     */
    int next(CompareCtl ctl, UlSqlStmt stmt)
    {
        int row = next(stmt, _scan);
        if (row != 0 && ctl._row != null) {
            _table.rowRetrieve(stmt, row, ctl._row);
        }
        return row;
    }

    /**
     * The next row id of the scan pos, or 0 at the end or once the entries no longer equal its key.
     * It goes on after the last returned entry, wherever that is now.
     */
    int next(UlSqlStmt stmt, IndexPos pos)
    {
        // r ends up holding the returned row, so pos keeps its values as the last key
        ExpandedRow r = _table.allocExpandedRow(stmt);
        UlValue[] key = pos._key == null ? new UlValue[0] : pos._key;
        IndexRoot root = stmt.memMgrIndex().indexRootReadLock(stmt, this);
        int at = pos._last == null
            ? find(stmt, root, e -> compare(stmt, r, e, key, 0))
            : find(stmt, root, e -> compare(stmt, r, e, pos._last, pos._last_row + 1));
        IndexPage page = page(stmt, root, at >> 8);
        int row = (at & 0xff) < page._count ? page._row[at & 0xff] : 0;
        stmt.memMgrIndex().indexRootReadUnlock(stmt, root, this);
        if (row != 0) {
            _table.rowRetrieve(stmt, row, r);
            if (compareKey(r, key) != 0) {
                return 0;
            }
            pos._last = key(r);
            pos._last_row = row;
        }
        return row;
    }

    /**
     * The first row id whose key equals key, or 0.
     */
    int lookup(UlSqlStmt stmt, UlValue[] key)
    {
        IndexPos pos = new IndexPos();
        pos._key = key;
        return next(stmt, pos);
    }

    /**
     * The values of the index columns in a row of the table; null for a null value.
     */
    UlValue[] key(ExpandedRow row)
    {
        UlValue[] key = new UlValue[_columns.length];
        for (int i = 0; i < key.length; i++) {
            int c = _columns[i] < 0 ? ~_columns[i] : _columns[i];
            key[i] = row._column._null[c] ? null : row._column._value[c];
        }
        return key;
    }

    /**
     * Orders the values of r in the leading key.length index columns against key; nulls first,
     * reversed for a descending column.
     */
    private int compareKey(ExpandedRow r, UlValue[] key)
    {
        UlValue[] values = key(r);
        for (int i = 0; i < key.length; i++) {
            UlValue a = values[i];
            UlValue b = key[i];
            int c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compare(b, _table._db._collation);
            if (c != 0) {
                return _columns[i] < 0 ? -c : c;
            }
        }
        return 0;
    }

    /**
     * Orders the entry of row id entry, read into r, against key and then row.
     */
    private int compare(UlSqlStmt stmt, ExpandedRow r, int entry, UlValue[] key, int row)
    {
        _table.rowRetrieve(stmt, entry, r);
        int c = compareKey(r, key);
        return c != 0 ? c : Integer.compare(entry, row);
    }

    /**
     * The position (slot << 8 | offset) of the first entry that cmp does not find below the
     * target; the end of the last page if there is none.
     */
    private int find(UlSqlStmt stmt, IndexRoot root, IntUnaryOperator cmp)
    {
        int lo = 0;
        int hi = root.last;
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            IndexPage page = page(stmt, root, mid);
            if (cmp.applyAsInt(page._row[page._count - 1]) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        IndexPage page = page(stmt, root, lo);
        int first = 0;
        int end = page._count;
        while (first < end) {
            int mid = (first + end) / 2;
            if (cmp.applyAsInt(page._row[mid]) < 0) {
                first = mid + 1;
            } else {
                end = mid;
            }
        }
        return lo << 8 | first;
    }

    private static IndexPage page(UlSqlStmt stmt, IndexRoot root, int slot)
    {
        return (IndexPage) stmt.persistentMemMgr().object(root.page[slot]);
    }

    private static void removeSlot(IndexRoot root, int slot)
    {
        System.arraycopy(root.page, slot + 1, root.page, slot, root.last - slot);
        root.page = Arrays.copyOf(root.page, root.last);
        root.last--;
    }

    /**
     * The table's roots, one per index.
     */
    private int[] roots(PermMemMgr memmgr)
    {
        return (int[]) memmgr.object(_table.getTPD(2));
    }

    private int indexNo()
    {
        int i = 0;
        while (_table._index[i] != this) {
            i++;
        }
        return i;
    }

    /**
     * A position in an index scan: the key it starts from and stays equal to, and the last entry
     * it returned.
     */
    static class IndexPos
    {
        // values of the leading index columns (null for a null value), or null for the whole index
        UlValue[] _key;
        // the key values and row id of the last returned entry; null before the first
        UlValue[] _last;
        int _last_row;

        IndexPos()
        {
        }

        IndexPos(UlValue[] key, boolean[] key_null)
        {
            _key = new UlValue[key.length];
            for (int i = 0; i < key.length; i++) {
                _key[i] = key_null[i] ? null : key[i];
            }
        }
    }

    /**
     * The root of an index in the persistent store: the handles of its pages.
     */
    static class IndexRoot implements java.io.Serializable
    {
        int last;
        int[] page;
    }

    /**
     * A page of an index: _count row ids in order.
     */
    static class IndexPage implements java.io.Serializable
    {
        int _count;
        int[] _row = new int[PAGE_SIZE];
    }
}
