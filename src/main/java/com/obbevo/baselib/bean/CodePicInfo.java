/*
 * Plain data holder for a barcode or QR item that adds code settings to the PrintItem geometry;
 * every field is public, and the accessors only read or write it.
 */
package com.obbevo.baselib.bean;

/**
 * A barcode (type 5, Code 128) or QR code (type 6) of content, realWidth x realHeight dots. The
 * config keeps them as "content-width-height" in path.
 */
public class CodePicInfo extends PrintItem {
    /**
     * Starts as an empty string rather than null, so its length can be read before any content is
     * set.
     */
    public String content = "";
    /** Module width of a barcode in dots. */
    public int codeMultiple;
    /** A barcode's text line under the bars. */
    public boolean showText;
    /** A QR code drawn as dots of pointNum. */
    public boolean point;
    public int pointNum;
    /**
     * Unlike content, this stays null until setCodeType is called.
     */
    public String codeType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCodeMultiple() {
        return codeMultiple;
    }

    public void setCodeMultiple(int codeMultiple) {
        this.codeMultiple = codeMultiple;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public boolean isPoint() {
        return point;
    }

    /**
     * Writes the field that isPoint reads, even though the setter's name does not match the
     * getter's.
     */
    public void setPointMode(boolean point) {
        this.point = point;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }
}
