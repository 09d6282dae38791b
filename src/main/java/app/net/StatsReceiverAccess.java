/*
 * An empty public class that declares no fields, constructors or methods.
 */
package app.net;

public class StatsReceiverAccess {
}
