/*
 * Tests Calljsac.exec against a stub compiler script at stubs/jsac, using source files and a file
 * list written into a JUnit temporary folder. The returned string is an exit status, a '#', and
 * then the compiler's output. Each test builds its inputs with write, calls exec, and then checks
 * the result and which files remain in the folder.
 */
package compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalljsacTest {
	/**
	 * This path is resolved against the working directory, so the stub is found only when the
	 * tests run from the directory that holds stubs.
	 */
	private static final String JSAC = new File("stubs/jsac").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the folder rather than the file, so the last write in a test supplies the directory
	 * argument for exec.
	 */
	private String write(String name, String text) throws Exception {
		Files.writeString(new File(tmp.getRoot(), name).toPath(), text);
		return tmp.getRoot().getPath();
	}

	@Test(timeout = 20000)
	public void compilesListVerbose() throws Exception {
		write("a.js", "var a;\n");
		write("b.js", "var b;\n");
		write("__jsac.tmp", "stale\n");
		// The expected output names only a.js and b.js, so the blank line in the list is skipped.
		String dir = write("files.txt", "a.js\n\nb.js\n");

		String result = Calljsac.exec(JSAC, dir, "files.txt", "out.js", true);

		assertEquals("0#jsac: compiled a.js\njsac: compiled b.js\n", result);
		assertEquals("var a;\nvar b;\n", Files.readString(new File(dir, "out.js").toPath()));
		assertFalse(new File(dir, "__jsac.tmp").exists());

		// A compiler that prints a lot must not hang the call.
		write("chatty", "#!/bin/sh\nyes jsac | head -c 200000\nyes jsac | head -c 200000 >&2\n");
		new File(dir, "chatty").setExecutable(true);
		// The script prints 400000 bytes, yet the expected result is just "0#". The test's 20000
		// ms timeout fails it if the call blocks.
		assertEquals("0#", Calljsac.exec(new File(dir, "chatty").getPath(), dir, "files.txt", "out.js", true));
	}

	@Test
	public void ownOptionsReportMissingSource() throws Exception {
		write("a.js", "var a;\n");
		String dir = write("files.txt", "a.js\nmissing.js\n");

		// This overload takes the compiler's arguments as given, with the list file name passed
		// separately.
		String result = Calljsac.exec(JSAC, dir, new String[] { "-f", "files.txt", "-o", "out.js" }, "files.txt");

		assertEquals("1#jsac: cannot find source file 'missing.js'\n", result);
		assertFalse(new File(dir, "out.js").exists());
		assertFalse(new File(dir, "__jsac.tmp").exists());
	}

	@Test
	public void reportsMissingListAndMissingCompiler() throws Exception {
		String dir = tmp.getRoot().getPath();

		String result = Calljsac.exec(JSAC, dir, "nolist.txt", "out.js", false);
		// The message embeds the folder path, and startsWith allows further text after it.
		assertTrue(result, result.startsWith("1#Cannot find list of files to be compiled in file 'nolist.txt' \nin path "
				+ dir + ".\n"));

		result = Calljsac.exec(new File(dir, "nojsac").getPath(), dir, "nolist.txt", "out.js", false);
		// A compiler path that does not exist yields status -1.
		assertTrue(result, result.startsWith("-1#EXCEPTION: -1#\nCheck your system path"));
	}
}
