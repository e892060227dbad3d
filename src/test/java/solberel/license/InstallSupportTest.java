/*
 * Runs InstallSupport in its own java process with an output file and license keys, then checks
 * the exit code and the Valid, Upgrade and Type lines it writes to that file.
 */
package solberel.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solberel.JavaProcess;

public class InstallSupportTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The file path goes first and the keys follow it, shifted by one in args.
   */
  private int install(File out, String... keys) throws Exception {
    String[] args = new String[keys.length + 1];
    args[0] = out.getPath();
    System.arraycopy(keys, 0, args, 1, keys.length);
    Process process = JavaProcess.start(InstallSupport.class.getName(), args);
    JavaProcess.output(process);
    return process.exitValue();
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void refusedKeyIsReportedInvalid() throws Exception {
    File out = new File(tmp.getRoot(), "out.txt");
    assertEquals(1, install(out, "ABC"));
    assertEquals("Valid=false\nUpgrade=false\nType=unknown\n", read(out));
  }

  @Test
  public void keyZeroIsReportedValid() throws Exception {
    File out = new File(tmp.getRoot(), "out.txt");
    // The exit code is 1 even here, though the file reports Valid=true.
    assertEquals(1, install(out, "0"));
    assertEquals("Valid=true\nUpgrade=false\nType=unknown\n", read(out));
  }

  @Test
  public void fileNameAloneExitsWithoutWriting() throws Exception {
    File out = new File(tmp.getRoot(), "out.txt");
    // With no key the program exits with 1 before creating the file.
    assertEquals(1, install(out));
    assertFalse(out.exists());
  }
}
