/*
 * Opens an xls workbook from a stream through Apache POI and turns a cell into a string for the
 * resource bundle generator.
 */
package org.talrelix.maven.plugins;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Util methods for HSSF.
 *
 */
public class HssfUtils {
	
	/**
	 * Gives an empty string for a null cell and for any cell that is neither string nor numeric,
	 * such as blank or boolean cells.
	 */
	public static String extractCellValue(HSSFCell cell) {
		String result = "";
		
		if (cell == null) {
			return result;
		}
		
		if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
			result = cell.getStringCellValue();
		}
		else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
			double numericCellValue = cell.getNumericCellValue();
			// Numbers keep their decimal form, so a cell holding 5 yields "5.0".
			result = Double.toString(numericCellValue);
		}
		
		return result;
	}
	
	/**
	 * The caller opens and closes the stream.
	 */
	public static HSSFWorkbook createWorkbook(InputStream inputStream) throws IOException {
		POIFSFileSystem fs = new POIFSFileSystem(inputStream);
		HSSFWorkbook result = new HSSFWorkbook(fs);
		return result;
	}

}
