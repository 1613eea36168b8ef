/*
 * Mutable Excel export settings with defaults: XLSX, sheet Sheet1, a header row in bold,
 * auto-sized columns, general alignment and no columns chosen. Only the format and the columns
 * have setters; the other settings keep their defaults.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

import t3.utils.export.columns.ExportColumn;

/**
 * How documents are written to an Excel workbook: format, sheet, columns, header and cell style.
 */
public class ExcelOptions {

    public enum ExcelFormat { XLS, XLSX }

    public enum FontStyle { NORMAL, BOLD, ITALIC, BOLD_ITALIC }

    public enum CellAlignment {
        /**
         * Each alignment maps onto the Apache POI HorizontalAlignment of the same name, returned
         * by getAlignment.
         */
        GENERAL(HorizontalAlignment.GENERAL), LEFT(HorizontalAlignment.LEFT), CENTER(HorizontalAlignment.CENTER), RIGHT(HorizontalAlignment.RIGHT);

        private final HorizontalAlignment alignment;

        CellAlignment(HorizontalAlignment alignment) {
            this.alignment = alignment;
        }

        public HorizontalAlignment getAlignment() {
            return alignment;
        }
    }

    private ExcelFormat format = ExcelFormat.XLSX;
    private String sheetName = "Sheet1";
    private boolean header = true;
    private boolean autoSizeColumns = true;
    /**
     * Empty until setColumns is called.
     */
    private List<ExportColumn> columns = new ArrayList<>();
    private CellAlignment cellAlignment = CellAlignment.GENERAL;
    private FontStyle headerFontStyle = FontStyle.BOLD;

    public ExcelFormat getFormat() {
        return format;
    }

    public void setFormat(ExcelFormat format) {
        this.format = format;
    }

    public String getSheetName() {
        return sheetName;
    }

    public boolean hasHeader() {
        return header;
    }

    public boolean isAutoSizeColumns() {
        return autoSizeColumns;
    }

    public List<ExportColumn> getColumns() {
        return columns;
    }

    /**
     * The list is stored as given, not copied, and getColumns returns that same list.
     */
    public void setColumns(List<ExportColumn> columns) {
        this.columns = columns;
    }

    public CellAlignment getCellAlignment() {
        return cellAlignment;
    }

    public FontStyle getHeaderFontStyle() {
        return headerFontStyle;
    }
}
