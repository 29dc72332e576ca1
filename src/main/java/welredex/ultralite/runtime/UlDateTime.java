package welredex.ultralite.runtime;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date and time packed in two ints: high = day number * 1440 + hour * 60 + minute, counting day
 * 1 as 0000-03-01 (proleptic Gregorian); low = second * 1,000,000 + microsecond. The date, time
 * and timestamp values share this form: a date keeps midnight, a time keeps day 0.
 */
class UlDateTime extends UlValue
{
    // Day number of 1970-01-01, the epoch day 0 of java.time.
    private static final int EPOCH_DAY = 719469;

    int _high;
    int _low;

    // Fields filled by expand().
    int _year;
    int _month;
    int _day;
    int _hour;
    int _minute;
    int _second;
    int _microsecond;

    UlDateTime()
    {
    }

    UlDateTime(int high, int low)
    {
        _high = high;
        _low = low;
    }

    LocalDateTime toLocalDateTime()
    {
        int minutes = Math.floorMod(_high, 1440);
        return LocalDate.ofEpochDay(Math.floorDiv(_high, 1440) - EPOCH_DAY)
            .atTime(minutes / 60, minutes % 60, _low / 1000000, _low % 1000000 * 1000);
    }

    /**
     * Stores the part of the date and time that the value keeps.
     */
    void setDateTime(LocalDateTime t)
    {
        _high = (int) ((t.toLocalDate().toEpochDay() + EPOCH_DAY) * 1440) + t.getHour() * 60 + t.getMinute();
        _low = t.getSecond() * 1000000 + t.getNano() / 1000;
    }

    /**
     * Reads "2024-01-31", "13:45:10" (today's date) or "2024-01-31 13:45:10.123456".
     */
    static LocalDateTime parse(String text)
    {
        String s = text.trim();
        if (s.indexOf(':') < 0) {
            return LocalDate.parse(s).atStartOfDay();
        }
        if (s.indexOf('-') < 0) {
            return LocalDate.now().atTime(LocalTime.parse(s));
        }
        return LocalDateTime.parse(s.replace(' ', 'T'));
    }

    void expand()
    {
        LocalDateTime t = toLocalDateTime();
        _year = t.getYear();
        _month = t.getMonthValue();
        _day = t.getDayOfMonth();
        _hour = t.getHour();
        _minute = t.getMinute();
        _second = t.getSecond();
        _microsecond = t.getNano() / 1000;
    }

    /**
     * The expanded fields in the default time zone, proleptic Gregorian.
     */
    Calendar dateTimeToJavaCalendar()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        calendar.clear();
        calendar.set(_year, _month - 1, _day, _hour, _minute, _second);
        calendar.set(Calendar.MILLISECOND, _microsecond / 1000);
        return calendar;
    }

    String dateText()
    {
        return toLocalDateTime().toLocalDate().toString();
    }

    /**
     * "13:45:10", with ".123456" when there are microseconds.
     */
    String timeText()
    {
        int minutes = Math.floorMod(_high, 1440);
        String text = String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, _low / 1000000);
        return _low % 1000000 == 0 ? text : text + String.format(".%06d", _low % 1000000);
    }

    public String toString()
    {
        return dateText() + " " + timeText();
    }

    public int assign(UlValue from, UlDomain domain)
    {
        _high = ((UlDateTime) from)._high;
        _low = ((UlDateTime) from)._low;
        return 0;
    }

    void write(DataOutput out) throws IOException
    {
        out.writeInt(_high);
        out.writeInt(_low);
    }

    void read(DataInput in) throws IOException
    {
        _high = in.readInt();
        _low = in.readInt();
    }

    int compare(UlValue other, Collation collation)
    {
        UlDateTime o = (UlDateTime) other;
        int c = Integer.compare(_high, o._high);
        return c != 0 ? c : Integer.compare(_low, o._low);
    }
}
