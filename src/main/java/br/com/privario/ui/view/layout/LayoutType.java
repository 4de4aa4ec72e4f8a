/*
 * Defines the fixed catalog page layouts, each as a list of LayoutCell entries plus a type number
 * from getTipo. The first argument numbers each cell from 1 in list order, the second and third
 * give width and height percentages, the fourth names the cell it sits right of and the fifth the
 * cell it sits below, with -1 meaning none. LayoutParamsFactory.buildLayoutParams turns a cell
 * into RelativeLayout params, using those numbers as view ids and swapping axes in portrait.
 * getItens builds a new list on every call, so a caller may change the returned list without
 * affecting later calls.
 */
package br.com.privario.ui.view.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants run in ascending type order with no types between 8 and 12; getTipo returns the number
 * in each constant's name. The layouts below are described in landscape; in portrait they appear
 * turned.
 */
public enum  LayoutType {

    /**
     * One cell covering the whole area, 100% by 100%, with no anchors, so it sits at the parent's
     * top-left.
     */
    LAYOUT_1 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,100,100, -1, -1);
            cells.add(layoutCell1);

            return cells;
        }

        @Override
        public int getTipo() {
            return 1;
        }
    },

    /**
     * Two side-by-side halves: cell 2 is right of cell 1, and both take the full height.
     */
    LAYOUT_2 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,100, -1, -1);

            LayoutCell layoutCell2 = new LayoutCell(2,50,100, 1, -1);

            cells.add(layoutCell1);
            cells.add(layoutCell2);

            return cells;
        }

        @Override
        public int getTipo() {
            return 2;
        }
    },

    /**
     * A full-height left half, with the right half split into two stacked quarter-size cells: both
     * right of cell 1, and cell 3 also below cell 2.
     */
    LAYOUT_3 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,100, -1, -1);

            LayoutCell layoutCell2 = new LayoutCell(2,50,50, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,50,50, 1, 2);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);

            return cells;
        }

        @Override
        public int getTipo() {
            return 3;
        }
    },

    /**
     * A 2x2 grid of half-by-half cells: cell 2 right of 1, cell 3 below 1 at the left edge, and
     * cell 4 right of 3 and below 2.
     */
    LAYOUT_4 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,50, -1, -1);

            LayoutCell layoutCell2 = new LayoutCell(2,50,50, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,50,50, -1, 1);
            LayoutCell layoutCell4 = new LayoutCell(4,50,50, 3, 2);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);

            return cells;
        }

        @Override
        public int getTipo() {
            return 4;
        }
    },

    /**
     * A full-height left half; on the right, cell 2 takes the top half and cells 3 and 4 a quarter
     * of the height each, each below the one before.
     */
    LAYOUT_5 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,100, -1, -1);

            LayoutCell layoutCell2 = new LayoutCell(2,50,50, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,50,25, 1, 2);
            LayoutCell layoutCell4 = new LayoutCell(4,50,25, 1, 3);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);

            return cells;
        }

        @Override
        public int getTipo() {
            return 5;
        }
    },

    /**
     * Two rows of four cells, each 25% wide and 50% high; cells 5 to 8 sit below cells 1 to 4 and
     * right of their left neighbour.
     */
    LAYOUT_6 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,25,50, -1, -1);
            LayoutCell layoutCell2 = new LayoutCell(2,25,50, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,25,50, 2, -1);
            LayoutCell layoutCell4 = new LayoutCell(4,25,50, 3, -1);
            LayoutCell layoutCell5 = new LayoutCell(5,25,50, -1, 1);
            LayoutCell layoutCell6 = new LayoutCell(6,25,50, 5, 2);
            LayoutCell layoutCell7 = new LayoutCell(7,25,50, 6, 3);
            LayoutCell layoutCell8 = new LayoutCell(8,25,50, 7, 4);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);
            cells.add(layoutCell5);
            cells.add(layoutCell6);
            cells.add(layoutCell7);
            cells.add(layoutCell8);

            return cells;
        }

        @Override
        public int getTipo() {
            return 6;
        }
    },

    /**
     * Cells 1 and 2 stack in the left half, 2 below 1; the right half holds four quarter-height
     * cells, 3 and 4 anchored right of cell 1 and 5 and 6 right of cell 2, each below the previous
     * one.
     */
    LAYOUT_7 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,50, -1, -1);
            LayoutCell layoutCell2 = new LayoutCell(2,50,50, -1, 1);
            LayoutCell layoutCell3 = new LayoutCell(3,50,25, 1, -1);
            LayoutCell layoutCell4 = new LayoutCell(4,50,25, 1, 3);
            LayoutCell layoutCell5 = new LayoutCell(5,50,25, 2, 4);
            LayoutCell layoutCell6 = new LayoutCell(6,50,25, 2, 5);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);
            cells.add(layoutCell5);
            cells.add(layoutCell6);

            return cells;
        }

        @Override
        public int getTipo() {
            return 7;
        }
    },

    /**
     * A full-height left half beside a column of four quarter-height cells, each right of cell 1
     * and below the one before.
     */
    LAYOUT_8 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,50,100, -1, -1);
            LayoutCell layoutCell2 = new LayoutCell(2,50,25, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,50,25, 1, 2);
            LayoutCell layoutCell4 = new LayoutCell(4,50,25, 1, 3);
            LayoutCell layoutCell5 = new LayoutCell(5,50,25, 1, 4);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);
            cells.add(layoutCell5);

            return cells;
        }

        @Override
        public int getTipo() {
            return 8;
        }
    },


    /**
     * Three rows of four cells. A heightPercent of 33 gives a divisor of 100 / 33 = 3 in the
     * factory's integer division, so each row gets a third of the height: a 900-pixel height gives
     * 900 / 3 = 300 per row.
     */
    LAYOUT_12 {
        @Override
        public List<LayoutCell> getItens() {
            List<LayoutCell> cells = new ArrayList<>();
            // int belowId, int widthPercent, int heightPercent, int rightOfId, int belowId2
            LayoutCell layoutCell1 = new LayoutCell(1,25,33, -1, -1);
            LayoutCell layoutCell2 = new LayoutCell(2,25,33, 1, -1);
            LayoutCell layoutCell3 = new LayoutCell(3,25,33, 2, -1);
            LayoutCell layoutCell4 = new LayoutCell(4,25,33, 3, -1);

            // Row two starts here: cell 5 has no right anchor and sits below cell 1, and cells 6
            // to 8 follow right of their neighbour.
            LayoutCell layoutCell5 = new LayoutCell(5,25,33, -1, 1);
            LayoutCell layoutCell6 = new LayoutCell(6,25,33, 5, 2);
            LayoutCell layoutCell7 = new LayoutCell(7,25,33, 6, 3);
            LayoutCell layoutCell8 = new LayoutCell(8,25,33, 7, 4);

            // Row three: each cell is placed below a row-two cell, which puts its top at the
            // bottom of that row, since all rows share one height.
            LayoutCell layoutCell9 = new LayoutCell(9,25,33, -1, 5);
            LayoutCell layoutCell10 = new LayoutCell(10,25,33, 9, 5);
            LayoutCell layoutCell11 = new LayoutCell(11,25,33, 10, 7);
            LayoutCell layoutCell12 = new LayoutCell(12,25,33, 11, 8);

            cells.add(layoutCell1);
            cells.add(layoutCell2);
            cells.add(layoutCell3);
            cells.add(layoutCell4);

            cells.add(layoutCell5);
            cells.add(layoutCell6);
            cells.add(layoutCell7);
            cells.add(layoutCell8);

            cells.add(layoutCell9);
            cells.add(layoutCell10);
            cells.add(layoutCell11);
            cells.add(layoutCell12);

            return cells;
        }

        @Override
        public int getTipo() {
            return 12;
        }
    };

    /**
     * @return Tipo do Layout
     */
    public abstract int getTipo();

    /**
     * @return Lista de células que serão montadas no layout
     */
    public abstract List<LayoutCell> getItens();

}
