/*
 * A thread that serves HTTP on port 8080 using Apache HttpCore. The constructor adds the response
 * interceptors and maps URL patterns to asset, HTML, PDF, video and audio handlers. run binds the
 * socket and handles one request per accepted connection while the static RUNNING flag stays true.
 * startServer sets the flag and starts the thread; stopServer clears it and closes the socket,
 * which breaks the blocking accept. Startup and network failures go as a "status" string to a
 * Handler, which shows a toast and broadcasts "STOP" so the toggle fragment turns sharing off.
 * getIPAddress supplies the address used to build the shareable link.
 */
package com.welderia.airscan.airshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welderia.airscan.airshare.ui.AssetsHandler;
import com.welderia.airscan.airshare.ui.AudioFileHandler;
import com.welderia.airscan.airshare.ui.HTMLHandler;
import com.welderia.airscan.airshare.ui.PdfFileHandler;
import com.welderia.airscan.airshare.ui.VideoFileHandler;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServer extends Thread {

    public static final int SERVER_PORT = 8080;
    /**
     * Static, so it is shared by all instances. The loop in run reads it, and only startServer
     * sets it to true.
     */
    public static boolean RUNNING = false;
    private ServerSocket serverSocket;
    private Context mContext = null;
    private BasicHttpProcessor httpProcessor = null;
    private BasicHttpContext httpContext = null;
    private HttpService httpService = null;
    private UriHttpRequestHandlerMapper httpRequestHandlerRegistry = null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * handleMessage runs on that thread and not on the server thread; construction fails on a
     * thread without a looper.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The "status" key is filled by the catch blocks in run.
            String errorMessage = msg.getData().getString("status");

            AppUtil.showLongToast(errorMessage);
            AppUtil.showLongToast(errorMessage);

            Intent tmpIntent = new Intent();
            tmpIntent.setAction(AirShareToggleFragment.AirServerEventReceiver.ACTION_STOP);
            mContext.sendBroadcast(tmpIntent);

        }
    };


    public WebServer(Context context) {
        setContext(context);

        httpProcessor = new BasicHttpProcessor();
        httpContext = new BasicHttpContext();

        // Set up the HTTP protocol processor
        httpProcessor.addInterceptor(new ResponseDate());
        httpProcessor.addInterceptor(new ResponseServer());
        httpProcessor.addInterceptor(new ResponseContent());
        httpProcessor.addInterceptor(new ResponseConnControl());

        httpRequestHandlerRegistry = new UriHttpRequestHandlerMapper();
        // "/" is an exact path; patterns with a leading "*" match by suffix, so "/docs/a.pdf" goes
        // to PdfFileHandler.
        httpRequestHandlerRegistry.register("/",
                new HTMLHandler(context));
        httpRequestHandlerRegistry.register("*.html",
                new HTMLHandler(context));
        httpRequestHandlerRegistry.register("/www/*",
                new AssetsHandler(context));
        httpRequestHandlerRegistry.register("*.pdf",
                new PdfFileHandler(context));

        // Matches any path ending in "download.mp4", and the query string is ignored as noted
        // below.
        httpRequestHandlerRegistry.register("*download.mp4",
                new VideoFileHandler(context));
        httpRequestHandlerRegistry.register("*download.3gp",
                new AudioFileHandler(context));


        // The mapper matches the path without its query, which the download links carry.
        httpService = new HttpService(httpProcessor,
                new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory(), httpRequestHandlerRegistry);

    }


    public void run() {

        super.run();
        // Only one outer catch block can run, so at most one message is sent for each run.
        Message myMessage = new Message();
        Bundle resBundle = new Bundle();
        try {
            serverSocket = new ServerSocket();
            // Reuse is set before bind so that a restart can take port 8080 while an earlier
            // socket is still in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(SERVER_PORT));

            // RUNNING is checked only between connections; stopServer ends a blocked accept by
            // closing the socket.
            while (RUNNING) {
                Socket socket = null;
                try {
                    socket = serverSocket.accept();
                    socket.setKeepAlive(true);
                    DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                    serverConnection.bind(socket, new BasicHttpParams());
                    // Each connection serves exactly one request and is then shut down, so a
                    // browser opens a new connection for the next request.
                    httpService.handleRequest(serverConnection, httpContext);
                    serverConnection.shutdown();

                } catch (HttpException e) {
                    L.v("HTTP EXCEPTION Error:" + e.getMessage());
                    e.printStackTrace();
                    socket.close();
                } catch (IOException e) {
                    // One connection failed, as when a browser closes one it opened ahead; the
                    // server goes on unless its own socket was closed.
                    if (serverSocket.isClosed()) {
                        throw e;
                    }
                    L.v("connection error:" + e.getMessage());
                }
            }
            serverSocket.close();

        } catch (BindException e) {
            if (e.getLocalizedMessage() != null) {
                L.v("Printing cause1:" + e.getLocalizedMessage());
                resBundle.putString("status", "Error:" + e.getLocalizedMessage());
                myMessage.setData(resBundle);

                mHandler.sendMessage(myMessage);
            }
            e.printStackTrace();
        } catch (SocketException e) {
            if (e.getLocalizedMessage() != null) {
                L.v("Printing cause2:" + e.getLocalizedMessage());
                if (!e.getLocalizedMessage().contains("Socket closed")) {
                    resBundle.putString("status", "Network Error:" + e.getLocalizedMessage());
                    myMessage.setData(resBundle);
                    mHandler.sendMessage(myMessage);

                }
            }
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            if (e.getLocalizedMessage() != null) {
                L.v("printing cause 3:" + e.getLocalizedMessage());
                resBundle.putString("status", "Error:" + e.getLocalizedMessage());
                myMessage.setData(resBundle);
                mHandler.sendMessage(myMessage);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (e.getLocalizedMessage() != null) {
                L.v("Printing cause4:" + e.getLocalizedMessage());
                resBundle.putString("status", "Error:" + e.getLocalizedMessage());
                myMessage.setData(resBundle);
                mHandler.sendMessage(myMessage);
            }
            e.printStackTrace();
        }

        RUNNING = false;

        if (!RUNNING) {
            // Closes the socket on every exit path, including one where bind failed after the
            // socket was created.
            stopServer();
        }
    }

    public synchronized void startServer() {
        // The flag is set before the thread starts so that the loop's first check sees true; a
        // Thread can be started only once, so each server start needs a new instance.
        RUNNING = true;
        super.start();
    }

    public synchronized void stopServer() {
        // Clearing the flag alone would not stop the loop while accept is blocked; closing the
        // socket makes accept throw.
        RUNNING = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Returns the first non-loopback address of the requested family, in the order the interfaces
     * are listed, in uppercase. It returns "" if none is found or if listing the interfaces
     * throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
                        // The check is made on the text form, so the family is decided from the
                        // string and not from the InetAddress type.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For example, "FE80::1%WLAN0" becomes "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }
}
