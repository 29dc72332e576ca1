package welredex.ultralite.runtime;

/**
 * Options of a synchronization.
 */
public class UlSynchOptions
{
    // "host=...;port=..." of the sync server
    public String _stream_parms;
    // the transport; null for a new UlStream
    public UlStream _stream;
    public String _user_name;
    public String _script_version;
    // bit k is publication k of the database; 0 for every publication
    public int _publication_mask;
}
