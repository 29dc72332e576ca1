package welredex.ultralite.runtime;

/**
 * A binary value.
 */
class UlBinary extends UlValue
{
}
