package app.net;

import java.nio.ByteBuffer;
import java.security.PrivilegedAction;

public final class ByteBufferAction implements PrivilegedAction
{
   public final ByteBuffer buffer;
   
   public ByteBufferAction(ByteBuffer buffer)
   {
      this.buffer = buffer;
   }
   
   @Override
   public Object run()
   {
      return DirectBufferReflection.invokeUnsafe(this.buffer);
   }
}
