package br.com.midatec.afv.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;

/**
 * Places a JPEG image inside a single cell. The column or row grows when the image is larger, and
 * the image is centred otherwise.
 */
public final class CellGraphic {
    // EMUs per millimetre (914400 EMUs per inch / 25.4 millimetres per inch)
    private static final int EMU_PER_MM = 36000;

    /**
     * Add image to given cell.
     *
     * @param cell
     * @throws IOException
     */
    public static void add(final Cell cell, final File file, final double widthMM,
                           final double heightMM) throws IOException {

        // Both sizes are divided by PIXELS_PER_MILLIMETRES before fitting, so a widthMM of 37.8 is
        // fitted as 10 mm. The column and row are resized before the picture is added.
        Sheet sheet = cell.getSheet();

        // create the ClientAnchor
        final ClientAnchorDetail columnDetail = fitImageToColumns(sheet, cell.getColumnIndex(),
                widthMM / ConvertImageUnits.PIXELS_PER_MILLIMETRES);
        final ClientAnchorDetail rowDetail = fitImageToRows(sheet, cell.getRowIndex(),
                heightMM / ConvertImageUnits.PIXELS_PER_MILLIMETRES);

        // Col1 equals Col2 and Row1 equals Row2, so the image stays within one cell and only the
        // dx/dy offsets set its extent.
        ClientAnchor anchor = sheet.getWorkbook().getCreationHelper().createClientAnchor();
        anchor.setDx1(columnDetail.getInset1());
        anchor.setDx2(columnDetail.getInset2());
        anchor.setCol1(columnDetail.getFromIndex());
        anchor.setCol2(columnDetail.getToIndex());

        anchor.setDy1(rowDetail.getInset1());
        anchor.setDy2(rowDetail.getInset2());
        anchor.setRow1(rowDetail.getFromIndex());
        anchor.setRow2(rowDetail.getToIndex());

        // The picture moves and resizes with the cell it sits on.
        anchor.setAnchorType(ClientAnchor.MOVE_AND_RESIZE);

        // load the picture and get the picture index in the workbook
        byte[] bytes;
        try (InputStream is = new FileInputStream(file)) {
            bytes = IOUtils.toByteArray(is);
        }

        // The bytes are registered as JPEG whatever the file holds.
        int pictureIdx = sheet.getWorkbook().addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);

        Drawing drawing = sheet.createDrawingPatriarch();
        drawing.createPicture(anchor, pictureIdx);
    }

    /**
     * Calculate the image start points for the column.
     *
     * @return The column details.
     */
    private static ClientAnchorDetail fitImageToColumns(Sheet sheet, int columnIndex,
                                                        double imageWidthInMillimetres) {
        // Convert width to millimetres
        double columnWidthMillimetres = ConvertImageUnits
                .widthUnits2Millimetres((short) sheet.getColumnWidth(columnIndex));

        // Returns dx1 and dx2 within the column: .xls sheets use 0..1023 coordinate positions,
        // other sheets use EMUs. firstCol holds the image width in those units, not a column
        // index.
        int firstCol;
        double inset;
        if (columnWidthMillimetres < imageWidthInMillimetres) {
            // Column is more narrow than the image

            // Extend the width of it
            sheet.setColumnWidth(columnIndex,
                    ConvertImageUnits.millimetres2WidthUnits(imageWidthInMillimetres));

            boolean xls = sheet instanceof HSSFSheet;

            // For .xls, the width times 1023 over itself is 1023, so the image spans the whole
            // widened column, and a zero width gives 0. Otherwise the width is scaled to EMUs:
            // 10.5 mm becomes 378000 EMUs.
            double spaceWidthInMillimetres = xls
                    ? imageWidthInMillimetres * (imageWidthInMillimetres == 0.0 ? 0.0
                    : ConvertImageUnits.TOTAL_COLUMN_COORDINATE_POSITIONS
                    / imageWidthInMillimetres)
                    : imageWidthInMillimetres * EMU_PER_MM;

            firstCol = (int) spaceWidthInMillimetres;
            inset = 0;
        } else {
            // Column wider than the image

            // Centre image
            inset = ((columnWidthMillimetres - imageWidthInMillimetres) / 2.0)
                    + (((columnWidthMillimetres - imageWidthInMillimetres) / 2.0) > 1 ? 0 : 1);

            // The inset is half the spare width, raised by 1 mm when that half is 1 mm or less.
            boolean xls = sheet instanceof HSSFSheet;

            double spaceWidthInMillimetres = xls
                    ? imageWidthInMillimetres * (ConvertImageUnits.TOTAL_COLUMN_COORDINATE_POSITIONS
                    / columnWidthMillimetres)
                    : imageWidthInMillimetres * EMU_PER_MM;

            // Example: column 20 mm, image 10 mm on .xls. The 5 mm inset scales by 1023/20 to
            // 255.75 and the width to 511. That gives dx1 = 255 and dx2 = 766. On .xlsx, dx1 =
            // 180000 and dx2 = 540000.
            inset = inset * (xls ? ConvertImageUnits.TOTAL_COLUMN_COORDINATE_POSITIONS
                    / columnWidthMillimetres : EMU_PER_MM);
            firstCol = (int) spaceWidthInMillimetres;
        }
        // fromIndex and toIndex are both columnIndex.
        return new ClientAnchorDetail(columnIndex, (int) inset, (int) (firstCol + inset));
    }

    /**
     * Calculate the image start points for the row.
     *
     * @return The row details.
     */
    private static ClientAnchorDetail fitImageToRows(Sheet sheet, int rowIndex,
                                                     double imageHeightInMillimetres) {
        // Get or create the row
        Row row = sheet.getRow(rowIndex);

        // A missing row is created here, so the sheet changes even when the image fits.
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        double rowHeightPoints = row.getHeightInPoints();

        // A 15-point row is about 5.30 mm.
        double rowHeightInMillimetres = rowHeightPoints / ConvertImageUnits.POINTS_PER_MILLIMETRE;

        int firstRow;
        double inset;
        if (rowHeightInMillimetres < imageHeightInMillimetres) {
            // Row is lower than the image

            // Extend the height of it
            row.setHeightInPoints((float) (imageHeightInMillimetres
                    * ConvertImageUnits.POINTS_PER_MILLIMETRE));

            boolean xls = sheet instanceof HSSFSheet;

            // For .xls this again reaches the full 255 positions. For .xlsx the height is not
            // truncated before scaling to EMUs.
            double spaceHeightInMillimetres = imageHeightInMillimetres
                    * (xls ? (imageHeightInMillimetres == 0.0 ? 0.0
                    : ConvertImageUnits.TOTAL_ROW_COORDINATE_POSITIONS
                    / imageHeightInMillimetres) : EMU_PER_MM);

            firstRow = (int) spaceHeightInMillimetres;
            inset = 0;
        } else {
            // Row higher than the image

            boolean xls = sheet instanceof HSSFSheet;

            double spaceHeightInMillimetres = imageHeightInMillimetres * (xls
                    ? ConvertImageUnits.TOTAL_ROW_COORDINATE_POSITIONS / rowHeightInMillimetres
                    : EMU_PER_MM);

            // Centre image
            inset = (int) ((rowHeightInMillimetres - imageHeightInMillimetres) / 2.0);
            // The inset was truncated to whole millimetres before this rule. With a 5.30 mm row
            // and a 2 mm image, the half-spare of 1.65 becomes 1, then 2.
            inset = inset + (inset > 1 ? 0 : 1);
            // On .xls, 2 mm scales by 255/5.30 to 96 and the image height also gives 96. So dy1 =
            // 96 and dy2 = 192.
            inset = xls
                    ? (int) (inset * (ConvertImageUnits.TOTAL_ROW_COORDINATE_POSITIONS
                    / rowHeightInMillimetres))
                    : inset * EMU_PER_MM;

            firstRow = (int) spaceHeightInMillimetres;
        }

        return new ClientAnchorDetail(rowIndex, (int) inset, (int) (firstRow + inset));
    }

    /**
     * Details of where to anchor the image in the row or column.
     */
    private static class ClientAnchorDetail {

        /**
         * The from and to indexes are always the same cell. inset2 is the end offset measured from
         * that cell's start, not a width.
         */
        private final int fromIndex;
        private final int inset1;
        private final int inset2;
        private final int toIndex;

        /**
         * Store the column details.
         *
         * @param anchorIndex The column to anchor at
         * @param inset1      The 1st column coordinate
         * @param inset2      The 2nd column coordinate
         */
        public ClientAnchorDetail(int anchorIndex, int inset1, int inset2) {
            super();
            fromIndex = anchorIndex;
            toIndex = anchorIndex;
            this.inset1 = inset1;
            this.inset2 = inset2;
        }

        /**
         * Get the row/column to anchor at.
         *
         * @return The row/column to anchor at.
         */
        public int getFromIndex() {
            return fromIndex;
        }

        /**
         * Get the 1st row/column coordinate.
         *
         * @return The 1st row/column coordinate.
         */
        public int getInset1() {
            return inset1;
        }

        /**
         * Get the 2nd row/column coordinate.
         *
         * @return The 2nd row/column coordinate.
         */
        public int getInset2() {
            return inset2;
        }

        /**
         * Get the row/column to anchor to.
         *
         * @return The row/column to anchor to.
         */
        public int getToIndex() {
            return toIndex;
        }
    }

    /**
     * Convert between units.
     * <p>
     * Column (column width) to pixel and pixel to column (column width). (Note that they do not
     * have a 1:1 mapping so we need to highly approximate).
     */
    static class ConvertImageUnits {

        // We know that for Excel there are 3.78 pixel in a millimetre
        public static final double PIXELS_PER_MILLIMETRES = 3.78;
        // We know that for Excel there are 2.83 points in a millimetre
        public static final double POINTS_PER_MILLIMETRE = 2.83;

        // Column units:
        // Excel column widths are set in units of 1/256th of a character width
        public static final short EXCEL_COLUMN_WIDTH_FACTOR = 256;
        // We know that for Excel there are 1023 coordinate positions for images in columns
        public static final int TOTAL_COLUMN_COORDINATE_POSITIONS = 1023;
        // Coordinate positions for images in rows
        public static final int TOTAL_ROW_COORDINATE_POSITIONS = 255;
        // Offset length
        public static final int UNIT_OFFSET_LENGTH = 7;
        // Look up table for the unit offsets for column widths from 0 to 6 pixels
        private static final int[] UNIT_OFFSET_MAP = new int[]{ 0, 36, 73, 109, 146, 182, 219 };

        /**
         * Convert from millimetres to width units.
         *
         * @param millimetres The millimetres to convert into width units.
         * @return The value converted into width units.
         */
        public static int millimetres2WidthUnits(double millimetres) {
            // Convert the value into pixels
            int pixels = (int) (millimetres * PIXELS_PER_MILLIMETRES);
            // Convert the pixels into an actual width
            return ConvertImageUnits.pixel2WidthUnits(pixels);
        }

        /**
         * Convert the number of pixels into actual width units.
         *
         * @param pixels The pixels to convert in width units.
         * @return The actual width units.
         */
        public static short pixel2WidthUnits(int pixels) {
            // Example: 37 pixels make 5 groups of 7, giving 1280, plus table entry 2 (73), for
            // 1353. Negative pixels index outside the table. From 896 pixels the result exceeds
            // 32767 and wraps in the short cast.
            return (short) ((short) ((pixels / UNIT_OFFSET_LENGTH) * 256)
                    + UNIT_OFFSET_MAP[pixels % 7]);
        }

        /**
         * Convert from width units to millimetres.
         *
         * @param widthUnits The width units to convert into millimetres.
         * @return The value converted into millimetres.
         */
        public static double widthUnits2Millimetres(short widthUnits) {
            // Convert width units into pixels
            int pixels = ConvertImageUnits.widthUnits2Pixel(widthUnits);

            // Convert the pixels into millimetres
            return pixels / PIXELS_PER_MILLIMETRES;
        }

        /**
         * Convert the width units into pixels.
         * <p>
         * First we convert the units into pixels. Since the mapping is not 1:1 for units to pixels
         * then we calculate the pixels per unit value and add this onto the pixels.
         *
         * @param widthUnits The width units to convert to pixels.
         * @return The pixels.
         */
        public static int widthUnits2Pixel(short widthUnits) {
            // First convert into pixels
            int pixels = (widthUnits / EXCEL_COLUMN_WIDTH_FACTOR)
                    * ConvertImageUnits.UNIT_OFFSET_LENGTH;
            // Calculate the # of pixels per unit
            int offsetWidthUnits = widthUnits % EXCEL_COLUMN_WIDTH_FACTOR;
            // Add the padding
            pixels += Math
                    .round(offsetWidthUnits / ((float) EXCEL_COLUMN_WIDTH_FACTOR / (float) UNIT_OFFSET_LENGTH));
            // Inverse example: 1353 gives 5 × 7 = 35 plus round(73 / 36.57) = 2, so 37 pixels,
            // about 9.79 mm.
            return pixels;
        }
    }
}
