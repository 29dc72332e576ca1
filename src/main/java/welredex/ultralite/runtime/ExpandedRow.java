/*
 * Converts a row between its column values in memory and the byte form held in a StoredRow, and
 * manages the chunk chains in the persistent store that hold long values. store fills three
 * buffers (the prefix, the blob handles, the other values) in one pass and joins them in that
 * order. retrieve reads them back in the same order, and free walks the same handle section to
 * release each chain before the row itself.
 */
package welredex.ultralite.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A row in memory: its column values with its state and the connection holding a change.
 * <p>
 * Stored form: a prefix of null bits (one per column) followed by the values of BIT columns,
 * then the 4-byte handle of each LONG VARCHAR or LONG BINARY column's chunk chain (0 for null),
 * then every other non-null column in its own encoding.
 */
class ExpandedRow
{
    /**
     * Most bytes one chunk holds; every chunk of a chain is full except possibly the last.
     */
    private static final int CHUNK_SIZE = 1024;

    Table _table;
    UlSqlda _column = new UlSqlda();
    byte _state;
    byte _connection_id;

    /**
     * Null flags and BIT values are set for every column, but long and other values only for the
     * first num_columns. Every blob handle is still read, so the stream reaches the value section
     * whatever num_columns is.
     */
    void retrieve(StoredRow srow, int num_columns, UlSqlStmt stmt)
    {
        UlDomain[] domains = _table._domains;
        byte[] data = srow._data;
        // BIT values start right after the null bits: with 10 columns the first BIT value is bit
        // 10, which is bit 2 of byte 1.
        int bit = domains.length;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, _table._stored_prefix_size, data.length));
            for (int i = 0; i < domains.length; i++) {
                _column._null[i] = (data[i / 8] & (1 << (i % 8))) != 0;
                if (domains[i].storeValueInPrefix()) {
                    ((UlInteger) _column._value[i]).setValue((data[bit / 8] & (1 << (bit % 8))) != 0 ? 1 : 0);
                    bit++;
                } else if (domains[i].isBlob()) {
                    int handle = in.readInt();
                    // A zero handle leaves the value object as it was; the null flag alone records
                    // the null.
                    if (i < num_columns && handle != 0) {
                        ((UlBlob) _column._value[i]).setBytes(readChain(stmt, handle));
                    }
                }
            }
            // Runs only after the whole handle section is consumed, because the other values
            // follow it. Null columns were never written, so they are skipped.
            for (int i = 0; i < num_columns; i++) {
                if (!_column._null[i] && !domains[i].storeValueInPrefix() && !domains[i].isBlob()) {
                    _column._value[i].read(in);
                }
            }
        } catch (IOException e) {
            stmt.setError(-301);
        }
    }

    /**
     * Encodes the row into stored_row, writing a new chunk chain for each long value, and returns
     * the stored size.
     */
    int store(StoredRow stored_row, UlSqlStmt stmt)
    {
        // The handle section has to come before every other value, so the parts are buffered
        // separately and joined afterwards.
        UlDomain[] domains = _table._domains;
        byte[] prefix = new byte[_table._stored_prefix_size];
        ByteArrayOutputStream blobs = new ByteArrayOutputStream();
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        int bit = domains.length;
        try {
            DataOutputStream blob_out = new DataOutputStream(blobs);
            DataOutputStream value_out = new DataOutputStream(values);
            for (int i = 0; i < domains.length; i++) {
                boolean is_null = _column._null[i];
                if (is_null) {
                    prefix[i / 8] |= 1 << (i % 8);
                }
                if (domains[i].storeValueInPrefix()) {
                    if (!is_null && ((UlInteger) _column._value[i]).getValue() != 0) {
                        prefix[bit / 8] |= 1 << (bit % 8);
                    }
                    bit++;
                } else if (domains[i].isBlob()) {
                    // Every blob column takes four bytes, 0 when null, so free can step over them
                    // at fixed offsets.
                    blob_out.writeInt(is_null ? 0 : writeChain(stmt, ((UlBlob) _column._value[i]).getBytes()));
                } else if (!is_null) {
                    _column._value[i].write(value_out);
                }
            }
        } catch (IOException e) {
            stmt.setError(-301);
        }
        // Must match the order retrieve and free expect: prefix, handles, values.
        byte[] data = new byte[prefix.length + blobs.size() + values.size()];
        System.arraycopy(prefix, 0, data, 0, prefix.length);
        System.arraycopy(blobs.toByteArray(), 0, data, prefix.length, blobs.size());
        System.arraycopy(values.toByteArray(), 0, data, prefix.length + blobs.size(), values.size());
        stored_row._data = data;
        return data.length;
    }

    /**
     * Frees a stored row of table and the chunk chains of its long values.
     */
    static void free(UlSqlStmt stmt, Table table, int handle)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        StoredRow row = memmgr.storedRowReadLock(stmt, handle);
        int offset = table._stored_prefix_size;
        for (UlDomain d : table._domains) {
            if (d.isBlob()) {
                // Handles sit right after the prefix, four bytes per blob column in column order,
                // as store lays them out.
                freeChain(stmt, row.readInt(offset, true));
                offset += 4;
            }
        }
        memmgr.storedRowReadUnlock(stmt, row, handle);
        memmgr.storedRowFree(stmt, handle);
    }

    private static int writeChain(UlSqlStmt stmt, byte[] bytes)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        int next = 0;
        // The chunk count rounds up, with at least one. For 2500 bytes there are 3 chunks: k = 2
        // covers bytes 2048 to 2499 and has no successor, then k = 1 and k = 0 each link to the
        // chunk made before, and the k = 0 handle is returned. An empty value still gets one empty
        // chunk, which tells it apart from a null.
        for (int k = Math.max(1, (bytes.length + CHUNK_SIZE - 1) / CHUNK_SIZE) - 1; k >= 0; k--) {
            UlBlob.Chunk chunk = new UlBlob.Chunk();
            chunk._data = java.util.Arrays.copyOfRange(bytes, k * CHUNK_SIZE, Math.min(bytes.length, (k + 1) * CHUNK_SIZE));
            chunk._link_next = next;
            chunk._ref_count = 1;
            next = memmgr.objectNew(chunk);
        }
        return next;
    }

    private static byte[] readChain(UlSqlStmt stmt, int handle)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (handle != 0) {
            UlBlob.Chunk chunk = memmgr.blobChunkReadLock(stmt, handle);
            out.write(chunk._data, 0, chunk._data.length);
            memmgr.blobChunkReadUnlock(stmt, chunk, handle);
            handle = chunk._link_next;
        }
        return out.toByteArray();
    }

    /**
     * Drops one reference from the top chunk and frees the chain once the last one is gone.
     */
    private static void freeChain(UlSqlStmt stmt, int handle)
    {
        PermMemMgr memmgr = stmt.persistentMemMgr();
        // Handle 0 is a null value with nothing to free. Only the top chunk's count decides
        // whether the chain is still shared.
        if (handle == 0 || --memmgr.blobChunkWriteLock(stmt, handle)._ref_count > 0) {
            return;
        }
        while (handle != 0) {
            // The link is read before freeing, because a freed handle no longer leads to its
            // chunk.
            int next = memmgr.blobChunkReadLock(stmt, handle)._link_next;
            memmgr.blobChunkFree(stmt, handle);
            handle = next;
        }
    }
}
