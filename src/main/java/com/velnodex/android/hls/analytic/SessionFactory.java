package com.velnodex.android.hls.analytic;

import android.os.Build;

import com.velnodex.android.hls.analytic.impl.RequestHandler;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * Factory for creating a {@link com.velnodex.android.hls.analytic.Session}.
 */
public class SessionFactory implements Runnable 
	{
	/**
	 * Interface to listen for when the master playlist has been read.
	 */
	public interface SessionFactoryListener
		{
		/**
		 * Called when the master playlist has been successfully processed.
		 * The play url can be acquired from {@link #getPlayerUrl(String)} 
		 * @param factory instance to get the play url from
		 */
		void onMasterPlaylistProcessed(SessionFactory factory);
		}

	private final HttpService mHttpService;
	/**
	 * One context is shared by every Task. That works because the single-thread executor never
	 * runs two Tasks at once.
	 */
	private final BasicHttpContext mHttpContext = new BasicHttpContext();
	private final BasicHttpProcessor mHttpProcessor = new BasicHttpProcessor();
	private final HttpRequestHandlerRegistry mRegistry = new HttpRequestHandlerRegistry();
	private final RequestHandler mRequestHandler;
	private final ServerSocket mServerSocket;
	private final ExecutorService mExecutor;
	private final int mPort;
	private boolean mRunning;
	
	/**
	 * Factory constructor.  Must use the static {@link #create(EventListener, Session.SessionProperties)}
	 * or {@link #createWithThread(EventListener, Session.SessionProperties)} to generate the factory instance.
	 */
	private SessionFactory(ServerSocket serverSocket, final EventListener<Session> callback, Session.SessionProperties properties)
		{
		mServerSocket = serverSocket;
		mPort = mServerSocket.getLocalPort();
		// Single thread, so connections are served one at a time, in the order they were accepted.
		mExecutor = Executors.newSingleThreadExecutor();

		// These interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
		// Connection headers to every response.
		mHttpProcessor.addInterceptor(new ResponseDate());
		mHttpProcessor.addInterceptor(new ResponseServer());
		mHttpProcessor.addInterceptor(new ResponseContent());
		mHttpProcessor.addInterceptor(new ResponseConnControl());
		mHttpService = new HttpService(mHttpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		mRequestHandler = new RequestHandler(mPort, callback, properties);
		// The "*" pattern sends every request path to the one RequestHandler.
		mRegistry.register("*", mRequestHandler);
		mHttpService.setHandlerResolver(mRegistry);
		YoLog.d(2, Constant.getLogTag(), "SessionFactory listening on port" + mPort);
		}
	
	/**
	 * Create a new SessionFactory instance.
	 * 
	 * @param callback                 Callback when URL conversion has completed
	 * @param properties               Session creation properties
	 * @return                         New SessionFactory instance, or null on failure.
	 */
	public static SessionFactory create(EventListener<Session> callback, Session.SessionProperties properties)
		{
		// Below API level 11 no factory is made and null is returned.
		if (Build.VERSION.SDK_INT < 11)			
			{
			YoLog.e(Constant.getLogTag(), "Incompatible version of Android");
			return null;
			}
		// A null callback also yields null, without logging.
		if (callback == null)
			{
			return null;
			}
        try
        	{
        	// Port 0 lets the system pick a free port; the constructor reads the chosen one back
        	// through getLocalPort().
        	ServerSocket serverSocket = new ServerSocket(0);
        	serverSocket.setReuseAddress(true);
        	return new SessionFactory(serverSocket, callback, properties);
        	}
        catch (Exception e)
        	{
        	YoLog.e(Constant.getLogTag(), "Failed to open ServerSocket");
        	return null;
        	}
		}

	/**
	 * Create a new SessionFactory instance within a new thread.
	 * 
	 * @param callback                 Callback when URL conversion has completed.
	 * @param properties               Session creation properties
	 * @return                         New SessionFactory instance, or null on failure.
	 */
	public static SessionFactory createWithThread(EventListener<Session> callback, Session.SessionProperties properties)
		{	
		SessionFactory instance = create(callback, properties);
		if (instance != null)
			{
			// The new thread blocks in accept() inside run(), so the caller returns at once. A
			// null instance starts no thread.
			new Thread(instance).start();
			}
		return instance;
		}
	
	public String getMetadata(String key)
		{
		return mRequestHandler.getMetadata(key);
		}
	
	/**
	 * Get the port that the internal {@link ServerSocket} is currently using.
	 * 
	 * @return Port number in use
	 */
	public int getPort()
		{
		return mPort;
		}
	
	/**
	 * Get the url for the given (variant) playlist
	 * It is assumed that the master playlist will have been read, otherwise the returned url will be malformed.
	 * 
	 * @param name  Name of (variant) playlist to use for generating the url
	 * @return      Url ready for playing with a HLS media player
	 */
	public String getPlayerUrl(String name)
		{
		return "http://localhost:" + mPort + "/" + name;
		}
	
	/**
	 * Starts listening for incoming connections.
	 */
	public void run() 
		{
        try 
        	{
            mRunning = true;
            while (mRunning) 
            	{           	
            	try
                    {
            		// Blocks until a connection arrives. Once shutdown() closes the socket, this
            		// throws; the inner catch logs it and the loop re-tests mRunning.
            		Socket socket = mServerSocket.accept();           
            		Task task = new Task(socket);
            	    YoLog.d(2, Constant.getLogTag(), "accept connection on socket");
            	    mExecutor.execute(task);
                    }
				catch (Throwable e)
					{
					// Guard against Throwables and continue processing
            		YoLog.e(Constant.getLogTag(), e.getMessage());
					}
            	}
            // Reached only after shutdown(). Queued Tasks still finish, but no new ones are taken.
            mExecutor.shutdown();
            }
        catch (Throwable e) 
        	{
        	YoLog.e(Constant.getLogTag(), e.getMessage());
        	final StackTraceElement[] stackTrace = e.getStackTrace();
        	for (final StackTraceElement element : stackTrace)
        		{
        		YoLog.e(Constant.getLogTag(), element.toString());
        		}
        	}
		}

	/**
	 * Shut down the currently running server socket and break the
	 * listening thread.
	 */
	public void shutdown() 
		{
		// Cleared before the close, so the accept() failure caused by the close ends the loop
		// instead of being retried.
		mRunning = false;
        try 
        	{
            mServerSocket.close();
            } 
        catch (IOException ignored) 
        	{}
        YoLog.d(256, Constant.getLogTag(), "socket closed");
	    }

	private class Task implements Runnable 
		{
	    private final Socket mSocket;

	    public Task(Socket socket) 
	    	{
	        mSocket = socket;
	    	}

		public void run() 
			{
			try              
				{
				DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();

				serverConnection.bind(mSocket, new BasicHttpParams());
				YoLog.d(2, Constant.getLogTag(), "servicing request");
				// Each accepted connection serves exactly one request.
				mHttpService.handleRequest(serverConnection, mHttpContext);
				serverConnection.shutdown();
				// This calls SessionFactory.shutdown(), so the factory stops accepting after the
				// first request handled without an exception. If handling throws, it keeps
				// listening.
				shutdown();
	        	}
	        catch (final Throwable e)
	        	{
	        	try
	        		{
	        		mSocket.close();
	        		}
	        	catch (IOException ignored)
	        		{}
        		// getMessage() can be null; toString() still names the exception class.
        		final String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
        		YoLog.e(Constant.getLogTag(), message);
	        	final StackTraceElement[] stackTrace = e.getStackTrace();
	        	for (final StackTraceElement element : stackTrace)
	        		{
	        		YoLog.e(Constant.getLogTag(), element.toString());
	        		}
	        	}
			}	        
		}
	}
