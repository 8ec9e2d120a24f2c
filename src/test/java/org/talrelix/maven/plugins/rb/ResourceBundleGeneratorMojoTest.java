/*
 * Tests for the spreadsheet-to-properties goals. Each test builds an .xls workbook in a temporary
 * folder with workbook(), sets the mojo's default fields through configure(), changes the few
 * fields the case needs, and calls execute(). It then reads the generated files back from out()
 * line by line. Because configure() runs before the per-test writeField calls, any value set in a
 * test overrides the shared defaults.
 */
package org.talrelix.maven.plugins.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.reflect.FieldUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs both goals through execute() on workbooks written here, with the mojos' fields set by
 * reflection to the values Maven would inject.
 */
public class ResourceBundleGeneratorMojoTest {

	/**
	 * JUnit gives each test a fresh root, so the fixed names "translations.xls" and "out" never
	 * carry files over from another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Column 0 holds a comment, column 1 the key (keyColumnIndex 1 in configure), and each later
	 * column is a locale named by its header cell.
	 */
	private static final Object[] HEADER = {"comment", "key", "en_US", "de_DE"};

	@Test
	public void javaGoalWritesOneFilePerLocaleAndTheDefaultBundle() throws Exception {
		// The ü and ß fit ISO-8859-1, so writing and reading in that charset round-trips the
		// German value unchanged.
		JavaResourceBundleGeneratorMojo mojo = configure(new JavaResourceBundleGeneratorMojo(),
				workbook(new Object[][] {HEADER, {"", "hello", "Hello", "Gr\u00fc\u00df dich"}}));
		FieldUtils.writeField(mojo, "includeCountryInFileName", true, true);
		// With defaultLocale de_DE, the test expects the base-named messages.properties to repeat
		// the de_DE values.
		FieldUtils.writeField(mojo, "defaultLocale", "de_DE", true);
		FieldUtils.writeField(mojo, "targetEncoding", "ISO-8859-1", true);
		mojo.execute();

		assertEquals(Arrays.asList("hello=Hello"), read("messages_en_US.properties", "ISO-8859-1"));
		assertEquals(Arrays.asList("hello=Gr\u00fc\u00df dich"), read("messages_de_DE.properties", "ISO-8859-1"));
		assertEquals(Arrays.asList("hello=Gr\u00fc\u00df dich"), read("messages.properties", "ISO-8859-1"));
	}

	@Test
	public void javaGoalLeavesOutTheCountryWhenAsked() throws Exception {
		JavaResourceBundleGeneratorMojo mojo = configure(new JavaResourceBundleGeneratorMojo(),
				workbook(new Object[][] {HEADER, {"", "hello", "Hello", "Hallo"}}));
		// Without the country, de_DE is expected to become messages_de. No defaultLocale is set
		// here, so no messages.properties is expected either.
		FieldUtils.writeField(mojo, "includeCountryInFileName", false, true);
		mojo.execute();

		assertEquals(Arrays.asList("hello=Hallo"), read("messages_de.properties", "UTF-8"));
		assertFalse(new File(out(), "messages_de_DE.properties").exists());
		assertFalse(new File(out(), "messages.properties").exists());
	}

	@Test
	public void flexGoalWritesOneFolderPerLocale() throws Exception {
		FlexResourceBundleGeneratorMojo mojo = configure(new FlexResourceBundleGeneratorMojo(),
				workbook(new Object[][] {HEADER, {"", "hello", "Hello", "Hallo"}}));
		// The Flex goal uses the locale as a folder name and keeps the plain base name for every
		// file.
		FieldUtils.writeField(mojo, "targetEncoding", "UTF-8", true);
		mojo.execute();

		assertEquals(Arrays.asList("hello=Hello"), read("en_US/messages.properties", "UTF-8"));
		assertEquals(Arrays.asList("hello=Hallo"), read("de_DE/messages.properties", "UTF-8"));
	}

	@Test
	public void valuesAreCleanedAndRowsWithoutKeyOrValueOrWithARepeatedKeyDropped() throws Exception {
		// Traced against the expected output: "OK  Hello" loses the "OK " prefix and its leftover
		// space, "*" becomes empty, and the second "dup" is dropped. The null row, the missing
		// key, the missing value and the boolean are also dropped. Numbers are written in Double
		// form, both as value and as key.
		Object[][] rows = {
			{"", "key", "en"},
			{"", "prefixed", "OK  Hello"},
			{"", "empty", "*"},
			{"", "dup", "first"},
			null,
			{"", "dup", "second"},
			{"", null, "no key"},
			{"", "novalue", null},
			{"", "flag", true},
			{"", "number", 3.0},
			{"", 12.0, "numeric key"},
		};
		configure(new FlexResourceBundleGeneratorMojo(), workbook(rows)).execute();

		assertEquals(Arrays.asList("prefixed=Hello", "empty=", "dup=first", "number=3.0", "12.0=numeric key"),
				read("en/messages.properties", "UTF-8"));
	}

	@Test
	public void headerStopsAtTheFirstEmptyCell() throws Exception {
		// The empty header cell at column 3 ends the locale list, so de_DE in column 4 is expected
		// to get no output.
		configure(new FlexResourceBundleGeneratorMojo(),
				workbook(new Object[][] {{"", "key", "en_US", "", "de_DE"}, {"", "hello", "Hello", "", "Hallo"}})).execute();

		assertEquals(Arrays.asList("en_US"), Arrays.asList(out().list()));
	}

	@Test
	public void sheetAndKeyColumnIndexSelectTheTable() throws Exception {
		// Sheet 0 holds only a header, while sheet 1 has its key in column 0. The test expects
		// sheetIndex and keyColumnIndex to be the only reason any file is written.
		JavaResourceBundleGeneratorMojo mojo = configure(new JavaResourceBundleGeneratorMojo(),
				workbook(new Object[][] {HEADER}, new Object[][] {{"key", "fr_FR"}, {"bye", "Au revoir"}}));
		FieldUtils.writeField(mojo, "includeCountryInFileName", true, true);
		FieldUtils.writeField(mojo, "sheetIndex", 1, true);
		FieldUtils.writeField(mojo, "keyColumnIndex", 0, true);
		mojo.execute();

		assertEquals(Arrays.asList("messages_fr_FR.properties"), Arrays.asList(out().list()));
		assertEquals(Arrays.asList("bye=Au revoir"), read("messages_fr_FR.properties", "UTF-8"));
	}

	@Test
	public void missingInputFileFailsTheBuild() throws Exception {
		try {
			// The input file is never written here, so execute() is expected to wrap the
			// IOException.
			configure(new FlexResourceBundleGeneratorMojo(), new File(folder.getRoot(), "missing.xls")).execute();
			fail("expected MojoExecutionException");
		}
		catch (MojoExecutionException e) {
			assertEquals("Could not generate properties files", e.getMessage());
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	/** Sets the fields as Maven does from the javadoc defaults and the given input file. */
	private <T extends ResourceBundleGeneratorMojo> T configure(T mojo, File inputFile) throws Exception {
		FieldUtils.writeField(mojo, "inputFile", inputFile, true);
		FieldUtils.writeField(mojo, "sheetIndex", 0, true);
		FieldUtils.writeField(mojo, "keyColumnIndex", 1, true);
		// The trailing space belongs to the prefix, and together with "*" these values drive the
		// cleaning test.
		FieldUtils.writeField(mojo, "checkValuePrefix", "OK ", true);
		FieldUtils.writeField(mojo, "emptyValue", "*", true);
		FieldUtils.writeField(mojo, "propertiesFileBaseName", "messages", true);
		// No test code creates this directory, so the listings of out() rely on execute() creating
		// it.
		FieldUtils.writeField(mojo, "outputDirectory", out(), true);
		return mojo;
	}

	private File out() {
		return new File(folder.getRoot(), "out");
	}

	private List<String> read(String name, String encoding) throws IOException {
		return FileUtils.readLines(new File(out(), name), encoding);
	}

	/** Writes one sheet per table; a null row is left blank, a null cell missing. */
	private File workbook(Object[][]... sheets) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook();
		for (Object[][] rows : sheets) {
			HSSFSheet sheet = workbook.createSheet();
			for (int r = 0; r < rows.length; r++) {
				// A null row gets no row object, which leaves a blank row for the reader.
				if (rows[r] == null) {
					continue;
				}
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					Object value = rows[r][c];
					// Any other value, including null, creates no cell, so the reader sees a
					// missing cell.
					if (value instanceof String) {
						row.createCell(c).setCellValue((String) value);
					}
					else if (value instanceof Double) {
						row.createCell(c).setCellValue((Double) value);
					}
					else if (value instanceof Boolean) {
						row.createCell(c).setCellValue((Boolean) value);
					}
				}
			}
		}
		// Each test calls workbook() once, so the one fixed file name is enough; several sheets go
		// into a single call.
		File file = new File(folder.getRoot(), "translations.xls");
		OutputStream outputStream = new FileOutputStream(file);
		workbook.write(outputStream);
		outputStream.close();
		return file;
	}

}
