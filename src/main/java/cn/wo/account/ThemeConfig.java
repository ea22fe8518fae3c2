/*
 * Holds a theme text and a color, which keeps its built-in default until setColor is called;
 * NoticeDialogFragment reads the color.
 */
package cn.wo.account;

public class ThemeConfig {
    private String text;
    private int color = 0xfff3968f;

    String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
