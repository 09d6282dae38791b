/*
 * Turns a char array into its interned String, so equal contents share one instance.
 */
package app.net;

public final class CharArrayStrings {

   public static String internChars(char[] chars) {
      return (new String(chars)).intern();
   }
}
