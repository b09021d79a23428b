package compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Calljsac {
	public static String exec(String compilerPath, String directory, String pathname, String outputFname,
			boolean verbose) {

		// One extra slot holds "-v" when verbose. j starts right after the four fixed entries.
		String[] compilerArgs = new String[4 + (verbose ? 1 : 0)];

		compilerArgs[0] = "-f";
		compilerArgs[1] = pathname;
		compilerArgs[2] = "-o";
		compilerArgs[3] = outputFname;
		int j = 4;
		if (verbose) {
			compilerArgs[j++] = "-v";
		}

		return exec(compilerPath, directory, compilerArgs, pathname);

	}

	private static String generateTempFilename() {
		return "__jsac.tmp";
	}

	private static String[] buildCmdArray(String compilerPath, String directory, String[] compilerArgs,
			String tmpFilename) {
		// Five fixed slots come before the caller's args. The verbose array from the other exec
		// gives 5 + 5 = 10 entries.
		String[] cmdArray = new String[5 + compilerArgs.length];
		cmdArray[0] = compilerPath;
		cmdArray[1] = "-p";
		cmdArray[2] = directory;
		cmdArray[3] = "-r";
		cmdArray[4] = tmpFilename;

		for (int i = 0; i < compilerArgs.length; i++) {
			cmdArray[5 + i] = compilerArgs[i];
		}
		return cmdArray;
	}

	/**
	 * @param directory
	 *            DirectoryName to start the compile. Compile just looks for
	 *            pathname in this directory.
	 * @param pathname
	 *            name of the file list, relative to directory.
	 **/
	public static String exec(String compilerPath, String directory, String[] compilerArgs, String pathname) {

		// The result is "<exit code>#" plus messages. "-1" stays only if the process could not be
		// started or awaited.
		String errors = "-1#";
		String tmpFilename = generateTempFilename();
		String[] cmdArray = buildCmdArray(compilerPath, directory, compilerArgs, tmpFilename);

		// delete tmpFile, before running compiler, if it exists.
		File tmpFile = new File(directory, tmpFilename);
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		try {
			// Messages go to the report file; the compiler's own output is discarded so that no
			// pipe fills and blocks it, and its input is closed.
			Process p = new ProcessBuilder(cmdArray).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			p.getOutputStream().close();
			// exitValue throws until the process has ended, so the wait must come first.
			p.waitFor();
			int compilerStatusCode = p.exitValue();
			errors = compilerStatusCode + "#";
			if (compilerStatusCode != 0) // compile failed
			{
				errors += catchFileErrors(directory, pathname, tmpFile);
			}

			if (tmpFile.exists()) // if error log exists, read it; else the
									// compile must have been successuful
			{

				StringBuffer sb = null;
				BufferedReader br = null;
				try {
					sb = new StringBuffer();
					br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile)));
				} catch (Exception e) {
					errors += "EXCEPTION in streaming\n";
					errors += "Check file permissions for directory " + directory + "\n";
				}
				if (br != null) {
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
						sb.append("\n");
					}
					br.close();
				}
				// If the reader could not be opened, sb is still empty and adds nothing.
				errors += sb;
			}
		} catch (Exception e) {
			errors += "EXCEPTION: -1#\n";
			errors += "Check your system path and be sure the path to the jsac compiler is correct.\n";

		}

		// The fixed name is freed for the next call.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		return errors;
	}

	/**
	 * Reports only the first matching cause. Returns "" when none applies.
	 */
	private static String catchFileErrors(String directory, String pathname, File tmpFile) {
		// determine the type of file error that compile failed on.
		String error = "";
		File checkFile = new File(directory, pathname);
		if (!checkFile.exists()) {
			error += "Cannot find list of files to be compiled in file '" + pathname + "' \n";
			error += "in path " + directory + ".\n";
			error += "Check to be sure the path is correct and that the file exists.\n";
		} else if (!checkFile.canRead()) {
			error += "No permission to read file list '" + pathname + "'\n";
			error += "in path " + directory + ".\n";
			error += "Check file and directory permissions.\n";
		} else if (tmpFile.exists() && !tmpFile.canWrite()) {
			error += "No permission to write compiler output errors to temporary file \n";
			error += "in path " + directory + ".\n";
			error += "Check file and directory permissions.\n";
		}

		return error;
	}
}
