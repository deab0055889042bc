/*
 * Checks whether a string matches a SimpleDateFormat pattern exactly, treating null input as not a
 * date.
 */
package com.brararen.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	
	/**
     * 判断字符串是否为日期格式
     */
    public static boolean isDate(String strDate, String dateFormat) {
        if (isNull(strDate)) {
            return false;
        }

        boolean bRet = false;

        // Strict parsing rejects out-of-range fields such as month 13, and the index check rejects
        // trailing text; an invalid pattern throws here, outside the try.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setLenient(false);
        try {
            ParsePosition pos = new ParsePosition(0);
            bRet = sdf.parse(strDate, pos) != null && pos.getIndex() == strDate.length();
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 判断字符串是否为null
     */
    public static boolean isNull(String str) {
        return str == null;
    }
}
