package welredex.ultralite.runtime;

/**
 * Transport of a synchronization.
 */
public class UlStream
{
}
