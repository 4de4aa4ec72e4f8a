/*
 * Builds an Excel workbook on a background thread and writes it to a file, while subclasses supply
 * the sheet content. doInBackground calls init, picks the workbook type and gets the target path
 * from generatePathFile, which asks the subclass for filename. It then creates the shared cell
 * styles and calls handleExcel, which fills sheets through createSheet, createRow and the addCell
 * helpers before the workbook is written out. The style fields belong to the workbook of the
 * current run, so the helpers are only meant for use inside handleExcel. Failures caught here are
 * stored in the inherited error field instead of being thrown, and createResult runs afterwards
 * even when an error was recorded.
 */
package br.com.midatec.afv.excel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * P is the input handed to every hook, and R is the value createResult builds from it.
 */
public abstract class ExcelTask<P, R> extends SingleAsynchronous<P, R> {

    protected static final int CASAS_DECIMAIS_EXIBICAO = 2;

    /**
     * Each cell kind has its own style. A style belongs to the workbook that created it, so all of
     * them are rebuilt at the start of each run.
     */
    private CellStyle mCellStyleHeader, mCellStyleItem, mCellStyleItemDate, mCellStyleItemLeft, mCellStyleItemMoney, mCellStyleItemRight,
            mCellStyleItemGeneral, mBaseCellStyle, mCellStyleItemPercent, mRowStyle;
    protected String mPathDest;
    protected int mCasasDecimais;

    /**
     * Treats the device as limited when the runtime reports one processor or fewer. It is used
     * only to choose the error message on API 28.
     */
    private boolean isLowEndDevice() {
        int availableProcessors = Runtime.getRuntime().availableProcessors();

        if (availableProcessors <= 1) {
            return true;
        }

        return false;
    }

    @Override
    public final R doInBackground(P params) {

        Workbook wb = null;
        FileOutputStream fileOutputStream = null;

        try {
            // On API 19 and below no workbook is built: the error is set and the method goes
            // straight to createResult.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                this.error = new ExcelException("Funcionalidade não disponível para versões de Android inferiores a versão 5.0.");
            } else {
                // Preparação para a geração do Excel
                init(params);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    wb = new HSSFWorkbook();
                    mPathDest = generatePathFile(params, ExcelExtension.XLS);
                } else {
                    // XSSF produces the xlsx format, and the path gets the matching extension so
                    // the file name and content agree.
                    wb = new XSSFWorkbook();
                    mPathDest = generatePathFile(params, ExcelExtension.XLSX);
                }

                // Order matters: the base style must exist first, because every other style
                // factory clones mBaseCellStyle.
                mBaseCellStyle = createBaseStyle(wb);
                mCellStyleItemDate = createCellStyleItemDate(wb);
                mCellStyleItemLeft = createCellStyleItemLeft(wb);
                mCellStyleItemRight = createCellStyleItemRight(wb);
                mCellStyleItemMoney = createCellStyleItemMoney(wb);
                mCellStyleItemPercent = createCellStyleItemPercent(wb);
                mCellStyleItemGeneral = createCellStyleItemGeneral(wb);
                mCellStyleHeader = createCellStyleHeader(wb);
                // Cleared so that createRow builds a fresh row style in this workbook instead of
                // reusing one from an earlier run.
                mRowStyle = null;

                // Salva arquivo excel
                handleExcel(wb, params);
                // The file is opened only after handleExcel returns, so a failure while filling
                // the sheets creates no output file.
                fileOutputStream = new FileOutputStream(mPathDest);
                wb.write(fileOutputStream);
                fileOutputStream.flush();

            }
        } catch (Exception e) {
            // An ExcelException raised by init or handleExcel keeps its own message. Any other
            // exception is mapped to one of the messages below and logged through GeradorLog.
            if(e instanceof ExcelException) {
                error = (ExcelException) e;
            } else {
                // Tratamento específico para Android 28
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    error = new ExcelException("Funcionalidade não disponível para versões de Android inferiores a versão 5.0.");
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isLowEndDevice()) {
                    error = new ExcelException("Funcionalidade não disponível para dispositivos com especificações de hardware limitadas.");
                } else {
                    error = new ExcelException("Falha ao gerar o arquivo Excel");
                    Log.e("ExcelTask", "doInBackground: Falha ao gerar o arquivo Excel", e);
                }
                GeradorLog.InsereLog1("Erro ao gerar Excel", e);
            }
        } finally {
            // The workbook is closed before the stream. An OutOfMemoryError on close replaces any
            // earlier error with the image-loading message, while an IOException is only logged.
            if (wb != null) {
                try {
                    wb.close();
                } catch (OutOfMemoryError e) {
                    error = new ExcelException("Falha no carregamento de imagens. Tente novamente ou selecione o outro modelo de exportação \"Excel sem imagens\".");
                    Log.e("ExcelTask", "doInBackground: Falha no carregamento de imagens", e);
                } catch (IOException e) {
                    Log.e("ExcelTask", "doInBackground: Erro ao fechar workbook", e);
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("ExcelTask", "doInBackground: Erro ao fechar FileOutputStream", e);
                }
            }
        }
        // This runs even when error was set, so createResult must cope with a missing or partial
        // file.
        return createResult(params);
    }

    /**
     * Appends a row at an index equal to the number of rows already present; for example, with
     * rows 0 to 2 created the new row is 3. Every row shares one wrap-text style, created on first
     * use.
     */
    protected Row createRow(Workbook workbook, Sheet sheet){
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        if (mRowStyle == null) {
            mRowStyle = workbook.createCellStyle();
            mRowStyle.setWrapText(true);
        }
        row.setRowStyle(mRowStyle);
        return row;
    }

    protected Sheet createSheet(Workbook wb, String nomeAba){
        return wb.createSheet(nomeAba);
    }

    /**
     * The public helpers differ only in the flags they pass to the private addCell (header,
     * currency or percent), and each sets at most one of them.
     */
    protected Cell addCell(Workbook wb, Row row, Object valor, int index) {
        return addCell(wb, row, valor, index, false, false, false);
    }

    protected Cell addCellCurrency(Workbook wb, Row row, Object valor, int index) {
        return addCell(wb, row, valor, index, false, true, false);
    }

    protected Cell addCellPercent(Workbook wb, Row row, Object valor, int index) {
        return addCell(wb, row, valor, index, false, false, true);
    }

    protected Cell addCellHeader(Workbook wb, Row row, String valor, int index) {
        return addCell(wb, row, valor, index, true, false, false);
    }


    /**
     * Places the picture from the file named by valor into the cell. It sets the row to 100 points
     * and scales the bitmap to the cell less 4 units on each axis; for example, a 120 px column
     * gives a 116 by 96 bitmap. A null valor adds nothing, and a missing file adds a placeholder
     * cell. Any failure, including OutOfMemoryError, is logged and rethrown as a checked Exception
     * built from its cause.
     */
    protected void addCellImage(Row row, Object valor, int index, Context context) throws Exception {
        try {
            if (valor != null) {
                Sheet plan = row.getSheet();
                Workbook wb = plan.getWorkbook();
                File file = new File(Utils.retornaNomeImagem(valor.toString(), 1, true));
                if (file.exists()) {
                    row.setHeightInPoints(100);
                    Cell cell = row.createCell(index);
                    cell.setCellStyle(mCellStyleItemGeneral);
                    // Width comes from pixels and height from points, both reduced by 4. The
                    // height is read back after setHeightInPoints(100), so h is 96.
                    final int w = (int) plan.getColumnWidthInPixels(cell.getColumnIndex()) - 4;
                    final int h = (int) plan.getRow(cell.getRowIndex()).getHeightInPoints() - 4;

                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        CellGraphic.add(cell, file, bitmap.getWidth(), bitmap.getHeight());
                        // Only the scaled size is passed on, so the bitmap is released straight
                        // after to limit memory use.
                        bitmap.recycle();
                        bitmap = null;
                    } else {
                        Log.e("ExcelTask", "addCellImage: Bitmap is null for file " + file.getAbsolutePath());
                    }

                } else {
                    // The empty string goes through addCell and is shown as the placeholder.
                    addCell(wb, row, "", index);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("ExcelTask", "addCellImage: Erro de memória ao adicionar imagem", e);
            throw new Exception(e.getCause());
        } catch (Exception e) {
            Log.e("ExcelTask", "addCellImage: Erro ao adicionar imagem", e);
            throw new Exception(e.getCause());

        }
    }

    /**
     * Sets the cell value according to its runtime type and picks a style. String, Date, Double
     * and Boolean values are written; any other type, or null, leaves the cell blank with the base
     * style. The header flag overrides every value-based style.
     */
    private Cell addCell(Workbook wb, Row row, Object valor, int index, boolean isHeader, boolean isCurrency, boolean isPercent) {
        Cell cell = row.createCell(index);
        CellStyle cellStyle = mBaseCellStyle;

        if (valor instanceof String) {
            String stringValor = (String)valor;

            // Turns the literal four-character text (\n) into a real line break and then trims. An
            // empty result is written as placeholderEmpty().
            stringValor = stringValor.replace("(\\n)","\n").trim();
            cell.setCellValue(stringValor.isEmpty() ? placeholderEmpty() : stringValor);
            // Length is measured on the original value, before the replace and trim. So a
            // 17-character string padded with spaces is still left-aligned even if it trims to 10
            // characters.
            if (((String) valor).length() > 15) {
                cellStyle = mCellStyleItemLeft;
            }
        } else if (valor instanceof Date) {

            cell.setCellValue((Date) valor);
            cellStyle = mCellStyleItemDate;

        } else if (valor instanceof Double) {

            cell.setCellValue((Double) valor);
            // Currency wins if both flags are set. A Double with neither flag keeps the centered
            // base style.
            if (isCurrency) {
                cellStyle = mCellStyleItemMoney;
            } else if(isPercent){
                cellStyle = mCellStyleItemPercent;
            }

        } else if (valor instanceof Boolean) {
            cell.setCellValue((Boolean)valor);
        }

        if (isHeader) {
            cell.setCellStyle(mCellStyleHeader);
        } else if (cellStyle != null) {
            cell.setCellStyle(cellStyle);
        }
        return cell;
    }

    /**
     * Text written in place of empty strings. It is also reached through addCellImage when the
     * image file does not exist.
     */
    protected final String placeholderEmpty() {
        return "-";
    }

    /**
     * Uses the app cache directory, falling back to the envio folder only when the cache path is
     * null. The directory then gets "/", the subclass filename and extension.toString() appended.
     */
    protected String generatePathFile(P params, ExcelExtension extension) {
        String absolutePathCache = ApplicationPath.getInstance().getCacheDir();
        String absolutePathEnvio = ApplicationPath.getInstance().envioFolder();
        String absolutePath = (absolutePathCache==null?absolutePathEnvio:absolutePathCache);
        return FormatUtil.removeEndDirSeparator(absolutePath)
                .concat("/")
                .concat(filename(params))
                .concat(extension.toString());
    }

    /**
     * Thin borders on all four sides, wrapped text and centered alignment. Every other style
     * copies these settings and overrides only what it changes.
     */
    private CellStyle createBaseStyle(Workbook wb){
        CellStyle style = wb.createCellStyle();
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderLeft(CellStyle.BORDER_THIN);
        style.setBorderRight(CellStyle.BORDER_THIN);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setWrapText(true);
        style.setAlignment(CellStyle.ALIGN_CENTER);
        return style;
    }

    /**
     * Header cells add a solid 25% grey fill and a bold 12-point font on top of the base borders.
     */
    private CellStyle createCellStyleHeader(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);

        Font font = createFont(wb,(short) 12, true);
        style.setFont(font);
        return style;
    }

    private CellStyle createCellStyleItemPercent(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        // Uses the built-in percent format, so a stored 0.125 displays as 12.50%.
        style.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00%"));
        return style;
    }

    private CellStyle createCellStyleItemMoney(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        // For HSSF, the format string adds an R$ prefix and groups thousands, and shows negatives
        // in red parentheses; for example, -1234.5 shows as (R$1,234.50) in red.
        if (wb instanceof HSSFWorkbook) {
            style.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("\"R$\"#,##0.00_);[Red](\"R$\"#,##0.00)"));
        } else {
            // formato monetário embutido (índice 8)
            style.setDataFormat((short) 8);
        }
        return style;
    }

    private CellStyle createCellStyleItemDate(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        // Shows Date cells as day, month and four-digit year, separated by slashes.
        style.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/MM/yyyy"));
        return style;
    }

    private CellStyle createCellStyleItemGeneral(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setAlignment(CellStyle.ALIGN_CENTER);
        return style;
    }

    private CellStyle createCellStyleItemLeft(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setAlignment(CellStyle.ALIGN_LEFT);
        return style;
    }

    private CellStyle createCellStyleItemRight(Workbook wb) {
        CellStyle style = wb.createCellStyle();
        style.cloneStyleFrom(mBaseCellStyle);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        return style;
    }

    /**
     * tamanho is the height in points. Only bold fonts get a weight change; others keep the
     * default weight.
     */
    private Font createFont(Workbook wb, short tamanho, boolean isBold) {
        Font font = wb.createFont();
        if(isBold) {
            font.setBoldweight(Font.BOLDWEIGHT_BOLD);
        }
        font.setColor(Font.COLOR_NORMAL);
        font.setFontHeightInPoints(tamanho);
        return font;
    }

    /**
     * Returns the whole file with each line ending in \n, including the last line. So \r\n endings
     * are normalized, and an empty file gives an empty string.
     */
    private String readFile(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader( new FileReader (filePath));
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        String ls = "\n";

        while( ( line = reader.readLine() ) != null ) {
            stringBuilder.append(line);
            stringBuilder.append(ls);
        }
        reader.close();
        return stringBuilder.toString();
    }

    /**
     * Subclass hooks, called by doInBackground in the order init, filename, handleExcel,
     * createResult. An exception in an earlier hook skips the later ones, except createResult.
     */
    protected abstract void init(P params) throws ExcelException;
    protected abstract R createResult(P params);
    protected abstract String filename(P params);
    protected abstract void handleExcel(Workbook wb, P params) throws Exception;

}
