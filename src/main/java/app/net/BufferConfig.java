/*
 * Empty class with no fields or methods declared.
 */
package app.net;

public class BufferConfig {
}
