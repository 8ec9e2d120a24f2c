package org.talrelix.maven.plugins.rb;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * 
 * @goal flexRbGenerator
 * 
 */
public class FlexResourceBundleGeneratorMojo extends ResourceBundleGeneratorMojo {
	
	/**
	 * Target character encoding for the output properties files.
	 * 
	 * @parameter 
	 */
	private String targetEncoding;
	
	/**
	 * Directory where output properties files will be generated.
	 * Each locale gets its own subdirectory, containing a file named
	 * {@link ResourceBundleGeneratorMojo#propertiesFileBaseName} with the
	 * DOT_PROPERTIES extension.
	 * 
	 * @parameter
	 * @required
	 */
	protected File outputDirectory;

	@Override
	protected String getTargetEncoding() {
		return targetEncoding;
	}
	
	@Override
	protected File getOutputDirectory() {
		return outputDirectory;
	}
	
	@Override
	protected File getResouceBundleFile(Locale locale) throws IOException {
		// Each locale gets a subdirectory named by Locale.toString(), e.g. "en_US". forceMkdir
		// creates any missing parents and throws IOException if it cannot.
		File directory = new File(outputDirectory, locale.toString());
		FileUtils.forceMkdir(directory);
		
		// Every locale directory holds the same file name, e.g. "messages.properties".
		String fileName = propertiesFileBaseName + DOT_PROPERTIES;
		return new File(directory, fileName);
	}

}
