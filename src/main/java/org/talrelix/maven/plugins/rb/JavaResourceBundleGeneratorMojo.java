package org.talrelix.maven.plugins.rb;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * 
 * @goal javaRbGenerator
 *
 */
public class JavaResourceBundleGeneratorMojo extends ResourceBundleGeneratorMojo {

	/**
	 * Target character encoding for the output properties files.
	 * 
	 * @parameter
	 */
    private String targetEncoding;

	/**
	 * Directory where output properties files will be generated.
	 * The output filename is {@link ResourceBundleGeneratorMojo#propertiesFileBaseName} plus an underscore and the
	 * locale with the DOT_PROPERTIES extension.
	 * 
	 * @parameter
	 * @required
	 */
	protected File outputDirectory;

	/**
	 * If true the country will be included in the name of generated properties file(s).
	 * 
	 * @parameter default-value="true"
	 */
	protected boolean includeCountryInFileName;
	
	/**
	 * Defines the default locale for which will be generated a default bundle file that means that its name
	 * will be without the language and country parts of the name.
	 * 
	 * @parameter
	 */
	protected String defaultLocale;

	@Override
	protected String getTargetEncoding() {
		return targetEncoding;
	}

	@Override
	protected File getOutputDirectory() {
		return outputDirectory;
	}
	
	@Override
	protected File getResouceBundleFile(Locale locale) {
		// Example: base "messages" with locale en_US gives "messages_en_US.properties", and a null
		// locale gives "messages.properties".
		StringBuilder fileName = new StringBuilder(propertiesFileBaseName);
		
		// a null locale yields the default properties file without locale suffix
		if (locale != null) {
			fileName.append(getResouceBundleFileNameSuffix(locale));
		}
		
		fileName.append(DOT_PROPERTIES);
		
		return new File(outputDirectory, fileName.toString());
	}
	
	/**
	 * Produces "_en_US" for en_US, or "_en" when the country is excluded. A locale without a
	 * country still gets a trailing "_" when the country is included, e.g. "_en_". Without the
	 * country, en_US and en_GB map to the same file, and the later header column overwrites the
	 * earlier one.
	 */
	protected String getResouceBundleFileNameSuffix(Locale locale) {
		StringBuilder suffix = new StringBuilder(UNDERSCORE);
		suffix.append(locale.getLanguage());
		
		if (includeCountryInFileName) {
			suffix.append(UNDERSCORE).append(locale.getCountry());
		}
		
		return suffix.toString();
	}
	
	@Override
	protected void generateDefaultLocaleResourceBundle(HSSFSheet sheet) throws IOException {
		// append the default locale rb, i.e. the one without country and language in its name
		if (StringUtils.isNotBlank(defaultLocale)) {
			Locale locale = LocaleUtils.toLocale(defaultLocale);
			
			// The default locale must be one of the header-row locales, because the map is filled
			// by the main loop before this runs. Otherwise get() returns null and unboxing throws
			// NullPointerException.
			int columnIndex = localeToColumnIndex.get(locale);
			// Row start 1 skips the header row holding the locale names.
			writeKeyValuePairsToFile(sheet, getResouceBundleFile(null), columnIndex, 1);
		}
	}

	protected boolean isIncludeCountryInFileName() {
		return includeCountryInFileName;
	}

	protected void setIncludeCountryInFileName(boolean includeCountryInFileName) {
		this.includeCountryInFileName = includeCountryInFileName;
	}
	
	public void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

}
