package br.com.privario.ui.view.layout;

/**
 * One cell of a catalog page. Sizes are percentages of the page, and anchors are cell numbers,
 * where 0 or less means no anchor.
 */
public class LayoutCell {

    /**
     * Identificador da célula no layout
     */
    private int belowId;

    /**
     * Percentual da largura ocupada pela célula
     */
    private int widthPercent;

    /**
     * Percentual da altura ocupada pela célula
     */
    private int heightPercent;

    /**
     * Id da célula abaixo da qual esta é posicionada
     */
    private int belowId2;

    /**
     * Id da célula à direita da qual esta é posicionada
     */
    private int rightOfId;

    /**
     * Percentages should divide 100 evenly, because LayoutParamsFactory divides by 100 / percent;
     * a percent of 0 fails.
     */
    public LayoutCell(int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2) {
        this.belowId = belowId;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.rightOfId = rightOfId;
        this.belowId2 = belowId2;
    }

    public int getBelowId() {
        return belowId2;
    }

    public int getHeightPercent() {
        return heightPercent;
    }

    public int getRightOfId() {
        return rightOfId;
    }

    public int getWidthPercent() {
        return widthPercent;
    }


}
