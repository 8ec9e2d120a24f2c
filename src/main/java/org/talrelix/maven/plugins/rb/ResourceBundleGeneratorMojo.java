package org.talrelix.maven.plugins.rb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.talrelix.maven.plugins.HssfUtils;

/**
 * Reads translations from an Excel file and generates for each locale one properties file.
 * 
 */
public abstract class ResourceBundleGeneratorMojo extends AbstractMojo {
	
	protected static final String DOT_PROPERTIES = ".properties"; 
	
	protected static final String UNDERSCORE = "_";
	
	/**
	 * Input file in Excel xls format which contains the translations.
	 * 
	 * @parameter
	 * @required
	 */
	private File inputFile;
	
	/**
	 * Index of sheet in Excel file which contains translations. By default the first sheet is selected.
	 * 
	 * @parameter property="sheetIndex" default-value="0"
	 */
	private int sheetIndex;
	
	/**
	 * Zero-based index of column which contains the keys of the translations, column A = 0. 
	 * 
	 * @parameter property="keyColumnIndex" default-value="1"
	 */
	private int keyColumnIndex;
	
	/**
	 * If a value starts with this prefix, the prefix is removed from the value.
	 * 
	 * @parameter property="checkValuePrefix" default-value="OK "
	 */
	private String checkValuePrefix;
	
	/**
	 * If a value is equal to this one it is replaced with an empty string.
	 * 
	 * @parameter property="emptyValue" default-value="*"
	 */
	private String emptyValue;
	
	/**
	 * Base name of generated properties file(s).
	 * 
	 * @parameter property="propertiesFileBaseName" default-value="messages"
	 */
	protected String propertiesFileBaseName;
	
	/**
	 * Stores which locales were found in the header row of the input file and at which column index.
	 */
	protected Map<Locale, Integer> localeToColumnIndex = new HashMap<Locale, Integer>();
	
	/**
	 * Returns target character encoding of output properties files.
	 */
	protected abstract String getTargetEncoding();
	
	/**
	 * Creates the file object for the specific locale. It depends on the specification
	 * of the resource bundle filenames. 
	 * 
	 * @throws IOException 
	 */
	protected abstract File getResouceBundleFile(Locale locale) throws IOException;
	
	/**
	 * Returns the directory where output properties files will be generated.
	 */
	protected abstract File getOutputDirectory();
	
	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		// Only IOException is wrapped. An IllegalArgumentException from an invalid locale header
		// passes through unwrapped.
		try {
			generatePropertiesFiles();
		}
		catch (IOException e) {
			throw new MojoExecutionException("Could not generate properties files", e);
		}
	}
	
	protected void generatePropertiesFiles() throws IOException {
		InputStream inputStream = new FileInputStream(inputFile);
		HSSFWorkbook myWorkBook = HssfUtils.createWorkbook(inputStream);
        HSSFSheet sheet = myWorkBook.getSheetAt(sheetIndex);
		
        // Locale i is read from column getFirstValueColumnIndex() + i. This only holds because
        // extractLocales stops at the first gap, so the locale columns are contiguous.
        List<Locale> locales = extractLocales(sheet);
		for (int i = 0; i < locales.size(); i++) {
			 Locale locale = locales.get(i);
			 int columnIndex = getFirstValueColumnIndex() + i;
			 // Filled before any subclass hook runs, since generateDefaultLocaleResourceBundle
			 // looks columns up here.
			 localeToColumnIndex.put(locale, columnIndex);
			 writeKeyValuePairsToFile(sheet, getResouceBundleFile(locale), columnIndex, 1);
		}
		
		// Must run after the loop so that localeToColumnIndex is complete.
		generateDefaultLocaleResourceBundle(sheet);
		
		IOUtils.closeQuietly(inputStream);
	}
	
	/**
	 * Generates the resource bundle without country and language in its name. Base implementation do nothing.
	 *
	 * @throws IOException
	 */
	protected void generateDefaultLocaleResourceBundle(HSSFSheet sheet) throws IOException {
	}
	
	/**
	 * Row 0 must exist. Header cells are read left to right from the first value column, and
	 * reading stops at the first empty, missing, or non-string/non-numeric cell. Columns after
	 * that gap are ignored.
	 */
	protected List<Locale> extractLocales(HSSFSheet sheet) {
		List<Locale> locales = new ArrayList<Locale>();
		
        HSSFRow firstRow = sheet.getRow(0);
        for (int i = getFirstValueColumnIndex(); i <= firstRow.getLastCellNum(); i++) {
			String localeStr = HssfUtils.extractCellValue(firstRow.getCell(i));
			if (StringUtils.isEmpty(localeStr)) {
				break;
			}
			
			// A header such as "en_US" parses to a locale. A malformed string makes toLocale throw
			// IllegalArgumentException.
			locales.add(LocaleUtils.toLocale(localeStr));
		}
        
        return locales;
	}
	
	protected void writeKeyValuePairsToFile(HSSFSheet sheet, File resourceBundleFile, int valueColumnIndex, int rowStartIndex) throws IOException {
		LinkedHashMap<String, String> properties = extractProperties(sheet, keyColumnIndex, valueColumnIndex, rowStartIndex);
		List<String> lines = generateLines(properties);
		writeLines(resourceBundleFile, lines, getTargetEncoding());
	}
	
	protected void writeLines(File file, List<String> lines, String encoding) throws IOException {
		FileUtils.writeLines(file, encoding, lines);
		getLog().info("Properties written in file: " + file.getAbsolutePath());
	}
	
	/**
	 * Lines follow sheet row order because the map is a LinkedHashMap. Keys and values are written
	 * as-is.
	 */
	protected List<String> generateLines(LinkedHashMap<String, String> properties) {
		List<String> lines = new ArrayList<String>();
		
		for (String key : properties.keySet()) {
			String line = key + "=" + properties.get(key);
			lines.add(line);
		}
		
		return lines;
	}
	
	protected LinkedHashMap<String, String> extractProperties(HSSFSheet sheet, int keyColumnIndex, int valueColumnIndex, 
			int rowStartIndex) {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		
		for (int rowIndex = rowStartIndex; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
			HSSFRow row = sheet.getRow(rowIndex);
			
			// blank rows are not stored in the sheet
			if (row == null) {
				continue;
			}
			
			String key = HssfUtils.extractCellValue(row.getCell(keyColumnIndex));
			// A numeric key cell becomes e.g. "12.0". A blank key yields null, and the row is
			// dropped.
			key = StringUtils.trimToNull(key);
			
			String value = HssfUtils.extractCellValue(row.getCell(valueColumnIndex));
			// The prefix is removed before trimming, so the trailing space of "OK " still matches.
			// For example, "OK  Hallo" becomes "Hallo".
			value = StringUtils.removeStart(value, checkValuePrefix);
			value = StringUtils.trimToNull(value);
			
			// replace the explicitly defined empty value
			if (StringUtils.equals(value, emptyValue)) {
				value = "";
			}
			
			// Check if key is duplicate
			if ((key != null) && result.containsKey(key)) {
				getLog().info("Skipping duplicate key: " + key);
			}
			else if ((key != null) && (value != null)) {
				result.put(key, value);
			}
		}
		
		return result;
	}
	
	protected int getFirstValueColumnIndex() {
		// Values start right after the key column. For example, key column 1 (B) puts the locales
		// from column 2 (C) onward.
		return keyColumnIndex + 1;
	}
	
	public void setPropertiesFileBaseName(String propertiesFileBaseName) {
		this.propertiesFileBaseName = propertiesFileBaseName;
	}

}
