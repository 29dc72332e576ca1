package welredex.ultralite.runtime;

import java.util.Calendar;

/**
 * A date and time packed in two ints: high = day number * 1440 + hour * 60 + minute, counting day
 * 1 as 0000-03-01 (proleptic Gregorian); low = second * 1,000,000 + microsecond.
 */
class UlDateTime
{
    int _high;
    int _low;

    UlDateTime(int high, int low)
    {
        _high = high;
        _low = low;
    }

    void expand() { throw new UnsupportedOperationException(); }
    Calendar dateTimeToJavaCalendar() { throw new UnsupportedOperationException(); }
}
