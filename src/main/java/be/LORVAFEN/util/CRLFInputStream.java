package be.LORVAFEN.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Input stream that knows about HTTP line terminators (CR LF), and
 * byte-to-string conversion.
 */
public class CRLFInputStream
extends InputStream {
	private static final byte CR = 13;
	private static final byte LF = 10;
	private Charset charset;
	private InputStream in;
	/**
	 * Carried across calls: set when a line ended on CR, so that an LF read first by the next
	 * readLine is taken as the rest of that CR LF pair.
	 */
	private boolean lastWasCR;
	
	/**
	 * Lines are decoded with the platform default charset until switchToCharset is called.
	 */
	public CRLFInputStream(InputStream _in) {
		this(_in, Charset.defaultCharset());
    }
	
	public CRLFInputStream(InputStream _in, Charset _charset) {
		in = _in;
		charset = _charset;
    }
	
    /**
     * Bytes pass straight through and lastWasCR is left alone, so an LF left behind after a
     * CR-terminated line comes back here as 10.
     */
    @Override
    public int read()
    throws IOException {
       return in.read();
    }  
    
    /**
     * Reads a line from the stream. A line ends at CR, LF or CR LF, or at the
     * end of the stream.
     * @return the text
     * @throws IOException
     */
    public synchronized String readLine()
	throws IOException {
    	int bufferCapacity = 2048;
    	byte[] buffer = new byte[bufferCapacity];
    	int bufferPos = 0;
    	boolean loop = true, lineFilled = false;
    	
    	while (loop) {
	    	int mybyte = in.read();
	    	
	    	switch (mybyte) {
	    	// CR ends the line at once; a bare CR with nothing before it still counts as a line
	    	// and gives "".
	    	case CR:
	    		loop = false;
	    		lineFilled = true;
	    		lastWasCR = true;
	    		break;
	    	// An LF right after a CR belongs to the line the previous CR already ended, so it is
	    	// dropped and reading goes on.
	    	case LF:
	    		if (!lastWasCR) {
	    			loop = false;
	    			lineFilled = true;
	    		}
	    		lastWasCR = false;
	    		break;
	    	// A partial line at end of stream is still returned; only when no byte at all was read
	    	// does an EOFException follow.
	    	case -1:
	    		loop = false;
	    		break;
	    	default:
	    		lastWasCR = false;
	    		lineFilled = true;
	    		// Capacity doubles from 2048. Once it has reached 2^30, one more doubling would
	    		// overflow int, so the line is refused instead.
	    		if (bufferPos == bufferCapacity) {
	    			// grow buffer
	    			if ((bufferCapacity & 1<<30) != 0)
	    				throw new OutOfMemoryError();
	    			
	    			bufferCapacity <<= 1;
	    			byte[] tmp = new byte[bufferCapacity];
	    			System.arraycopy(buffer, 0, tmp, 0, buffer.length);
	    			buffer = tmp;
	    		}
	    		
	    		buffer[bufferPos++] = (byte)mybyte;
	    		break;
	    	}
    	}
    	
    	if (!lineFilled)
    		throw new EOFException();

    	return new String(buffer, 0, bufferPos, charset);
    }
    
    /**
     * Switches to the specified character set for subsequent lines.
     * @param cname charset name
     */
    public synchronized void switchToCharset(String cname) {
    	charset = Charset.forName(cname);
    }
}
