package solberel.install.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import solberel.JavaProcess;

public class CheckURLAvailabilityTest {
  private static final String PROGRAM = CheckURLAvailability.class.getName();

  private HttpServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop(0);
    }
  }

  /** Starts a server on 127.0.0.1 that answers every request with status. */
  private void serve(int port, final int status) throws IOException {
    // Port 0 makes the system choose a free port, which url reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        // A length of -1 sends the headers with no body.
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
      }
    });
    server.start();
  }

  private String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @Test
  public void urlAnswering200AtOnceExitsZero() throws Exception {
    serve(0, 200);
    Process process = JavaProcess.start(PROGRAM, url());
    JavaProcess.output(process);
    assertEquals(0, process.exitValue());
  }

  @Test
  public void urlAnswering404TimesOut() throws Exception {
    serve(0, 404);
    // With timeout 0 the 404 must be reported as a timeout with exit code 1, not as success.
    Process process = JavaProcess.start(PROGRAM, "-timeout", "0", url());
    assertTrue(JavaProcess.output(process).contains("Timed out waiting for URL."));
    assertEquals(1, process.exitValue());
  }

  @Test
  public void answerToTheCheckAtTimerZeroExitsZero() throws Exception {
    // The socket is closed at once, so the program checks a free port with nothing listening until
    // serve binds it.
    ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
    int port = socket.getLocalPort();
    socket.close();
    Process process = JavaProcess.start(PROGRAM, "-debug", "-timeout", "3", "http://127.0.0.1:" + port + "/");
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line;
    while ((line = out.readLine()) != null && !line.contains("(timer=3)")) {
    }
    // the first sleep has begun: the next check is the one at timer 0
    serve(port, 200);
    // Reading to the end of the stream keeps the child from blocking on a full output pipe.
    while (out.readLine() != null) {
    }
    process.waitFor();
    assertEquals(0, process.exitValue());
  }

  @Test
  public void malformedStatusLineIsAFailedCheck() throws Exception {
    // One status line has no reason phrase; the other has a code that is not a number.
    for (final String statusLine : new String[] {"HTTP/1.1 200", "HTTP/1.1 abc OK"}) {
      final ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
      new Thread() {
        public void run() {
          try {
            while (true) {
              // Accepts in a loop until socket is closed after the run, which makes accept throw
              // and ends the thread.
              Socket client = socket.accept();
              client.getOutputStream().write((statusLine + "\r\n").getBytes("US-ASCII"));
              client.close();
            }
          } catch (IOException closed) {
          }
        }
      }.start();
      Process process = JavaProcess.start(PROGRAM, "-timeout", "0", "http://127.0.0.1:" + socket.getLocalPort() + "/");
      String output = JavaProcess.output(process);
      socket.close();
      assertTrue(output, output.contains("Timed out waiting for URL."));
    }
  }

  @Test
  public void missingUrlPrintsUsage() throws Exception {
    // With no arguments the program must print usage and exit with 1.
    Process process = JavaProcess.start(PROGRAM);
    assertTrue(JavaProcess.output(process).startsWith("Usage:"));
    assertEquals(1, process.exitValue());
  }
}
