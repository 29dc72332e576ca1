/*
 * Turns a source value into the target domain's value holder, choosing by the target domain's
 * code; Dfo.fetchNext calls it for each selected column and sets a negative result as the
 * statement's error. Numeric and integer targets parse the source text through BigDecimal and
 * check range, while character and binary targets check length against the domain's size.
 */
package welredex.ultralite.runtime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;

/**
 * Converts values between domains. Binary targets take the source's bytes; every other target
 * reads the source's text form.
 */
public class DomainConversion
{
    /**
     * Returns 0, or -157 when the value does not fit the target domain or cannot be converted.
     */
    public static int convert(UlSqlStmt stmt, UlDomain to_domain, UlDomain from_domain, UlValue to_value, UlValue from_value)
    {
        // Parse failures from BigDecimal, Double.parseDouble or the date parser surface as these
        // two exception types and become -157 below; any other exception propagates.
        try {
            switch (to_domain.domain()) {
            case 3:
            case 27:
                // Trimming lets padded text such as " 12.5 " parse, since the BigDecimal
                // constructor rejects surrounding spaces.
                return toNumeric(to_domain, (UlNumeric) to_value, new BigDecimal(from_value.toString().trim()));
            case 4: {
                double d = Double.parseDouble(from_value.toString());
                // A finite double beyond float's range, such as 1e39, becomes infinite on the cast
                // and is rejected, while an input that is already infinite passes.
                if (Float.isInfinite((float) d) && !Double.isInfinite(d)) {
                    return -157;
                }
                to_value.setValue(d);
                return 0;
            }
            case 5:
                to_value.setValue(Double.parseDouble(from_value.toString()));
                return 0;
            case 6:
            case 13:
            case 14:
                ((UlDateTime) to_value).setDateTime(UlDateTime.parse(from_value.toString()));
                return 0;
            case 7:
            case 8:
            case 9: {
                String text = from_value.toString();
                // The limit counts UTF-16 chars, so 11 chars into a size of 10 give -157.
                if (text.length() > to_domain.size()) {
                    return -157;
                }
                ((UlChar) to_value).setChars(text);
                return 0;
            }
            case 10:
                ((UlBlob) to_value).setBytes(from_value.toString().getBytes(StandardCharsets.UTF_8));
                return 0;
            case 11: {
                byte[] bytes = from_value.getBytes();
                if (bytes.length > to_domain.size()) {
                    return -157;
                }
                ((UlBinary) to_value).setValue(bytes);
                return 0;
            }
            case 12:
                ((UlBlob) to_value).setBytes(from_value.getBytes());
                return 0;
            default:
                // Integer text goes through BigDecimal, so "12.9" is accepted and truncated below.
                return toInteger(to_domain, (UlInteger) to_value, new BigDecimal(from_value.toString().trim()));
            }
        } catch (NumberFormatException | DateTimeException e) {
            return -157;
        }
    }

    /**
     * Rounds half up to the domain's scale; more integer digits than size - scale do not fit.
     */
    private static int toNumeric(UlDomain domain, UlNumeric value, BigDecimal number)
    {
        BigDecimal n = number.setScale(domain.scale(), RoundingMode.HALF_UP);
        // With size 5 and scale 2, 123.456 becomes 123.46 with 3 integer digits, which fits;
        // 1234.5 has 4 and gives -157.
        if (n.precision() - n.scale() > domain.size() - domain.scale()) {
            return -157;
        }
        value._value = n;
        return 0;
    }

    /**
     * Drops any fraction and checks the range of the domain's size and sign; a bit holds 0 or 1.
     */
    private static int toInteger(UlDomain domain, UlInteger value, BigDecimal number)
    {
        // Truncates toward zero, so -3.7 becomes -3.
        BigInteger n = number.toBigInteger();
        int bits = domain.domain() == 24 ? 1 : domain.size() * 8;
        BigInteger min = BigInteger.ZERO;
        // With size 2, bits is 16: unsigned 0..65535, or signed -32768..32767 after the
        // adjustment.
        BigInteger max = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
        if (domain.signed()) {
            min = BigInteger.ONE.shiftLeft(bits - 1).negate();
            max = max.shiftRight(1);
        }
        if (n.compareTo(min) < 0 || n.compareTo(max) > 0) {
            return -157;
        }
        value.setValue(n.longValue());
        return 0;
    }
}
