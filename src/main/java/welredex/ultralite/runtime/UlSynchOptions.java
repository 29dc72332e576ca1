package welredex.ultralite.runtime;

/**
 * Options of a synchronization.
 */
public class UlSynchOptions
{
}
