package welredex.ultralite.runtime;

/**
 * Schema part of a database: its name, collation, obfuscation, store file and publications.
 */
abstract class UlDatabaseSchema extends Base
{
    static boolean _default_obfuscates = false;

    String _name;
    Collation _collation;
    boolean _obfuscates;
    String _filename;
    boolean _upload_unknown;
    // publication names; bit k of a publication mask is _publication_names[k]
    protected String[] _publication_names = new String[0];

    /**
     * The initial last-download time, 1900-01-01 00:00:00.
     */
    long getLastDownload(UlErrorCtl err, int stream)
    {
        return (long) 999218880 << 32;
    }

    int getPublicationCount()
    {
        return _publication_names.length;
    }
}
