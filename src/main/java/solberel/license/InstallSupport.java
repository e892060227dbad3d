/*
 * Validates a license key given on the command line and records the outcome as Valid, Upgrade and
 * Type lines in a freshly recreated file. An upgrade key counts as valid only when the optional
 * older key is itself valid and forms an accepted upgrade path.
 */
package solberel.license;

import java.io.File;
import java.io.FileWriter;

/**
 * A util that writes the license validation status to a file.
 */
public class InstallSupport
{
    /**
    * input args:
    *   0 = filename
    *   1 = jrun 4 key
    *   2 = jrun 3 key
    */
	public static void main(String[] args)
		throws Exception
	{
		if (args.length < 2)
			System.exit(1);

		String filename = args[0];
		String key = args[1];
		String previous = null;
		if (args.length >= 3)
			previous = args[2];

		File file = new File(filename);
		if (file.exists())
			file.delete();

		file.createNewFile();

		FileWriter out = new FileWriter(filename);

		final JRun40LicenseObject info = JRun40LicenseValidator.validate(key);

		// A key that fails validation still gets a file: the literal key 0 is written as valid,
		// yet the process exits with status 1 either way.
		if (info == null)
		{
			if (key.equals("0"))
				out.write("Valid=true" + "\n");
			else
				out.write("Valid=false" + "\n");

			out.write("Upgrade=false" + "\n");
			out.write("Type=unknown" + "\n");
			out.close();

			System.exit(1);
		}

		boolean valid = true;
		boolean upgrade = info.isUpgrade();
		String  type = "unknown";
        
		if (upgrade)
		{
			final JRun30License license30 = new JRun30License(previous);

			if (!license30.isValid() || !JRun40LicenseValidator.isValidUpgradePath(license30, info))
				valid = false;
		}

		out.write("Valid=" + valid + "\n");
		out.write("Upgrade=" + upgrade + "\n");
		out.write("Type=" + info.getLicenseType() + "\n");
		out.close();
	}
}
