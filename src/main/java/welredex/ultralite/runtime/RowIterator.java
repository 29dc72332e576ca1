package welredex.ultralite.runtime;

/**
 * Iterator over the rows that reference a parent row, passed on to UlIndexForeign.rowIsReferenced.
 */
interface RowIterator
{
}
