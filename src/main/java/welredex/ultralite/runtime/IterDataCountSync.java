/*
 * Holds the running count, threshold, current table number and publications for one counting pass,
 * with predicate checks on by default.
 */
package welredex.ultralite.runtime;

/**
 * Accumulator of UlDatabase.countUploadRows.
 */
class IterDataCountSync
{
    long count;
    long threshold;
    int table_no;
    int publications;
    boolean check_predicates = true;

    IterDataCountSync(long row_threshold, int publications)
    {
        threshold = row_threshold;
        this.publications = publications;
    }
}
