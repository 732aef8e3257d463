/*
 * Text item whose characters are laid out in equal cells. measure derives the width from the word
 * length, the cell width and the interval, and the date and counter subclasses reuse it. Most of
 * the style fields hold plain values with no logic here beyond their accessors, and several
 * setters are named differently from their getters.
 */
package com.obbevo.baselib.bean;

/**
 * A text item (type 0), and the base of dates and counters: the characters of word in cells of
 * oneWordWidth x oneWordHeight dots, interval dots apart.
 */
public class WordInfo extends PrintItem {
    /**
     * Starts empty rather than null, so getChars and measure work before any text is set; setting
     * it to null makes both throw NullPointerException.
     */
    public String word = "";
    public int oneWordHeight;
    public int oneWordWidth;
    public float ratioWH;
    public int interval;
    public int font;
    public int fontType;
    public boolean shang;
    public boolean zuo;
    public int jshang;
    public int jzuo;
    public int bigkuo;
    public int biggao;
    /**
     * Written by setFujianju and read by isExtraSpacing.
     */
    public boolean extraSpacing;
    public boolean dian;
    public int rxx;
    public int rx;

    public WordInfo() {
        type = 0;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /** One entry per character of the word. */
    public String[] getChars() {
        String[] chars = new String[word.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = String.valueOf(word.charAt(i));
        }
        return chars;
    }

    public int getOneWordHeight() {
        return oneWordHeight;
    }

    public void setOneWordHeight(int oneWordHeight) {
        this.oneWordHeight = oneWordHeight;
    }

    public int getOneWordWidth() {
        return oneWordWidth;
    }

    public void setOneWordWidth(int oneWordWidth) {
        this.oneWordWidth = oneWordWidth;
    }

    public float getRatioWH() {
        return ratioWH;
    }

    public void setRatioWH(float ratioWH) {
        this.ratioWH = ratioWH;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /** Index in the font list: 0 default, 1-5 FontConfig, from 6 a font file in /Inkjet. */
    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    /** Style code for TextStyles.toTypefaceStyle. */
    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public boolean isShang() {
        return shang;
    }

    public void setShang(boolean shang) {
        this.shang = shang;
    }

    public boolean isZuo() {
        return zuo;
    }

    public void setZuo(boolean zuo) {
        this.zuo = zuo;
    }

    public int getJshang() {
        return jshang;
    }

    public void setJShang(int jshang) {
        this.jshang = jshang;
    }

    public int getJzuo() {
        return jzuo;
    }

    public void setJZuo(int jzuo) {
        this.jzuo = jzuo;
    }

    public int getBigkuo() {
        return bigkuo;
    }

    public void setBigKuo(int bigkuo) {
        this.bigkuo = bigkuo;
    }

    public int getBiggao() {
        return biggao;
    }

    public void setBigGao(int biggao) {
        this.biggao = biggao;
    }

    public boolean isExtraSpacing() {
        return extraSpacing;
    }

    public void setFujianju(boolean extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    /** Dot-matrix mode: each cell is drawn as dots of radius rxx, rx apart. */
    public boolean isDian() {
        return dian;
    }

    public void setDotMode(boolean dian) {
        this.dian = dian;
    }

    public int getRxx() {
        return rxx;
    }

    public void setRxx(int rxx) {
        this.rxx = rxx;
    }

    public int getRx() {
        return rx;
    }

    public void setRx(int rx) {
        this.rx = rx;
    }

    /** Added to the text baseline; nothing sets it. */
    public int getBaselineOffset() {
        return 0;
    }

    /** The width follows the word: one cell and interval per character. */
    @Override
    public void measure() {
        realWidth = word.length() * (oneWordWidth + interval);
        realHeight = oneWordHeight;
        // The base measure then converts these dot values to pixels and refreshes right.
        super.measure();
    }
}
