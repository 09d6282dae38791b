/*
 * Empty class, declaring no state or behaviour.
 */
package app.net;

public class DrawerPanel {
}
