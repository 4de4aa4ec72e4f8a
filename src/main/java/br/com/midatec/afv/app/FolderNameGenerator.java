/*
 * Picks the next numbered folder name from existing names sharing a base prefix.
 */
package br.com.midatec.afv.app;

public final class FolderNameGenerator {
    private FolderNameGenerator() {
    }

    public static String proximaPasta(String baseName, String[] folders) {
        if (folders == null || folders.length == 0)
            return baseName;

        int max = 0;

        for(String s : folders) {
            // Each name must start with baseName. E.g. base "Orvalis" with {"Orvalis","Orvalis2"}:
            // suffixes "" and "2" give max 2, result "Orvalis3"; non-numeric suffixes are skipped.
            String number = s.substring(baseName.length());

            if(!number.isEmpty() && number.matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(number));
            }
        }

        max++;

        return baseName.concat(String.valueOf(max));
    }
}
