/*
 * Writes each document as one spreadsheet row, one cell per configured column, to a file at the
 * given path. The constructor picks an XLS workbook or a streaming XLSX one and builds the header
 * and value styles; open creates the file and sheet and writes the optional header row; write
 * fills one row per document; finish auto-sizes columns and writes the workbook to the stream;
 * close closes workbook and stream. Columns holding embedded documents leave their cells empty and
 * are collected for getWarning.
 */
package t3.utils.export.output;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.pmw.tinylog.Logger;

import t3.utils.export.columns.ExportColumn;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.format.IdFormatter;
import app.utils.document.Document2;
import app.utils.document.DocumentNode;

public class ExcelExporter implements DocumentExporter {

    private final Path outputPath;
    private final ExcelOptions options;
    private FileOutputStream outputStream;

    private final Workbook workbook;

    /**
     * Next row to create; the header row, when present, takes row 0.
     */
    int rowIndex = 0;
    /**
     * Columns that held embedded documents, in first-seen order, reported by getWarning.
     */
    private final Set embeddedFields = new LinkedHashSet();

    private Sheet sheet;
    private final CellStyle valueStyle;
    private final CellStyle headerStyle;
    private final IdFormatter formatter = new IdFormatter();

    public ExcelExporter(Path outputPath, ExcelOptions options) {

        this.outputPath = outputPath;
        // XLS uses HSSFWorkbook; any other format uses the streaming SXSSFWorkbook.
        if (options.getFormat().equals(ExcelOptions.ExcelFormat.XLS)) {
            workbook = new HSSFWorkbook();
        } else {
            workbook = new SXSSFWorkbook();
        }

        this.options = options;

        valueStyle = createValueStyle();
        headerStyle = createHeaderStyle();

    }

    @Override
    public void open() {

        try {
            // Missing parent directories are created first; a path with no parent is opened as is.
            if (outputPath.getParent() != null) {
                outputPath.getParent().toFile().mkdirs();
            }
            outputStream = new FileOutputStream(outputPath.toFile());
        } catch (FileNotFoundException e) {
            // A failed open is reported as InvalidPathException carrying the path.
            throw new InvalidPathException(outputPath.toString(), "File not found");
        }

        sheet = workbook.createSheet(options.getSheetName());
        // A streaming sheet keeps only recent rows in memory, so column widths must be tracked
        // from the start for autoSizeColumn in finish to work.
        if (sheet instanceof SXSSFSheet ) {
            ((SXSSFSheet)sheet).trackAllColumnsForAutoSizing();
        }

        if (options.hasHeader()) {
            writeHeader();
        }

    }

    private void writeHeader() {

        Row row = sheet.createRow(rowIndex++);

        List headers = options.getColumns().stream()
                .map(ExportColumn::getName)
                .toList();

        for (int i = 0; i < headers.size(); i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue((String) headers.get(i));
            applyStyle(cell, headerStyle);
        }

    }

    private void applyStyle(Cell cell, CellStyle style) {
        cell.setCellStyle(style);
    }

    @Override
    public void write(Document2 document, ProgressListener2 listener) {
        // Each column name is resolved as a path into the document; an unresolved path or null
        // value leaves the cell empty and unstyled.
        Row r = sheet.createRow(rowIndex++);
        List<ExportColumn> columns = options.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            Cell cell = r.createCell(i);

            String column = columns.get(i).getName();
            DocumentNode node = document.resolvePath(column);
            if (node != null) {

                Object value = node.getValue();

                if (value != null) {
                    switch (node.getType()) {
                        case STRING :
                        case SYMBOL :
                        case DATE:

                            cell.setCellValue(formatter.formatString(node));

                            break;
                        // Number types map to typed cells; the casts rely on the node type
                        // matching the stored Java type.
                        case NUMBER_INT:
                            cell.setCellValue((Integer) value);
                            break;
                        case NUMBER :
                            cell.setCellValue((Double)value);
                            break;
                        case NUMBER_LONG:
                            cell.setCellValue((Long)value);
                            break;
                        case BOOLEAN:
                            cell.setCellValue((Boolean) value);
                            break;
                            // objects
                        case OBJECT :
                        case ARRAY :
                        case DOCUMENT :
                        case CODE_WITH_SCOPE :
                            // Embedded values write nothing and only record the column; the cell
                            // still receives the value style.
                            embeddedFields.add(column);
                            break;
                        // Any other type is written as text in the id formatter's default form.
                        default:
                            cell.setCellValue(formatter.formatDefault(node));
                    }

                    applyStyle(cell, valueStyle);

                }

            }
        }

    }

    /**
     * Must run before close, since close only closes the workbook and stream without writing.
     * Write failures are logged and rethrown unchecked.
     */
    @Override
    public void finish(ProgressListener2 progressListener) {
        autoSizeColumns();
        try {
            workbook.write(outputStream);
        } catch (IOException e) {
            // Write failures are logged and rethrown as unchecked exceptions.
            Logger.error("Could not write to " + outputStream.toString());
            throw new UncheckedIOException("Could not write to " + outputPath, e);
        }
    }

    private void autoSizeColumns() {

        int nrColumns = options.getColumns().size();
        if (options.isAutoSizeColumns()) {
            for (int i = 0; i < nrColumns; i++) {
                sheet.autoSizeColumn(i);
            }
        }

    }

    private CellStyle createValueStyle() {

        CellStyle style = workbook.createCellStyle();
        style.setAlignment(options.getCellAlignment().getAlignment());
        return style;

    }

    /**
     * The header font follows the configured style; unlisted styles keep a plain font. Both styles
     * share the configured alignment.
     */
    private CellStyle createHeaderStyle() {

        Font font = workbook.createFont();

        switch (options.getHeaderFontStyle()){
            default:
                break;
            case BOLD:
                font.setBold(true);
                break;
            case ITALIC:
                font.setItalic(true);
                break;
            case BOLD_ITALIC:
                font.setItalic(true);
                font.setBold(true);
                break;
        }

        CellStyle style = workbook.createCellStyle();
        style.setAlignment(options.getCellAlignment().getAlignment());
        style.setFont(font);

        return style;
    }

    @Override
    public void close() {
        // Does nothing if open never created the stream; a close failure is only logged.
        if (outputStream != null) {
            try {
                workbook.close();
                outputStream.close();
            } catch (IOException e) {
                Logger.error("Failed to close file: " + outputStream.toString());
            }
        }

    }

    @Override
    public String getWarning() {

        // Null when no column held an embedded document.
        if (!embeddedFields.isEmpty()) {
            return "The Excel output leaves these cells empty because the following fields\n" +
                    "were found to contain embedded documents:\n\n" +
                    String.join(", ", embeddedFields);
        }

        return null;
    }
}
