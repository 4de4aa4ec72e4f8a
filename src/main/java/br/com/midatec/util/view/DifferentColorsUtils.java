package br.com.midatec.util.view;

/**
 * A table of colours that are easy to tell apart, for chart series.
 */
public final class DifferentColorsUtils {

    private static final String[] COLORS = {
            "#1E88E5", "#E53935", "#43A047", "#FB8C00", "#8E24AA", "#00897B", "#D81B60", "#3949AB",
            "#FDD835", "#6D4C41", "#546E7A", "#C0CA33", "#00ACC1", "#F4511E", "#5E35B1", "#7CB342",
            "#FFB300", "#039BE5", "#8D6E63", "#EC407A"
    };

    private static final DifferentColorsUtils INSTANCE = new DifferentColorsUtils();

    private DifferentColorsUtils() {
    }

    public static DifferentColorsUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Colour number index, as "#RRGGBB"; the table repeats for indexes past its end.
     */
    public String getNextColor(int index) {
        return COLORS[Math.abs(index) % COLORS.length];
    }
}
