/*
 * Reaches sun.misc.Unsafe through its theUnsafe field by reflection. Any reflective failure,
 * including one thrown inside invokeCleaner, surfaces as IllegalStateException.
 */
package app.net;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

public class DirectBufferReflection {

    /* Frees a direct buffer's memory through sun.misc.Unsafe.invokeCleaner. */
    public static Object invokeUnsafe(ByteBuffer buffer) {
        try {
            Class unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return unsafeClass.getMethod("invokeCleaner", ByteBuffer.class).invoke(field.get(null), buffer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
