/*
 * Counter item built on WordInfo's text layout. It adds the digit count, the start and end values,
 * the step, the two circulation counts, which printer counter is used, and the digit glyph bytes.
 * All values are stored as given: nothing here checks that start and end fit within digit or that
 * step is nonzero.
 */
package com.obbevo.baselib.bean;

/** A counter item (type 4); numberType 0 is the printer's counter 1, else counter 2. */
public class SerialNumberInfo extends WordInfo {
    public int digit;
    /**
     * Start and end are kept as strings, empty by default, so a value such as 007 keeps its
     * leading zeros.
     */
    public String valueStart = "";
    public String valueEnd = "";
    public int step;
    public int circulationTime;
    public int oneCirculationTime;
    public int numberType;
    public byte[] serialGlyphs;

    /**
     * Runs after WordInfo's constructor has set 0, replacing it with the counter code.
     */
    public SerialNumberInfo() {
        type = 4;
    }

    public int getDigit() {
        return digit;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }

    public String getValueStart() {
        return valueStart;
    }

    public void setValueStart(String valueStart) {
        this.valueStart = valueStart;
    }

    public String getValueEnd() {
        return valueEnd;
    }

    public void setValueEnd(String valueEnd) {
        this.valueEnd = valueEnd;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCirculationTime() {
        return circulationTime;
    }

    public void setCirculationTime(int circulationTime) {
        this.circulationTime = circulationTime;
    }

    public int getOneCirculationTime() {
        return oneCirculationTime;
    }

    public void setOneCirculationTime(int oneCirculationTime) {
        this.oneCirculationTime = oneCirculationTime;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    /** The ten digit glyphs sent to the printer. */
    public byte[] getSerialGlyphs() {
        return serialGlyphs;
    }

    /**
     * Stores the array reference itself; the field is null until this is called.
     */
    public void setSerialGlyphs(byte[] serialGlyphs) {
        this.serialGlyphs = serialGlyphs;
    }
}
