/*
 * Bean for a date or time print item, built on WordInfo's text layout: which halves to print, the
 * separators between parts, the offsets, the digit counts, the formats and the glyph bytes. The
 * constructor takes the type code because one class serves both kinds. Every accessor reads or
 * writes a public field directly, so callers may use either route, and no setter checks its value.
 */
package com.obbevo.baselib.bean;

/**
 * A date (type 2) or time (type 3) item. The printer takes its settings from the config text sent
 * with the job; word is the formatted sample shown in the editor.
 */
public class DateTimeInfo extends WordInfo {
    public int dateType;
    /**
     * Both start false, so a new item prints neither half until one is switched on.
     */
    public boolean needDate;
    public boolean needTime;
    /**
     * The separators start as empty strings, not null, because concatenating a null String in Java
     * inserts the text "null".
     */
    public String separatorYear = "";
    public String separatorMonth = "";
    public String separatorDay = "";
    public String separatorHour = "";
    public String separatorMinute = "";
    public String separatorSecond = "";
    /**
     * Stored as given, defaulting to 0, and never checked against the number of parts.
     */
    public int datePosition;
    public int timePosition;
    /**
     * The format strings also start empty, not null, for the same concatenation reason as the
     * separators.
     */
    public String format = "";
    public String formatDate = "";
    public String formatTime = "";
    /**
     * The offsets default to 0 and are stored unchecked, so negative values pass through as they
     * are.
     */
    public int deltaYear;
    public int deltaMonth;
    public int deltaDay;
    /**
     * The digit counts are plain ints with no check against the width of their field.
     */
    public int digitYear;
    public int digitMonth;
    public int digitDay;
    public int digitHour;
    public int digitMinute;
    public int digitSecond;
    /**
     * These are stored exactly as given, with no validation in this class.
     */
    public int timeMode;
    public int theFormat;
    public int isc;
    public byte[] dateGlyphs;

    /**
     * There is no no-argument constructor, so every instance must get its type code up front.
     * WordInfo's constructor runs first and sets 0, and this line then overwrites that value.
     */
    public DateTimeInfo(int type) {
        this.type = type;
    }

    /** Index in the editor's date formats; 0 '-', 1 '/', 2 ':' separators, others ' '. */
    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public boolean isNeedDate() {
        return needDate;
    }

    public void setNeedDate(boolean needDate) {
        this.needDate = needDate;
    }

    public boolean isNeedTime() {
        return needTime;
    }

    public void setNeedTime(boolean needTime) {
        this.needTime = needTime;
    }

    public String getSeparatorYear() {
        return separatorYear;
    }

    public void setSeparatorYear(String separatorYear) {
        this.separatorYear = separatorYear;
    }

    public String getSeparatorMonth() {
        return separatorMonth;
    }

    public void setSeparatorMonth(String separatorMonth) {
        this.separatorMonth = separatorMonth;
    }

    public String getSeparatorDay() {
        return separatorDay;
    }

    public void setSeparatorDay(String separatorDay) {
        this.separatorDay = separatorDay;
    }

    public String getSeparatorHour() {
        return separatorHour;
    }

    public void setSeparatorHour(String separatorHour) {
        this.separatorHour = separatorHour;
    }

    public String getSeparatorMinute() {
        return separatorMinute;
    }

    public void setSeparatorMinute(String separatorMinute) {
        this.separatorMinute = separatorMinute;
    }

    public String getSeparatorSecond() {
        return separatorSecond;
    }

    public void setSeparatorSecond(String separatorSecond) {
        this.separatorSecond = separatorSecond;
    }

    public int getDatePosition() {
        return datePosition;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public int getTimePosition() {
        return timePosition;
    }

    public void setTimePosition(int timePosition) {
        this.timePosition = timePosition;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public int getDeltaYear() {
        return deltaYear;
    }

    public void setDeltaYear(int deltaYear) {
        this.deltaYear = deltaYear;
    }

    public int getDeltaMonth() {
        return deltaMonth;
    }

    public void setDeltaMonth(int deltaMonth) {
        this.deltaMonth = deltaMonth;
    }

    public int getDeltaDay() {
        return deltaDay;
    }

    public void setDeltaDay(int deltaDay) {
        this.deltaDay = deltaDay;
    }

    public int getDigitYear() {
        return digitYear;
    }

    public void setDigitYear(int digitYear) {
        this.digitYear = digitYear;
    }

    public int getDigitMonth() {
        return digitMonth;
    }

    public void setDigitMonth(int digitMonth) {
        this.digitMonth = digitMonth;
    }

    public int getDigitDay() {
        return digitDay;
    }

    public void setDigitDay(int digitDay) {
        this.digitDay = digitDay;
    }

    public int getDigitHour() {
        return digitHour;
    }

    public void setDigitHour(int digitHour) {
        this.digitHour = digitHour;
    }

    public int getDigitMinute() {
        return digitMinute;
    }

    public void setDigitMinute(int digitMinute) {
        this.digitMinute = digitMinute;
    }

    public int getDigitSecond() {
        return digitSecond;
    }

    public void setDigitSecond(int digitSecond) {
        this.digitSecond = digitSecond;
    }

    public int getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(int timeMode) {
        this.timeMode = timeMode;
    }

    public int getTheFormat() {
        return theFormat;
    }

    public void setTheFormat(int theFormat) {
        this.theFormat = theFormat;
    }

    public int getIsc() {
        return isc;
    }

    public void setIsc(int isc) {
        this.isc = isc;
    }

    /** The digit and separator glyphs sent to the printer. */
    public byte[] getDateGlyphs() {
        return dateGlyphs;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * through; the field is null until this is called.
     */
    public void setDateGlyphs(byte[] dateGlyphs) {
        this.dateGlyphs = dateGlyphs;
    }
}
