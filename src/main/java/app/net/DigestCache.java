/*
 * Returns the name unchanged and ignores the class and the third argument.
 */
package app.net;

public class DigestCache {

    /* The name of the method to look up on the given class. */
    public static String mapMethodName(String name, Class type, Object unused) {
        return name;
    }
}
