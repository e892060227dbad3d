package solberel.install.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

/** 
  * This utility checks an URL and waits until it is available. 
  */

class CheckURLAvailability
{
  /**
   * Set by main from the last argument that is not an option. urlIsAvailable reads it and assumes
   * it is non-null.
   */
  static URL url = null;
  /**
   * Seconds to keep polling after the first failed check. The -timeout option overrides it.
   */
  static int timeout = 90;
  /**
   * Seconds slept between retries. With the defaults, main counts 90 down by 3, about 30 retries.
   */
  static int timerInterval = 3 ;
  static boolean debug = false;

  static void debug(String s)
  {
    if (debug) System.err.println(s);
  }

  /**
   * Prints the optional message and the usage line, then exits with status 1, so it never returns.
   */
  static void usage(String s)
  {
    if (s != null) System.err.println(s);
    System.err.println("Usage: CheckURLAvailabilty [-debug] [-timeout n] URL");
    System.exit(1);
  }

  /**
   * Sends a string to OutputStream.
   *
   * @param os 			        OutputStream to send.
   * @param s 			        String to send.
   * @exception IOException   If an I/O error occurs.
   */
  static void send (OutputStream os, String s)
    throws IOException
  {
    // write keeps only the low 8 bits of each char. An ASCII request line goes through unchanged.
    for (int i = 0; i < s.length (); i++)
    {
      os.write(s.charAt (i));
    }
    // The stream is buffered. Without the flush the request could stay in the buffer while recv
    // waits for a reply.
    os.flush ();
  }


  /**
   * Reads a string from an InputStream.
   *
   * @param is 			        InputStream to read.
   * @exception IOException   If an I/O error occurs.
   */
  static String recv (InputStream is)
    throws IOException
  {
    // Returns one line with CR dropped and LF ending it. Returns null only when the stream ends
    // before any byte. A zero byte or a later end of stream ends the line early.
    String   result = "";
    int      c = is.read ();
    if (c == -1) return null;
    while (c > 0)
    {
      if (c == '\n') break;
      if (c != '\r') result += (char)c; 
      c = is.read ();
    }
    return result;
  }


  /**
   * Parses HTTP result code from the socket result
   *
   * @param s			String from the socket result
   * @return int				The HTTP result code, <b>-1</b> if parse fails.
   */
  static int parseHTTPResult (String s)
  {
    // The status is the text between the first and second space, e.g. "HTTP/1.1 200 OK" gives 200.
    int  result = -1, i = -1, t1;
    t1 = s.indexOf (' ');
    if (t1 >= 0) i = s.indexOf (' ', t1+1);
    if (s.startsWith ("HTTP/") && t1 > 0 && i > 0)
    {
      String t = s.substring(t1+1, i);
      debug("t=" + t);
      try {result = Integer.parseInt (t);} catch (NumberFormatException e) {}
    }
    debug ("httpParse: "+result);
    return result;
  }


  /**
   * Test if given URL is available
   *
   */
  static boolean urlIsAvailable ()
  {
    // Returns true only for a 200 status line. Any socket or I/O failure yields false instead of
    // an exception.
    boolean result = false;
    String hostname; 
    int    port;

    hostname = url.getHost ();
    port = url.getPort ();
    // A URL without a port uses the HTTP default, 80.
    if (port == -1) port = 80;
  
    String portname = ":"+port;
    String pathname = url.getPath ();
    // An empty path would make the request line invalid, so the root path is used.
    if (pathname.equals ("")) pathname = "/";
    InetAddress  dst;
    Socket       sock = null;

    try 
    {
      dst = InetAddress.getByName (hostname);
      sock = new Socket (dst, port);
      BufferedOutputStream os = null;
      BufferedInputStream  is = null;
      String               s = null;
      String               t;
      os = new BufferedOutputStream (sock.getOutputStream ());
      is = new BufferedInputStream (sock.getInputStream ());

      // Set read() timeout for 5 seconds, exception is thrown after that

      sock.setSoTimeout (5000);
      debug ("path='"+pathname+"' port="+portname+"  host='"+hostname+"'");
      // HTTP/1.1 requires the Host header. It carries the port, e.g. "Host: example:8000".
      t = "GET "+pathname+" HTTP/1.1\r\nHost: "+hostname+portname+"\r\n\r\n";
      debug (t);
      send (os, t);
      s = recv (is);
      // recv returns null when the connection closes without a response
      if (s != null && parseHTTPResult (s) == 200) result = true;
    }
    catch (SocketException e)
    {
      debug ("socket + "+e);
    }
    catch (UnknownHostException e)
    {
      debug ("socket + "+e);
    }
    catch (IOException e)
    {
      debug ("socket + "+e);
    }
    finally
    {
      try
      {
        // Runs on every outcome, so each poll releases its socket before the next one.
        if (sock != null) sock.close ();
        sock = null;
      }
      catch (IOException e2) {}
    }
    return result;
  }


  /**
   * Exits 0 once the URL answers 200, and 1 on bad arguments or timeout.
   */
  public static void main (String[] Args)
  {
    int timer = 0;
    boolean available = false;

    for (int i=0; i<Args.length; i++)
    {
      // A trailing -timeout with no value falls through and is parsed as the URL.
      if (Args[i].equals ("-timeout") && i + 1 != Args.length)
      {
        timeout = Integer.parseInt (Args[i+1]);
        i ++;
      } 
      else if (Args[i].equals ("-debug")) debug = true;
      else
      {
        try {url = new URL (Args[i]);}
        catch (MalformedURLException e) {usage("URL argument is malformed");}
      }
    }
    if (url == null) usage (null);
    if (!urlIsAvailable ())
    {
      debug("Waiting for admin to start...");
      // Stops as soon as a check succeeds, or once the timer drops below zero.
      for (timer=timeout; !(available = urlIsAvailable ()) && timer>=0; timer -= timerInterval) 
      {
        debug("Checking for admin (timer="+timer+")");
        try {Thread.sleep (timerInterval * 1000);} catch (InterruptedException e) { }
      }
      if (!available)
      {
        System.err.println ("Timed out waiting for URL.");
        System.exit (1);
      }
    }
    System.exit(0);
  }
}
