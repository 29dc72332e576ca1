package welredex.ultralite.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Persistent store: one handle space of stored objects (rows, map roots and pages, blob chunks,
 * index roots and pages), the GPD and TPD slots, the table store and the storage state. "none"
 * keeps it in memory; "file" and "cfile" also write its whole image to a file at each commit,
 * checkpoint, state change and close, and read it when opened.
 */
class PermMemMgr
{
    private static final int MAGIC = 0x554c5354;
    private static final int FLAG_OBFUSCATED = 1;
    private static final int FLAG_ENCRYPTED = 2;
    static final int GPD_COUNT = 4;

    // stored objects by handle; handle 0 is "none"
    private Object[] _objects = new Object[64];
    private int[] _gpd = new int[GPD_COUNT];
    private int[] _table_store = new int[0];
    private int[][] _tpd = new int[0][];
    private byte _state;
    private int _signature1;
    private int _signature2;
    private GpdIterCallback[] _callbacks = new GpdIterCallback[GPD_COUNT];
    private MemMgrIndex _mmi = new MemMgrIndex(this);

    String _file;
    Properties _props = new Properties();
    private String _key;
    private boolean _obfuscates;
    private boolean _log;
    // error of the last load, 0 if none
    int _error;

    /**
     * Opens the store the properties name: a new one, or the image of an existing file.
     */
    void initialize(Properties props, UlDatabase db)
    {
        _props = props;
        _key = props.getProperty("key");
        _log = props.getProperty("log") != null;
        _obfuscates = db._obfuscates;
        _signature1 = db._signature1;
        _signature2 = db._signature2;
        if (!props.getProperty("persist", "none").equals("none")) {
            _file = props.getProperty("persistfile");
            db._filename = _file;
            if (new File(_file).exists()) {
                load();
            }
        }
        db._state = _state;
    }

    void ulStorageSetState(UlSqlStmt stmt, byte state)
    {
        _state = state;
        write(stmt);
    }

    void ulStorageSetStateWithConnection(UlSqlStmt stmt, byte state, byte conn)
    {
        ulStorageSetState(stmt, state);
    }

    /**
     * Changes that connections still hold are undone before the last image is written; a
     * statement without a connection undoes them through a temporary one.
     */
    void close(UlSqlStmt stmt, UlDatabase db)
    {
        UlConnection own = stmt._connection;
        if (own == null) {
            stmt.setConnection(new UlConnection(db, (byte) 15));
        }
        db.mapIteratePublication(stmt, 0, UlSqlStmt._recover_rows, true, null);
        if (own == null) {
            stmt.setConnection(null);
        }
        write(stmt);
    }

    int getGPD(UlSqlStmt stmt, int gpd_id)
    {
        return _gpd[gpd_id];
    }

    boolean setGPD(UlSqlStmt stmt, int gpd_id, int handle)
    {
        _gpd[gpd_id] = handle;
        return true;
    }

    void registerGpdCallback(UlSqlStmt stmt, int gpd_id, GpdIterCallback callback)
    {
        _callbacks[gpd_id] = callback;
    }

    // ---------------------------------------------------------------
    // Handles
    // ---------------------------------------------------------------

    /**
     * Stores obj under the lowest free handle and returns that handle.
     */
    int objectNew(Object obj)
    {
        int h = 1;
        while (h < _objects.length && _objects[h] != null) {
            h++;
        }
        if (h == _objects.length) {
            Object[] grown = new Object[_objects.length * 2];
            System.arraycopy(_objects, 0, grown, 0, _objects.length);
            _objects = grown;
        }
        _objects[h] = obj;
        return h;
    }

    Object object(int handle)
    {
        return handle > 0 && handle < _objects.length ? _objects[handle] : null;
    }

    void objectFree(int handle)
    {
        _objects[handle] = null;
    }

    // ---------------------------------------------------------------
    // Stored rows and blob chunks
    // ---------------------------------------------------------------

    /**
     * The new row is left in stmt._object.
     */
    int storedRowNew(UlSqlStmt stmt, int size)
    {
        StoredRow row = new StoredRow(size);
        stmt._object = row;
        return objectNew(row);
    }

    void storedRowFree(UlSqlStmt stmt, int handle)
    {
        objectFree(handle);
    }

    StoredRow storedRowReadLock(UlSqlStmt stmt, int handle)
    {
        return (StoredRow) object(handle);
    }

    void storedRowReadUnlock(UlSqlStmt stmt, StoredRow row, int handle)
    {
    }

    StoredRow storedRowWriteLock(UlSqlStmt stmt, int handle)
    {
        return (StoredRow) object(handle);
    }

    void storedRowWriteUnlock(UlSqlStmt stmt, StoredRow row, int handle)
    {
    }

    /**
     * The whole image is encrypted at once, so a stored row needs nothing when the key changes.
     */
    boolean storedRowChangeKey(UlSqlStmt stmt, Object obj, int gpd_id)
    {
        return true;
    }

    UlBlob.Chunk blobChunkReadLock(UlSqlStmt stmt, int handle)
    {
        return (UlBlob.Chunk) object(handle);
    }

    void blobChunkReadUnlock(UlSqlStmt stmt, UlBlob.Chunk chunk, int handle)
    {
    }

    UlBlob.Chunk blobChunkWriteLock(UlSqlStmt stmt, int handle)
    {
        return (UlBlob.Chunk) object(handle);
    }

    void blobChunkWriteUnlock(UlSqlStmt stmt, UlBlob.Chunk chunk, int handle)
    {
    }

    void blobChunkFree(UlSqlStmt stmt, int handle)
    {
        objectFree(handle);
    }

    // ---------------------------------------------------------------
    // Tables: the table store, TPD slots, map roots and pages
    // ---------------------------------------------------------------

    /**
     * Sizes the table store and TPD slots when a store that was written with fewer tables opens.
     */
    void initializeSchema(UlSqlStmt stmt, UlDatabase db)
    {
        if (_table_store.length < db._table.length) {
            tableStoreAllocate(stmt, db._table.length);
        }
    }

    void tableStoreAllocate(UlSqlStmt stmt, int table_count)
    {
        int[] store = new int[table_count];
        int[][] tpd = new int[table_count][];
        for (int i = 0; i < table_count; i++) {
            store[i] = i < _table_store.length ? _table_store[i] : 0;
            tpd[i] = i < _tpd.length ? _tpd[i] : new int[Table.TPD_COUNT];
        }
        _table_store = store;
        _tpd = tpd;
    }

    /**
     * Records the table's map root; the root is left write-locked in stmt._object.
     */
    void tableStoreWrite(UlSqlStmt stmt, Table table, int map_root_handle)
    {
        _table_store[table._tno] = map_root_handle;
        stmt._object = object(map_root_handle);
    }

    /**
     * Returns the table's map-root handle and reads its TPD slots back.
     */
    int tableStoreRead(UlSqlStmt stmt, Table table)
    {
        int[] tpd = _tpd[table._tno];
        for (int i = 0; i < tpd.length; i++) {
            table.setTPD(stmt, i, tpd[i], false);
        }
        return _table_store[table._tno];
    }

    boolean setTPD(UlSqlStmt stmt, Table table, int index, int handle)
    {
        _tpd[table._tno][index] = handle;
        return true;
    }

    int mapRootNew(UlSqlStmt stmt, Table table)
    {
        return objectNew(new MapRoot());
    }

    MapRoot mapRootReadLock(UlSqlStmt stmt, int handle)
    {
        return (MapRoot) object(handle);
    }

    void mapRootReadUnlock(UlSqlStmt stmt, MapRoot root, int handle)
    {
    }

    MapRoot mapRootWriteLock(UlSqlStmt stmt, int handle)
    {
        return (MapRoot) object(handle);
    }

    void mapRootWriteUnlock(UlSqlStmt stmt, MapRoot root, int handle)
    {
    }

    void freeMapRoot(UlSqlStmt stmt, Table table, int handle)
    {
        objectFree(handle);
    }

    MapPage mapPageReadLock(UlSqlStmt stmt, int handle)
    {
        return (MapPage) object(handle);
    }

    void mapPageReadUnlock(UlSqlStmt stmt, MapPage page, int handle)
    {
    }

    MapPage mapPageWriteLock(UlSqlStmt stmt, int handle)
    {
        return (MapPage) object(handle);
    }

    void mapPageWriteUnlock(UlSqlStmt stmt, MapPage page, int handle)
    {
    }

    void freeMapPage(UlSqlStmt stmt, int handle)
    {
        objectFree(handle);
    }

    MemMgrIndex getMemMgrIndex()
    {
        return _mmi;
    }

    // ---------------------------------------------------------------
    // The image
    // ---------------------------------------------------------------

    void changeEncryptionKey(String new_key, UlDatabase db)
    {
        _key = new_key;
        write(null);
    }

    /**
     * Writes the image of a file store.
     */
    void write(UlSqlStmt stmt)
    {
        if (_file == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeByte(_state);
            out.writeInt(_signature1);
            out.writeInt(_signature2);
            out.writeObject(_gpd);
            out.writeObject(_table_store);
            out.writeObject(_tpd);
            out.writeObject(_objects);
            out.close();
            byte[] image = bytes.toByteArray();
            int flags = 0;
            if (_key != null) {
                image = crypt(Cipher.ENCRYPT_MODE, image);
                flags = FLAG_ENCRYPTED;
            } else if (_obfuscates) {
                obfuscate(image);
                flags = FLAG_OBFUSCATED;
            }
            DataOutputStream file = new DataOutputStream(new FileOutputStream(_file));
            file.writeInt(MAGIC);
            file.writeByte(flags);
            file.write(image);
            file.close();
        } catch (IOException | GeneralSecurityException e) {
            if (stmt != null) {
                stmt.setError(-95);
            }
        }
    }

    /**
     * Reads the image of the file; a foreign or damaged file gives -82, a wrong or missing key -840.
     */
    private void load()
    {
        try {
            DataInputStream file = new DataInputStream(new FileInputStream(_file));
            byte[] image;
            int flags;
            try {
                if (file.readInt() != MAGIC) {
                    _error = -82;
                    return;
                }
                flags = file.readByte();
                image = file.readAllBytes();
            } finally {
                file.close();
            }
            if ((flags & FLAG_ENCRYPTED) != 0) {
                if (_key == null) {
                    _error = -840;
                    return;
                }
                image = crypt(Cipher.DECRYPT_MODE, image);
            } else if ((flags & FLAG_OBFUSCATED) != 0) {
                obfuscate(image);
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(image));
            byte state = in.readByte();
            if (in.readInt() != _signature1 || in.readInt() != _signature2) {
                _error = -82;
                return;
            }
            _state = state;
            _gpd = (int[]) in.readObject();
            _table_store = (int[]) in.readObject();
            _tpd = (int[][]) in.readObject();
            _objects = (Object[]) in.readObject();
        } catch (GeneralSecurityException e) {
            _error = -840;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            _error = _key != null ? -840 : -82;
        }
    }

    /**
     * AES keyed from the key text; the image starts with the initialization vector.
     */
    private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(_key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(digest, 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            cipher.init(mode, key);
            byte[] iv = cipher.getIV();
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        }
        cipher.init(mode, key, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    /**
     * A reversible scramble: each byte is xor-ed with a value that depends on its position.
     */
    private static void obfuscate(byte[] data)
    {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) (0xA5 + i * 31);
        }
    }

    // ---------------------------------------------------------------
    // Defragmentation: stored objects move into free lower handles
    // ---------------------------------------------------------------

    boolean isDefragmentable()
    {
        return true;
    }

    void PS_LOG(String msg)
    {
        if (_log) {
            System.out.println(msg);
        }
    }

    /**
     * Moves the object at handle into the lowest free handle below it, counting the move on it.
     * Returns the new handle, or 0 when there is none.
     */
    int move(UlDefragIterator it, int handle)
    {
        for (int h = 1; h < handle; h++) {
            if (_objects[h] == null) {
                _objects[h] = _objects[handle];
                _objects[handle] = null;
                it._blocks_moved++;
                return h;
            }
        }
        return 0;
    }

    boolean mapRootDefrag(UlSqlStmt stmt, UlDefragIterator it)
    {
        Table table = it._db._table[it._table_id];
        int moved = move(it, table._handle_map);
        if (moved != 0) {
            table._handle_map = moved;
            _table_store[table._tno] = moved;
        }
        return moved != 0;
    }

    int mapPageDefrag(UlSqlStmt stmt, UlDefragIterator it, int page_no)
    {
        return move(it, page_no);
    }

    /**
     * Live objects over handle slots up to the highest one in use, in percent.
     */
    int ulStorageGetUtilization(UlSqlStmt stmt)
    {
        int live = 0;
        int top = 0;
        for (int h = 1; h < _objects.length; h++) {
            if (_objects[h] != null) {
                live++;
                top = h;
            }
        }
        return top == 0 ? 100 : live * 100 / top;
    }

    void ulStorageCheckpoint(UlSqlStmt stmt, boolean force)
    {
        write(stmt);
    }
}
