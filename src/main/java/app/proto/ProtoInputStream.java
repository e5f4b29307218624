/*
 * Exposes a protobuf message as an InputStream that serializes it only when needed. The message
 * field holds it until first use. writeTo, and a read whose size fits the whole message, serialize
 * it straight to the target. Smaller reads turn it into a byte buffer that later reads drain. Once
 * consumed the message is dropped, so requireMessage succeeds only while it is still held.
 */
package app.proto;

import com.google.common.io.ByteStreams;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stream.StreamSource;
import stream.WritableStream;

public final class ProtoInputStream extends InputStream implements WritableStream, StreamSource
{
    public MessageLite message;
    public ByteArrayInputStream buffer;
    public final Parser parser;
    
    public ProtoInputStream(MessageLite message, Parser parser)
    {
        this.message = message;
        this.parser = parser;
    }
    
    @Override
    public int available()
    {
        // Before anything is consumed, the message's serialized size counts as the bytes left. Once both
        // fields are null, 0 is reported.
        if(message != null) return message.getSerializedSize();
        else if(buffer != null) return buffer.available();
        else return 0;
    }
    
    @Override
    public int writeTo(OutputStream outputStream) throws IOException
    {
        int written;
        // Writes the message directly and reports its serialized size. If the buffer was already
        // partly read, only its remaining bytes are copied. Either way the source is dropped, so a
        // second call returns 0.
        if(message != null)
        {
            written = message.getSerializedSize();
            message.writeTo(outputStream);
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
            // A single-byte read converts the whole message to bytes first, and later reads
            // continue from this buffer.
            buffer = new ByteArrayInputStream(message.toByteArray());
            message = null;
        }
        
        return buffer != null?buffer.read():-1;
    }
    
    public MessageLite requireMessage()
    {
        if(message == null) throw new IllegalStateException("message not available");
        else return message;
    }
    
    @Override
    public int read(byte[] bytes, int start, int size) throws IOException
    {
        if(message != null)
        {
            int availableSize = message.getSerializedSize();
            // An empty message ends the stream at once.
            if(availableSize == 0)
            {
                message = null;
                buffer = null;
                return -1;
            }
            
            // The whole message fits: serialize it straight into the caller's array
            if(size >= availableSize)
            {
                // Example: with a 10-byte message and size 16, exactly 10 bytes are written at
                // start and 10 is returned. checkNoSpaceLeft throws if fewer bytes than the
                // reported size were written.
                CodedOutputStream codedInput = CodedOutputStream.newInstance(bytes, start, availableSize);
                message.writeTo(codedInput);
                codedInput.flush();
                codedInput.checkNoSpaceLeft();
                message = null;
                buffer = null;
                return availableSize;
            }
            
            // Example: with the same 10-byte message and size 4, it becomes a buffer, this call
            // returns 4, and available then reports 6.
            buffer = new ByteArrayInputStream(message.toByteArray());
            message = null;
        }
        
        return buffer != null?buffer.read(bytes, start, size):-1;
    }
    
    public Parser getParser()
    {
        return parser;
    }
}
