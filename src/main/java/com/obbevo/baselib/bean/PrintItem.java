/*
 * Abstract base of every label item, holding position and size in two units, printer dots and
 * editor pixels, along with the shared flags, path strings and rendered matrix. measure() is the
 * sync point: a subclass first sets realWidth and realHeight, then calls it to derive the dot
 * location from the pixel location and the pixel size from the dot size. It finishes with
 * refreshBounds, so right stays equal to realLocX + realWidth. The static unitScale is shared by
 * all items and is also read by the left ruler.
 */
package com.obbevo.baselib.bean;

import com.obbevo.baselib.view.FreedonDrawImageView;

/**
 * One item of a print label. real* values are printer dots, phone* values editor pixels (zoom 1).
 * The type code decides the subclass: 0 text, 1 picture, 2/3 date, 4 counter, 5 barcode, 6 QR,
 * 7 section.
 */
public abstract class PrintItem {

    /** Editor pixels per ruler tick: 13 ticks span the 150-dot head (384 px). */
    public static float unitScale = 29.538F;
    /** Glyphs and barcodes are drawn this many times larger, then scaled back (1 to 4). */
    public static float renderScale = 2;

    /**
     * Subclass constructors set this: WordInfo sets 0, SerialNumberInfo sets 4, and DateTimeInfo
     * uses its argument.
     */
    public int type;
    public int id;
    public int itemTag;
    /**
     * Null until setFlag is called; since InfoFlag is mutable and held by reference, items sharing
     * one instance share its value.
     */
    public InfoFlag flag;
    /**
     * The dot position is recomputed by measure from phoneLocX and phoneLocY, so writing it
     * directly lasts only until the next measure.
     */
    public float realLocX;
    public float realLocY;
    public float originalX;
    public float originalY;
    /**
     * The dot size, set by the subclass before measure, which turns it into phoneWidth and
     * phoneHeight.
     */
    public float realWidth;
    public float realHeight;
    /**
     * The cached right edge in dots. Only refreshBounds updates it, so it goes stale after a
     * direct change to realLocX or realWidth until refreshBounds or measure runs.
     */
    public float right;
    /**
     * The editor pixel position, which is the input measure reads to get the dot position.
     */
    public float phoneLocX;
    public float phoneLocY;
    public float phoneWidth;
    public float phoneHeight;
    /**
     * Both paths start as empty strings, not null.
     */
    public String path = "";
    public String path0to9 = "";
    public int direction;
    public boolean directionDefault;
    public int jiancu;
    public String fontName;
    /**
     * Null until setMatrix is called, and stored by reference.
     */
    public byte[][] matrix;
    public boolean ready;
    public int viewId;
    /**
     * The only flag here that defaults to true.
     */
    public boolean autoPosition = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }

    public InfoFlag getFlag() {
        return flag;
    }

    public void setFlag(InfoFlag flag) {
        this.flag = flag;
    }

    public float getRealLocX() {
        return realLocX;
    }

    public void setRealLocX(float realLocX) {
        this.realLocX = realLocX;
    }

    public float getRealLocY() {
        return realLocY;
    }

    public void setRealLocY(float realLocY) {
        this.realLocY = realLocY;
    }

    public float getOriginalX() {
        return originalX;
    }

    public void setOriginalX(float originalX) {
        this.originalX = originalX;
    }

    public float getOriginalY() {
        return originalY;
    }

    public void setOriginalY(float originalY) {
        this.originalY = originalY;
    }

    public float getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(float realWidth) {
        this.realWidth = realWidth;
    }

    public float getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(float realHeight) {
        this.realHeight = realHeight;
    }

    public float getPhoneLocX() {
        return phoneLocX;
    }

    public void setPhoneLocX(float phoneLocX) {
        this.phoneLocX = phoneLocX;
    }

    public float getPhoneLocY() {
        return phoneLocY;
    }

    public void setPhoneLocY(float phoneLocY) {
        this.phoneLocY = phoneLocY;
    }

    public float getPhoneWidth() {
        return phoneWidth;
    }

    public void setPhoneWidth(float phoneWidth) {
        this.phoneWidth = phoneWidth;
    }

    public float getPhoneHeight() {
        return phoneHeight;
    }

    public void setPhoneHeight(float phoneHeight) {
        this.phoneHeight = phoneHeight;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath0to9() {
        return path0to9;
    }

    public void setPath0to9(String path0to9) {
        this.path0to9 = path0to9;
    }

    /** Quarter turns, 0 to 3. */
    public int getDirection() {
        return direction;
    }

    /**
     * Stores any int it is given; nothing here enforces the 0 to 3 range.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDirectionDefault(boolean directionDefault) {
        this.directionDefault = directionDefault;
    }

    /** Text size in percent added to the cell height. */
    public int getJiancu() {
        return jiancu;
    }

    public void setJiancu(int jiancu) {
        this.jiancu = jiancu;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /** Nothing sets a mirrored item, so this stays false. */
    public boolean isMirrored() {
        return false;
    }

    public byte[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(byte[][] matrix) {
        this.matrix = matrix;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setAutoPosition(boolean autoPosition) {
        this.autoPosition = autoPosition;
    }

    /**
     * Example: realLocX 10 and realWidth 40 give right 50. Run this after any change to either
     * value.
     */
    public void refreshBounds() {
        right = realLocX + realWidth;
    }

    public float getRight() {
        return right;
    }

    /**
     * Brings the dot values in step with the editor: the location from the view's pixels, the
     * pixel size from the dot size (FreedonDrawImageView.scale pixels per dot).
     */
    public void measure() {
        // Divides by FreedonDrawImageView.scale. With scale 2, phoneLocX 100 gives realLocX 50 and
        // realWidth 40 gives phoneWidth 80. Because phoneLocX is a float, a scale of 0 gives
        // Infinity or NaN rather than an exception.
        realLocX = (float) (phoneLocX / FreedonDrawImageView.scale);
        realLocY = (float) (phoneLocY / FreedonDrawImageView.scale);
        phoneWidth = (float) (realWidth * FreedonDrawImageView.scale);
        phoneHeight = (float) (realHeight * FreedonDrawImageView.scale);
        // Runs last so that right is computed from the freshly derived realLocX.
        refreshBounds();
    }
}
