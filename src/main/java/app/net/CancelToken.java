/*
 * Class with no fields or methods declared.
 */
package app.net;

public class CancelToken {
}
