package welredex.ultralite.runtime;

/**
 * Callback registered for a GPD slot with PermMemMgr.registerGpdCallback.
 */
abstract class GpdIterCallback
{
    abstract boolean func(UlSqlStmt s, int gpd_id, int iter_id, Object obj);
}
