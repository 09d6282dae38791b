/*
 * Defines a stateless object whose clone returns itself and whose hash code is always 0. toString
 * returns a label decoded once in the static initializer, where each char is XORed with one of
 * seven key values chosen by the char's index modulo seven.
 */
package app.net;

public final class Sentinel {

   public Sentinel() {
   }

   public Sentinel(SentinelAccess access) {
   }

   public Sentinel(int ignored) {
   }

   @Override
   public final Object clone() {
      return this;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public boolean equals(Object obj) {
      // Returns true for null or the same reference; a different Sentinel instance is not equal,
      // even though every instance shares hash code 0.
      return obj == null || obj == this;
   }

   @Override
   public String toString() {
      return label;
   }

   public static final String label;

   static {
      char[] chars = "".toCharArray();
      int index = 0;
      int length = chars.length;

      while(true) {
         if (length > index) {
            char ch = chars[index];
            short key;
            switch (index % 7) {
               case 0:  key = 2; break;
               case 1:  key = 114; break;
               case 2:  key = 79; break;
               case 3:  key = 2; break;
               case 4:  key = 10; break;
               case 5:  key = 80; break;
               default: key = 109; break;
            }
            chars[index] = (char) (ch ^ key);
            ++index;
         } else {
            break;
         }
      }
      label = CharArrayStrings.internChars(chars);
   }
}
