/*
 * Holds one clickable label: a link colour, a URL, a sort order and two indexed text arrays.
 * Setters replace each value whole, and the indexed getters fall back to an empty string.
 */
package app.login.ui;

public class LocalizedLabel {
    private int linkColor = 0;
    private String url = "";
    private String[] primaryTexts = new String[]{"", ""};
    private String[] separatorTexts = new String[]{"", ""};
    private int sortOrder = 0;

    public int getLinkColor() {
        return this.linkColor;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the entry at index, or an empty string when the array is null or shorter than index
     * + 1. For example, after setSeparatorTexts(new String[]{"x"}), index 0 gives "x" and index 1
     * gives "".
     */
    public String getSeparatorText(int index) {
        String[] texts = this.separatorTexts;
        if (texts == null || texts.length <= index) {
            return "";
        }
        return texts[index];
    }

    public String getPrimaryText(int index) {
        String[] texts = this.primaryTexts;
        if (texts == null || texts.length <= index) {
            return "";
        }
        return texts[index];
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show
     * through the getters.
     */
    public void setSeparatorTexts(String[] separatorTexts) {
        this.separatorTexts = separatorTexts;
    }

    public void setPrimaryTexts(String[] primaryTexts) {
        this.primaryTexts = primaryTexts;
    }
}
