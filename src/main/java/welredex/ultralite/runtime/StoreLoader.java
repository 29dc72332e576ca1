package welredex.ultralite.runtime;

import java.util.Properties;

/**
 * Makes the persistent memory manager of a store from the "persist" and "persistfile"
 * properties.
 */
class StoreLoader
{
    PermMemMgr loadMemMgr(Properties props, UlDatabase db, int[] error_out)
    {
        throw new UnsupportedOperationException();
    }

    PermMemMgr loadMemNot()
    {
        throw new UnsupportedOperationException();
    }
}
