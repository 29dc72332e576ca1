package welredex.ultralite.runtime;

/**
 * Lifetime of a runtime object: it is active until it is completed.
 */
class Base
{
    private boolean _completed;

    boolean isActive()
    {
        return !_completed;
    }

    void markAsFreeableBySystem()
    {
        _completed = false;
    }

    void completed()
    {
        _completed = true;
    }
}
