/*
 * Offers a print method that accepts a message and does nothing with it.
 */
package app.net;

public class DebugLog {

   public static void print(String msg) {
   }
}
