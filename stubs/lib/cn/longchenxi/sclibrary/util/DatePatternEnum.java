package cn.longchenxi.sclibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * STAND-IN for the sclibrary (cn.longchenxi.sclibrary) date patterns, which no registry serves.
 * DATE_TIME_PATTERN1 reads the printer's status date ("2024/05/06 07:08:09").
 */
public enum DatePatternEnum {
    DATE_TIME_PATTERN1("yyyy/MM/dd HH:mm:ss");

    private final String pattern;

    DatePatternEnum(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public Date parse(String text) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
