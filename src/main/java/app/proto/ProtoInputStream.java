package app.proto;

import com.google.protobuf.i_2;
import com.google.protobuf.l0_2;
import com.google.protobuf.t0_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stream.StreamSource;
import stream.WritableStream;

/**
 * Input stream over a message that is consumed once. The message is either written out whole or
 * turned into a byte buffer, and the two fields never both hold data.
 */
public final class ProtoInputStream extends InputStream implements WritableStream, StreamSource
{
    public l0_2 message;
    public ByteArrayInputStream buffer;
    public final t0_2 parser;
    
    public ProtoInputStream(l0_2 message, t0_2 parser)
    {
        this.message = message;
        this.parser = parser;
    }
    
    @Override
    public int available()
    {
        // Before anything is consumed, the message's h() value counts as the bytes left. Once both
        // fields are null, 0 is reported.
        if(message != null) return message.h();
        else if(buffer != null) return buffer.available();
        else return 0;
    }
    
    @Override
    public int writeTo(OutputStream outputStream) throws IOException
    {
        int written;
        if(message != null)
        {
            written = message.h();
            message.writeTo(outputStream);
            // Dropping the message ends the stream, so later reads return -1 and requireMessage
            // throws.
            message = null;
        }
        else if(buffer != null)
        {
            written = (int) ByteStreams.copy(buffer, outputStream);
            buffer = null;
        }
        else
        {
            written = 0;
        }
        
        return written;
    }
    
    @Override
    public int read()
    {
        if(message != null)
        {
            // The first single-byte read turns the message into a buffer, and every later read
            // comes from that buffer.
            buffer = new ByteArrayInputStream(message.j());
            message = null;
        }
        
        return buffer != null?buffer.read():-1;
    }
    
    public l0_2 requireMessage()
    {
        // Valid only before any read or writeTo has consumed the message.
        if(message == null) throw new IllegalStateException("message not available");
        else return message;
    }
    
    @Override
    public int read(byte[] bytes, int start, int size) throws IOException
    {
        if(message != null)
        {
            int availableSize = message.h();
            // A zero count ends the stream at once and clears both sources.
            if(availableSize == 0)
            {
                message = null;
                buffer = null;
                return -1;
            }
            
            // The whole message fits: serialize it straight into the caller's array
            if(size >= availableSize)
            {
                i_2 codedInput = i_2.b0(bytes, start, availableSize);
                message.c(codedInput);
                codedInput.W();
                codedInput.c();
                message = null;
                buffer = null;
                return availableSize;
            }
            
            // The caller's space is too small, so the rest is served from a buffer across further
            // reads.
            buffer = new ByteArrayInputStream(message.j());
            message = null;
        }
        
        return buffer != null?buffer.read(bytes, start, size):-1;
    }
    
    public t0_2 getParser()
    {
        return parser;
    }
}
