package welredex.ultralite.runtime;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sample.SampleDatabase;

class IndexTest
{
    private static final int CUSTOMER = SampleDatabase.CUSTOMER;
    private static final int ORDERS = SampleDatabase.ORDERS;

    private UlDatabase db;
    private UlSqlStmt s;

    private void use(UlDatabase database)
    {
        db = database;
        s = new UlSqlStmt();
        s.setConnection(new UlConnection(db, db.connectionNumberGet()));
    }

    /**
     * A row of the table: integers and strings in the leading columns, the rest null.
     */
    private ExpandedRow row(int table, Object... values)
    {
        Table t = db._table[table];
        ExpandedRow r = t.allocExpandedRow(s);
        for (int i = 0; i < t._domains.length; i++) {
            Object v = i < values.length ? values[i] : null;
            r._column._null[i] = v == null;
            if (v instanceof Integer) {
                ((UlInteger) r._column._value[i]).setValue((Integer) v);
            } else if (v != null) {
                ((UlChar) r._column._value[i]).setChars((String) v);
            }
        }
        return r;
    }

    private int insert(ExpandedRow r)
    {
        int h = db._pmemmgr.storedRowNew(s, 0);
        r._table.store((StoredRow) s._object, r, s);
        int row = r._table.insertIntoMap(h, s);
        r._table.indexRow(s, row, 0, r);
        s._connection.recordOperation(1, r._table, row);
        return row;
    }

    private int insert(int table, Object... values)
    {
        return insert(row(table, values));
    }

    private List<Integer> scan(UlIndex index, UlValue... key)
    {
        // With no key the position starts at the index's beginning; otherwise it starts at the
        // key. next returns 0 at the end.
        UlIndex.IndexPos pos = key.length == 0 ? new UlIndex.IndexPos() : new UlIndex.IndexPos(key, new boolean[key.length]);
        List<Integer> rows = new ArrayList<Integer>();
        for (int row = index.next(s, pos); row != 0; row = index.next(s, pos)) {
            rows.add(row);
        }
        return rows;
    }

    private UlValue chars(String text)
    {
        UlChar c = Support._memmgr.allocUlChar(20);
        c.setChars(text);
        return c;
    }

    @Test
    void entriesFollowTheColumnsDescendingNullsAndRowIds()
    {
        use(new UlDatabase("IndexTestDb")
        {
            public int instantiateTables()
            {
                _table[0] = new UlTable(this, "t", new UlDomain[] { UlDomain.alloc(2), UlDomain.alloc(9, 20) },
                    new boolean[] { false, true }, new int[][] { { ~1, 0 } }, new int[] { 0 }, new int[] { -1 },
                    0, false, -1, 0);
                return 2;
            }
        });
        db.initialize(1, s);
        int x1 = insert(0, 1, "x");
        int y = insert(0, 2, "y");
        int n = insert(0, 3, null);
        int x2 = insert(0, 4, "x");
        UlIndex index = db._table[0]._index[0];
        // "y" comes before both "x" rows, the two "x" rows come in insertion order, and the null
        // row comes last.
        assertEquals(List.of(y, x1, x2, n), scan(index));
        assertEquals(List.of(x1, x2), scan(index, chars("x")));

        // a row inserted after the scan's position is met, a deleted one is not
        UlIndex.IndexPos pos = new UlIndex.IndexPos();
        assertEquals(y, index.next(s, pos));
        index.delete(s, x1, row(0, 1, "x"));
        int x0 = insert(0, 0, "x");
        // After y was read, x1 was deleted and x0 inserted ahead of x2, so the open position meets
        // x0 but not x1.
        assertEquals(List.of(x0, x2, n), List.of(index.next(s, pos), index.next(s, pos), index.next(s, pos)));
        assertEquals(0, s._asa_error);
    }

    @Test
    void stringsFollowTheCollationAndPagesSplitAndEmpty() throws Exception
    {
        use(new SampleDatabase());
        // A case-insensitive collation orders "a", "b", "C" on the name index, where plain
        // comparison would put "C" first.
        db._collation = String::compareToIgnoreCase;
        int b = insert(CUSTOMER, 1, "b");
        int c = insert(CUSTOMER, 2, "C");
        int a = insert(CUSTOMER, 3, "a");
        assertEquals(List.of(a, b, c), scan(db._table[CUSTOMER]._index[2]));

        UlIndex key = db._table[CUSTOMER]._index[0];
        for (int i = 0; i < 600; i++) {
            // 7919 shares no factor with 600, so i*7919 mod 600 visits 0..599 once each, giving
            // ids 4..603 in scrambled order; for example i=1 gives 4+119=123.
            insert(CUSTOMER, 4 + (i * 7919) % 600, "n");
        }
        List<Integer> rows = scan(key);
        // 3 earlier rows plus 600.
        assertEquals(603, rows.size());
        // The root's last field reaches at least 4 after the inserts and falls back to 0 once
        // every row is removed from the indexes.
        assertTrue(((UlIndex.IndexRoot) db._pmemmgr.object(key._root)).last >= 4);
        for (int row : rows) {
            ExpandedRow r = db._table[CUSTOMER].allocExpandedRow(s);
            db._table[CUSTOMER].rowRetrieve(s, row, r);
            db._table[CUSTOMER].deleteRowFromIndexes(s, row, r);
        }
        assertEquals(List.of(), scan(key));
        assertEquals(0, ((UlIndex.IndexRoot) db._pmemmgr.object(key._root)).last);
    }

    @Test
    void duplicateKeysAreRefusedAndEarlierIndexesUndone() throws Exception
    {
        use(new SampleDatabase());
        insert(CUSTOMER, 1, "ann", "a@x");
        // bob and cy both have a null email without error, so nulls do not clash in the unique
        // email index.
        insert(CUSTOMER, 2, "bob", null);
        insert(CUSTOMER, 3, "cy", null);
        assertEquals(0, s._asa_error);

        int dup = insert(CUSTOMER, 4, "dan", "a@x");
        assertEquals(-196, s._asa_error);
        // The -196 row is absent from index 0 too, although the duplicate was in the email column.
        assertFalse(scan(db._table[CUSTOMER]._index[0]).contains(dup));

        s.resetError();
        insert(CUSTOMER, 1, "eve", "e@x");
        // A repeated id 1 gives -193, and the name index still holds three rows, so eve was not
        // added there.
        assertEquals(-193, s._asa_error);
        assertEquals(3, scan(db._table[CUSTOMER]._index[2]).size());
    }

    @Test
    void foreignKeysCheckTheParentAndFindChildren() throws Exception
    {
        use(new SampleDatabase());
        Table customer = db._table[CUSTOMER];
        Table orders = db._table[ORDERS];
        ExpandedRow ann = row(CUSTOMER, 1, "ann");
        ExpandedRow bob = row(CUSTOMER, 2, "bob");
        insert(ann);
        insert(bob);
        // Customer's foreign-key record points at index 1 of ORDERS.
        assertSame(orders._index[1], customer._foreign_keys._foreign_index);

        // A parent id that exists, or a null parent, is accepted; parent 9 is missing, so the call
        // returns false and sets -194.
        assertTrue(orders.rowHasReferences(s, row(ORDERS, 10, 1), 0));
        assertTrue(orders.rowHasReferences(s, row(ORDERS, 11, null), 0));
        assertFalse(orders.rowHasReferences(s, row(ORDERS, 12, 9), 0));
        assertEquals(-194, s._asa_error);

        s.resetError();
        UlIndex fk = customer._foreign_keys._foreign_index;
        fk.start(s, 1, new UlIndex.IndexPos());
        // Before any order exists, a scan for customer 1 finds nothing.
        assertEquals(0, fk.next(new CompareCtl(s, null), s));
        int order = insert(ORDERS, 10, 1);
        assertFalse(customer.rowIsReferenced(s, bob, null, 0));
        assertEquals(0, s._asa_error);
        // ann has a child order, so the call returns true and sets -198.
        assertTrue(customer.rowIsReferenced(s, ann, null, 0));
        assertEquals(-198, s._asa_error);

        ExpandedRow r = orders.allocExpandedRow(s);
        fk.start(s, 1, new UlIndex.IndexPos());
        // Given a CompareCtl holding a row, next also fills that row with the child, order 10.
        assertEquals(order, fk.next(new CompareCtl(s, r), s));
        assertEquals(10, ((UlInteger) r._column._value[0]).getValue());
    }

    @Test
    void indexesAreReadBackAfterReopen(@TempDir Path dir) throws Exception
    {
        String file = dir.resolve("s.udb").toString();
        use(Support.getDatabaseForProject(new SampleDatabase(), "file", file));
        insert(CUSTOMER, 2, "bob");
        insert(CUSTOMER, 1, "ann");
        s.commitTransaction();
        UlDatabase.close(s, db);

        use(Support.getDatabaseForProject(new SampleDatabase(), "file", file));
        // These are row numbers: ann, inserted second, is row 2 and comes first by id.
        assertEquals(List.of(2, 1), scan(db._table[CUSTOMER]._index[0]));
        assertNotNull(db._table[CUSTOMER]._foreign_keys);
        assertTrue(db._table[ORDERS].rowHasReferences(s, row(ORDERS, 10, 1), 0));
        // The reopened primary-key index still refuses id 1 with -193.
        insert(CUSTOMER, 1, "cy");
        assertEquals(-193, s._asa_error);
        UlDatabase.close(s, db);
    }
}
