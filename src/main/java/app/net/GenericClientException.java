/*
 * Carries the fixed message "end of input" and nothing else.
 */
package app.net;

/* The input ran out. */
public class GenericClientException extends BaseClientException {
    public GenericClientException() {
        super("end of input");
    }
}
