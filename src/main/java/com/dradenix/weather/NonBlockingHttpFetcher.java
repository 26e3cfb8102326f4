/*
 * Fetches one page for NetworkThread over a selector-driven channel. The caller runs connect(),
 * then calls pollResponse() in a loop while reading getState(), and finally calls close(). Each
 * poll handles one select round and moves the state as the connection completes, the request is
 * written and reply bytes build up in received; response is decoded again from all bytes after
 * every read. The request headers depend on the access type held in the caller's shared data.
 */
package com.dradenix.weather;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one HTTP GET over a non-blocking socket channel on port 80. The state moves from HCS_INIT
 * to HCS_CONNECTED, then HCS_SENT, then HCS_RECEIVED, or ends at HCS_TIMEOUT.
 */
final class NonBlockingHttpFetcher
{
	/**
	 * Read only for its shareData when the request header is built.
	 */
	private NetworkThread 	context;
	private SocketChannel 	channel;
	private ConnectionState state;
	private InetSocketAddress address;
	private Selector 		selector;
	/**
	 * 0 until connect() succeeds, then the wall-clock millisecond the timeout counts from.
	 */
	private long 			startTime;
    private String  		host;
    private String  		path;
    /**
     * null until the first read, then the whole reply received so far as text, header included.
     */
    private String  		response;
    /**
     * Collects raw bytes across polls, which keeps byte counts exact for the Content-Length check.
     */
    private ByteArrayOutputStream received = new ByteArrayOutputStream();
	
	public NonBlockingHttpFetcher(NetworkThread ctx ,String hostName,String urlPath)
	{
		context   = ctx;
		channel   = null;
		state     = ConnectionState.HCS_INIT;
        address   = null;
        startTime = 0;
        host      = hostName;
        path      = urlPath;
	}
	
    private static long now()
    {  
        return new Date().getTime();
    }

	/**
	 * Counts from the moment connect() succeeded. Before that, startTime is 0, so the result is
	 * the whole epoch time in milliseconds.
	 */
	public final long elapsedMillis()
	{
		return now() - startTime;
	}
	
	public final ConnectionState getState()
	{
		return state;
	}

	public final String getResponse()
	{
		return response;
	}

	// The header ends at the first empty line; the ASCII header keeps string and byte offsets equal.
	private boolean isComplete()
	{
		// Example: a header ending at index 100 with Content-Length 50 is complete once 100 + 4 +
		// 50 = 154 bytes have arrived; a reply without Content-Length completes only when the
		// server closes.
		int head = response.indexOf("\r\n\r\n");
		// The pattern requires a CRLF before the name, so it never matches the status line, and
		// (?i) accepts the header name in any case.
		Matcher length = Pattern.compile("(?i)\r\nContent-Length: *(\\d+)").matcher(response);
		// length.start() < head keeps a match inside the body from counting.
		return head >= 0 && length.find() && length.start() < head
				&& received.size() >= head + 4 + Integer.parseInt(length.group(1));
	}

    /**
     * Each close has its own guard, so a failure on the channel still lets the selector close.
     * Both fields are null-checked, so this also works when connect() never ran.
     */
    public final void close()
    {
        try {
        	// Closing the channel also cancels its key in the selector.
        	if(channel != null)
        		channel.close();
        }
        catch (Exception e){}
        
        try{
        	if(selector != null)
        		selector.close();
        }
        catch (Exception e){}
    }
     
	/**
	 * On any failure this logs and returns false. The channel or selector may already be open at
	 * that point, so close() is still needed.
	 */
	public final boolean connect()
    {
		try {
			// This is a process-wide system property. It makes name lookup favour IPv4 addresses
			// when host is resolved below.
			System.setProperty("java.net.preferIPv6Addresses", "false");
	        // InetSocketAddress resolves host here; a failed lookup leaves it unresolved, and the
	        // connect() below then throws.
	        address   = new InetSocketAddress(host,80);
	        selector  = Selector.open();
	        channel   = java.nio.channels.SocketChannel.open();
	        // This must come before connect() and register(), because register() throws
	        // IllegalBlockingModeException for a blocking channel.
	        channel.configureBlocking(false);
	        // A non-blocking connect returns at once. Completion is picked up later through the
	        // OP_CONNECT key in pollResponse().
	        channel.connect(address);
	        channel.register(selector,SelectionKey.OP_CONNECT);
	        // The 40-second timeout clock starts only after the whole setup succeeded.
	        startTime = now();
	
	        return true;
		}
		catch (Exception e)
		{
			Log.d("skyapp-----------","Prapare , m_url = " + host + ", error = " + e.toString());
		    e.printStackTrace();
			return false;
		}
    }

	/**
	 * Handles one select round per call, blocking until a key is ready. It returns false on an
	 * exception or a timeout, otherwise true; callers learn progress from getState().
	 */
	public final boolean pollResponse()
    {
		// New 1024-byte buffers are made on each call, so nothing left in them carries over to the
		// next poll.
		ByteBuffer readBuffer  = ByteBuffer.allocate(1024);
		ByteBuffer writeBuffer = ByteBuffer.allocate(1024);

		try{
			// With zero ready keys the loop is skipped and the call still returns true.
			if(selector.select() > 0)
			{
				Set<SelectionKey> keys = selector.selectedKeys();
				for(SelectionKey key : keys)
				{
	                if(key.isConnectable())
	                {
	                	// finishConnect() throws when the connection was refused, which ends the
	                	// call through the catch with false.
	                	if(channel.isConnectionPending())
	                		channel.finishConnect();

	                	// Registering again replaces the interest set on the same key, so later
	                	// rounds see read and write readiness instead of connect.
	                	channel.register(selector,SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	                	state = ConnectionState.HCS_CONNECTED;
	
	                	Log.d("skyapp-----------","isConnectable()");
	                	continue;
	                }
	
	                // a writable key that was already sent falls through to the read check
	                if(key.isWritable() && state != ConnectionState.HCS_SENT)
	                {
	                	writeBuffer.clear();

	                	String strSend = "";
	            		// Under AT_CMWAP the Host header names a different address, and the site
	            		// itself is carried in X-Online-Host.
	            		if(context.shareData.accessType == AccessType.AT_CMWAP)
	            		{
	            			Log.d("skyapp-----------","CreateHttpHead() = 10.0.0.172");
	    					strSend = "GET " + path +
	    		            " HTTP/1.1\r\n" +
	    		            "Accept: */*\r\n" +
	    		            "Accept-Language: zh-cn\r\n" +
	    		            "Accept-Encoding: deflate\r\n" +
	    		            "X-Online-Host: weather.skyapp.example:80\r\n" +
	    		            "Host: 10.0.0.172:80\r\n" +
	    		            "User-Agent: Nokia6600/1.0 (3.38.0)\r\n" +
	    		            "Connection: Keep-Alive\r\n\r\n";
	            		}
	            		else
	            		{
	            			Log.d("skyapp-----------","CreateHttpHead() = normal");
	    					strSend = "GET " + path +
	    		            " HTTP/1.1\r\n" +
	    		            "Accept: */*\r\n" +
	    		            "Accept-Language: zh-cn\r\n" +
	    		            "Accept-Encoding: deflate\r\n" +
	    		            "User-Agent: android\r\n" +
	    		            "Host: weather.skyapp.example\r\n" +
	    		            "Connection: Keep-Alive\r\n\r\n";
	            		}
	
	            		// getBytes() uses the default charset; a request longer than 1024 bytes
	            		// makes put() throw BufferOverflowException, which ends the poll in the
	            		// catch.
	            		writeBuffer.put(strSend.toString().getBytes());
	                    // flip() sets the limit to the bytes put and the position to zero, so
	                    // write() sends exactly the request.
	                    writeBuffer.flip();
	                    // The request goes out in one write into a 1024-byte buffer. The state
	                    // becomes HCS_SENT whatever count write() returns.
	                    channel.write(writeBuffer);
	                    state = ConnectionState.HCS_SENT;
	                    
	                	Log.d("skyapp-----------","isWritable()");
	                	continue;
	                }
	
	                if(key.isReadable())
	                {
	                	readBuffer.clear();
	                	// Reads at most 1024 bytes per round and appends them. The response is
	                	// received when the server closes or the body reaches its Content-Length.
	                	int count = channel.read(readBuffer);
	                    readBuffer.flip();
	            	    byte merchant[] = new byte[readBuffer.limit()];
	            	    readBuffer.get(merchant);
	            	    received.write(merchant);
	            	    // Bytes are decoded with the platform default charset.
	            	    response = new String(received.toByteArray());
	            	    
	                	Log.d("skyapp-----------","isReadable() = " + response);
	                	// HCS_RECEIVED does not remove the key; the caller stops polling when it
	                	// sees this state.
	                	if(count < 0 || isComplete())
	                		state = ConnectionState.HCS_RECEIVED;
	                    continue;
	                }
	
                	// Reached only for keys that matched none of the branches above, so the 40 *
                	// 1000 = 40000 ms limit is checked only then.
                	long elapsed = now() - startTime;
	
                	if(elapsed > 40 * 1000)
                	{
                		state = ConnectionState.HCS_TIMEOUT;
                		keys.clear();
    	                return false;
                	}
	            }

				// Selected keys must be cleared by hand; otherwise the next select() reports them
				// again.
				keys.clear();
			}  //if
		}
		catch (Exception e)
		{
			// A failure leaves state as it was, so the caller gets false with no change of state.
			Log.d("skyapp-----------","GetHttpResponse , error = " + e.toString());
		    e.printStackTrace();
			return false;
		}
		
		return true;
    }
}
