package welredex.ultralite.runtime;

/**
 * Error tables: the same position of _codes, _states and UlDefn's messages describes one code.
 * Position 0 holds code 0 and is never turned into an exception.
 */
public class AsaError
{
    public static int[] _codes = {
        0,
        100,
        111,
        -78,
        -83,
        -99,
        -102,
        -103,
        -108,
        -157,
        -159,
        -188,
        -301,
        -309,
        -651,
        -749,
        -193,
        -194,
        -196,
        -198,
        -82,
        -840,
        -95,
        -195,
        -140,
        -758,
        -759,
        -197,
        -85,
        -280,
    };

    public static String[] _states = {
        "00000",
        "02000",
        "07005",
        "HY000",
        "08001",
        "08003",
        "08004",
        "28000",
        "08003",
        "22018",
        "07009",
        "07002",
        "HY000",
        "HY001",
        "HY000",
        "0A000",
        "23505",
        "23503",
        "23505",
        "23503",
        "08001",
        "28000",
        "HY000",
        "23502",
        "28000",
        "55000",
        "22003",
        "24000",
        "08S01",
        "42000",
    };
}
