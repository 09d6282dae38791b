/*
 * Keeps the offending BigInteger in value and also puts it in the message.
 */
package app.net;

import java.math.BigInteger;

/* A value too large for the type it was read as. */
public class ConstraintException extends BaseClientException {
    public final BigInteger value;

    public ConstraintException(BigInteger value) {
        super("value out of range: " + value);
        this.value = value;
    }
}
