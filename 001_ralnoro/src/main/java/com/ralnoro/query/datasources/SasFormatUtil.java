package com.ralnoro.query.datasources;

import java.util.Hashtable;

/**
 * SasFormatUtil provides utilities for manipulating sas formats and converting between sas
 * and jdbc types.
 */
public class SasFormatUtil
{
  // SAS date and time formats, with corresponding JDBC SQL types
  protected static Hashtable dateTimeFormats = null;

  /**
   * Builds the shared format table on first use. Both lookups in this class go through the same
   * null check.
   */
  protected static Hashtable getDateTimeFormats()
  {
    if (dateTimeFormats == null)
      initDateTime();

    return dateTimeFormats;
  }

  /** Returns the JDBC SQL type corresponding to the given format.  */
  public static int getNumericSqlType(String format)
  {
    if (dateTimeFormats == null)
      initDateTime();

    // Cuts off the width that follows the name. For "DATE9." the dot is at 5 and the first digit
    // at 4, so the base name is "DATE". For "BEST." no digit comes before the dot, so digitIndex
    // stops at 4 and the base name is "BEST". A null format throws.
    int dotIndex = format.indexOf('.');
    int digitIndex = 0;
    for (; digitIndex < dotIndex; digitIndex++)
      if (Character.isDigit(format.charAt(digitIndex)))
        break;
    // Without a dot the loop never runs and digitIndex stays 0, so the whole trimmed string is the
    // key. "DATE" matches, but "DATE9" does not. A name that starts with a digit also keeps the
    // whole string.
    String baseFormat = format.trim();
    if (digitIndex > 0)
      baseFormat = format.substring(0, digitIndex);

    int type;

    // Keys are upper case and Hashtable lookup is case-sensitive, so "date9." falls through to
    // DOUBLE. Every name not in the table is treated as a plain number.
    Integer tempInt = (Integer)dateTimeFormats.get(baseFormat);
    if (tempInt != null)
      type = tempInt.intValue();
    else
      type = java.sql.Types.DOUBLE;

    return type;
  }

  /** Returns the normalized SAS format name.  This is the format name without the field width
      and the decimal places.
      @param format Format name for which to return the normalized format name
      @return normalized SAS format name
  */
  public static String getNormalizedFormatName(String format)
  {
    // Character formats (leading "$") return an empty string. Unlike getNormalizedFormat, a null
    // format throws here.
    String retVal = "";

    if (! format.startsWith("$"))
    {
      int fType = getNumericSqlType(format);

      // Any numeric format not in the date-time table maps to "BEST", because the lookup defaults
      // to DOUBLE.
      switch (fType)
      {
        case java.sql.Types.DATE:
                retVal = "DATE";
                break;
        case java.sql.Types.TIME:
                retVal = "TIME";
                break;
        case java.sql.Types.TIMESTAMP:
                retVal = "DATETIME";
                break;
        default:
                retVal = "BEST";
      }
    }

    return retVal;
  }

  /** Returns the normalized SAS format.  This is in a format that contains the format name
      and the decimal places.
      @param format Format name for which to return the normalized format name
      @return normalized SAS format
  */
  public static String getNormalizedFormat(String format)
  {
    String retVal = format;
    // Null yields "" and character formats are returned unchanged. Numeric formats are reduced to
    // a type, so "MMDDYY10." becomes "DATE9." and "COMMA12.2" becomes "BEST.".
    if (format != null)
    {
      if (! format.startsWith("$"))
      {
        int fType = getNumericSqlType(format);
        retVal = getNormalizedFormat(fType);
      }
    }
    else
      retVal = "";

    return retVal;
  }

  /** Returns the normalized SAS format.  This is in a format that contains the format name
      and the decimal places.
      @param fType JDBC SQL type for which to return the normalized format
      @return normalized SAS format
  */
  public static String getNormalizedFormat(int fType)
  {
    String retVal;

    // CHAR yields no format at all. Every type other than CHAR and the three date-time types gets
    // "BEST.".
    switch (fType)
    {
      case java.sql.Types.DATE:
              retVal = "DATE9.";
              break;
      case java.sql.Types.TIME:
              retVal = "TIME13.3";
              break;
      case java.sql.Types.TIMESTAMP:
              retVal = "DATETIME25.3";
              break;
      case java.sql.Types.CHAR:
              retVal = "";
              break;
      default:
              retVal = "BEST.";
    }

    return retVal;
  }

  /**
   * Keys are bare upper-case names without width or decimals, matching the base name cut out in
   * getNumericSqlType. Only DATE, TIME and TIMESTAMP values are stored.
   */
  protected static void initDateTime()
  {
    Integer iDate = new Integer(java.sql.Types.DATE);
    Integer iTime = new Integer(java.sql.Types.TIME);
    Integer iStamp = new Integer(java.sql.Types.TIMESTAMP);

    // SAS Date Formats
    dateTimeFormats = new Hashtable(76);

    dateTimeFormats.put("DATE", iDate);
    dateTimeFormats.put("DATEAMPM", iStamp);
    dateTimeFormats.put("DATETIME", iStamp);
    dateTimeFormats.put("DAY", iDate);
    dateTimeFormats.put("DDMMYY", iDate);
    dateTimeFormats.put("DDMMY", iDate);
    dateTimeFormats.put("DDMMYYC", iDate);
    dateTimeFormats.put("DDMMYYD", iDate);
    dateTimeFormats.put("DDMMYYN", iDate);
    dateTimeFormats.put("DDMMYYP", iDate);
    dateTimeFormats.put("DDMMYYS", iDate);
    dateTimeFormats.put("DOWNAME", iDate);
    dateTimeFormats.put("EURDFDD", iDate);
    dateTimeFormats.put("EURDFDE", iDate);
    dateTimeFormats.put("EURDFDN", iDate);
    dateTimeFormats.put("EURDFDT", iDate);
    dateTimeFormats.put("EURDFDWN", iDate);
    dateTimeFormats.put("EURDFMN", iDate);
    dateTimeFormats.put("EURDFMY", iDate);
    dateTimeFormats.put("EURDFWDX", iDate);
    dateTimeFormats.put("EURDFWKX", iDate);
    dateTimeFormats.put("HHMM", iTime);
    dateTimeFormats.put("HOUR", iTime);
    dateTimeFormats.put("JULDAY", iDate);
    dateTimeFormats.put("JULIAN", iDate);
    dateTimeFormats.put("MINGUO", iDate);
    dateTimeFormats.put("MMDDYY", iDate);
    dateTimeFormats.put("MMSS", iTime);
    dateTimeFormats.put("MMYY", iDate);
    dateTimeFormats.put("MMYYC", iDate);
    dateTimeFormats.put("MMYYD", iDate);
    dateTimeFormats.put("MMYYN", iDate);
    dateTimeFormats.put("MMYYP", iDate);
    dateTimeFormats.put("MMYYS", iDate);
    dateTimeFormats.put("MONNAME", iDate);
    dateTimeFormats.put("MONTH", iDate);
    dateTimeFormats.put("MONYY", iDate);
    dateTimeFormats.put("NENGO", iDate);
    dateTimeFormats.put("PDJULG", iDate);
    dateTimeFormats.put("PDJULI", iDate);
    dateTimeFormats.put("QTR", iDate);
    dateTimeFormats.put("QTRR", iDate);
    dateTimeFormats.put("TIME", iTime);
    dateTimeFormats.put("TIMEAMPM", iTime);
    dateTimeFormats.put("TOD", iStamp);
    dateTimeFormats.put("WEEKDATE", iDate);
    dateTimeFormats.put("WEEKDATX", iDate);
    dateTimeFormats.put("WEEKDAY", iDate);
    dateTimeFormats.put("WORDDATE", iDate);
    dateTimeFormats.put("WORDDATX", iDate);
    dateTimeFormats.put("YEAR", iDate);
    dateTimeFormats.put("YYMM", iDate);
    dateTimeFormats.put("YYMMC", iDate);
    dateTimeFormats.put("YYMMD", iDate);
    dateTimeFormats.put("YYMMN", iDate);
    dateTimeFormats.put("YYMMP", iDate);
    dateTimeFormats.put("YYMMS", iDate);
    dateTimeFormats.put("YYMMDD", iDate);
    dateTimeFormats.put("YYMON", iDate);
    dateTimeFormats.put("YYQ", iDate);
    dateTimeFormats.put("YYQC", iDate);
    dateTimeFormats.put("YYQD", iDate);
    dateTimeFormats.put("YYQN", iDate);
    dateTimeFormats.put("YYQP", iDate);
    dateTimeFormats.put("YYQS", iDate);
    dateTimeFormats.put("YYQR", iDate);
    dateTimeFormats.put("YYQRC", iDate);
    dateTimeFormats.put("YYQRD", iDate);
    dateTimeFormats.put("YYQRN", iDate);
    dateTimeFormats.put("YYQRP", iDate);
    dateTimeFormats.put("YYQRS", iDate);
  }
}
