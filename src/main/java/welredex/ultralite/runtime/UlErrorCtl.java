package welredex.ultralite.runtime;

/**
 * Carries the error state of a runtime call. Implemented by every statement.
 */
interface UlErrorCtl
{
}
