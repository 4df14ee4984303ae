// Stand-in for the Bukkit API's chat colours: the ones RTP999 names, and the code handling for all.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), RESET('r');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "([0-9a-fA-Fk-oK-OrR])";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll(COLOR_CHAR + CODES, "");
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + CODES, COLOR_CHAR + "$1");
    }
}
