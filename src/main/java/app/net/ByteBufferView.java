/*
 * Implements the ByteBufferBase reads and writes over a wrapped ByteBuffer, using absolute
 * positions passed in Object[] arguments. copyFrom slices the source region and hands it to
 * putBuffer. putBuffer copies through the backing array via putBytes when one exists, and
 * otherwise through a temporarily narrowed source limit. putBytes and slice move this buffer's
 * position and limit, then restore them with resetPosition so the buffer spans 0 to capacity
 * again.
 */
package app.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferView extends ByteBufferBase 
{	
	public ByteBuffer buffer;
	
	@Override
	public int getInt(Object[] args)
	{
		// Absolute reads leave the position and limit unchanged.
		int pos = (Integer) args[0];
		return buffer.getInt(pos);
	}
	
	@Override
	public byte getByte(Object[] args)
	{
		int pos = (Integer) args[0];
		return buffer.get(pos);
	}
	
	@Override
	public short getShort(Object[] args)
	{
		int pos = (Integer) args[0];
		return buffer.getShort(pos);
	}

	@Override
	public void copyFrom(Object[] args) {
		int myPos = (Integer) args[0];
		ByteBufferBase source = (ByteBufferBase) args[1];
		int sourcePos = (Integer) args[2];
		int len = (Integer) args[3];
		// The slice starts at sourcePos and spans len bytes, so sourcePos 10 and len 4 cover
		// source bytes 10..13.
		ByteBuffer sourceBuf = source.slice(new Object[] { sourcePos, len });

		putBuffer(new Object[] { myPos, sourceBuf, len });
	}

	@Override
	public void putBuffer(Object[] args) {
		int pos = (Integer) args[0];
		ByteBuffer source = (ByteBuffer) args[1];
		int len = (Integer) args[2];
		// Checked only when assertions are enabled: len must not exceed the bytes the source still
		// has left.
		assert (len <= source.remaining());

		boolean ENABLE = BufferedSource.closed;
		if (source.hasArray()) {
			byte[] bytes = source.array();
			// arrayOffset is added because a heap buffer made by slice can begin partway into its
			// backing array.
			int arrayPos = source.position() + source.arrayOffset();

			putBytes(new Object[] { pos, bytes, arrayPos, len });
			((Buffer) source).position(source.position() + len);
			
			// When BufferedSource.closed is false, the array copy finishes the call. Otherwise the
			// call toggles AsyncChannel.checked and goes on to the limit-based copy.
			if (!ENABLE) {
				return;
			}
			AsyncChannel.checked = !AsyncChannel.checked;
		}
		
		// Setting the source limit to position + len makes put copy exactly len bytes. For
		// example, position 5 and len 3 give limit 8. The finally block restores the old limit
		// even if put throws.
		int oldLimit = source.limit();
		int newLimit = source.position() + len;
		try {
			((Buffer) source).limit(newLimit);
			((Buffer) buffer).position(pos);
			buffer.put(source);
		} finally {
			((Buffer) source).limit(oldLimit);
		}
	}

	@Override
	public void putBytes(Object[] args) {
		int pos = (Integer) args[0];
		byte[] bytes = (byte[]) args[1];
		int off = (Integer) args[2];
		int len = (Integer) args[3];
		try {
			((Buffer) buffer).position(pos);
			buffer.put(bytes, off, len);
		} finally {
			// Restoring 0..capacity keeps later calls from starting at a stale position or limit
			// left by this write.
			resetPosition(new Object[0]);
		}
	}
	
	@Override
	public boolean isHeap(Object[] args)
	{
		return (!(buffer.isDirect()));
	}

	@Override
	public ByteBuffer slice(Object[] args)
	{
		int pos = (Integer) args[0];
		int len = (Integer) args[1];
		try {
			((Buffer) buffer).position(pos);
			((Buffer) buffer).limit(pos + len);
			// The returned slice shares content with this buffer, so writes through it show up
			// here, and its index 0 corresponds to pos.
			return buffer.slice();
		} finally {
			resetPosition(new Object[0]);
		}
	}
	
	@Override
	public long getLong(Object[] args)
	{
		int pos = (Integer) args[0];
		return buffer.getLong(pos);
	}
	
	public final void resetPosition(Object[] args)
	{
		((Buffer) buffer).position(0);
		((Buffer) buffer).limit(capacity);
	}
	
	protected ByteBufferView()
	{
		super(null, 0, 0);
		
	}
}
