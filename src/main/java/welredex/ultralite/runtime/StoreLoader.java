package welredex.ultralite.runtime;

import java.util.Properties;

/**
 * Makes the persistent memory manager of a store from the "persist" and "persistfile"
 * properties.
 */
class StoreLoader
{
    /**
     * Opens a file store ("file" or "cfile"). For "none" it returns null, so the caller falls back
     * to loadMemNot.
     */
    PermMemMgr loadMemMgr(Properties props, UlDatabase db, int[] error_out)
    {
        if (props.getProperty("persist", "none").equals("none")) {
            return null;
        }
        PermMemMgr memmgr = new PermMemMgr();
        memmgr.initialize(props, db);
        error_out[0] = memmgr._error;
        return memmgr._error == 0 ? memmgr : null;
    }

    PermMemMgr loadMemNot()
    {
        return new PermMemMgr();
    }
}
