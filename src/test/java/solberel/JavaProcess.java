package solberel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a program of this project in its own java process, for the programs that end with
 * System.exit. What it prints to standard output and standard error comes as one stream.
 */
public final class JavaProcess {
  private JavaProcess() {
  }

  public static Process start(String mainClass, String... args) throws IOException {
    List<String> command = new ArrayList<String>();
    // Runs the same JVM's java binary with the test's class path, so the child loads the same
    // classes.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(mainClass);
    command.addAll(Arrays.asList(args));
    // With standard error merged there is only one pipe to drain.
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  /**
   * Reads what the process prints until it ends.
   */
  public static String output(Process process) throws IOException, InterruptedException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buffer = new byte[4096];
    int n;
    // The output is read to the end before waitFor, since a child that fills an unread pipe can
    // block and never exit.
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    process.waitFor();
    // Decoded with the platform default charset.
    return out.toString();
  }
}
