/*
 * Describes one SAS output format and, through static members, keeps a shared catalogue of
 * standard formats that callers filter by category and data type. Each instance stores a name, a
 * category bitmask, a data type code and a functional-area bitmask. When built by the
 * eight-argument constructor it also stores minimum, maximum and default widths and whether a
 * decimal part is allowed. getFormatList builds the catalogue on first use through
 * initializeFormats, copies it into a new SasFormatList and narrows that copy with
 * SasFormatList.getSubset. Callers therefore receive their own list, but its elements are the
 * catalogue's own instances. toString pairs the name with a description fetched from the static
 * resource bundle.
 */
package com.ralnoro.query.datasources;

import com.ralnoro.query.models.ExpressionConstants;
import com.ralnoro.query.visuals.QueryResource;

/**
 * This class is used to provide information on the available SAS formats
 * and their properties.
 */
public class SasFormat implements ExpressionConstants
{

  /**
   * Shared by every instance; toString looks up each format's description here under a key built
   * from the format name, so the bundle holds one text per catalogue entry name.
   */
  static   QueryResource bundle = new QueryResource("com.ralnoro.query.datasources.SasFormatPropertyBundle");

  // define properties of basic SAS format

  protected transient String                        m_name;
      /** Bitmask of valid format categories */
  protected transient int                           m_validCategories;
      /** Type of data the format applies to */
  protected transient int                           m_dataType;
      /** Bitmask of valid functional areas for the format */
  protected transient int                           m_validFunctionalAreas;
  protected transient String                        m_description;
  /**
   * The three widths and the decimal flag below are assigned only by the eight-argument
   * constructor; the four-argument constructor leaves them at Java's defaults of 0 and false.
   */
  protected transient int                           m_minWidth;
  protected transient int                           m_maxWidth;
  protected transient int                           m_defaultWidth;
  protected transient boolean                       m_bDecimalAllowed;
      /** Format Category value for Format */
  public static final int CAT_FORMAT                = 1;
      /** Format Category value for Informat */
  public static final int CAT_INFORMAT              = 2;
      /** Format Data type value for Character */
   public static final int TYPE_CHARACTER            = 1;
      /** Format Data type value for Numeric */
   public static final int TYPE_NUMBER               = 2;
      /** Format functional area value for Simple */
   public static final int FA_SIMPLE                 = 1;
      /** Format functional area value for Complex */
   public static final int FA_COMPLEX                = 2;
      /** Format functional area value for Numbers */
   public static final int FA_NUMBERS                = 4;
      /** Format functional area value for Dates */
   public static final int FA_DATES                  = 8;
      /** Format functional area value for Times */
   public static final int FA_TIMES                  = 16;
      /** Format functional area value for DateTimes */
   public static final int FA_DATETIMES              = 32;

  /**
   * Null until the first getFormatList call runs initializeFormats; from then on every
   * getFormatList call reads this same list instead of rebuilding it.
   */
  protected static SasFormatList    m_standardFormatList = null;

  /**
   * Create a new format description from the given properties.
   */
  public SasFormat(String name, int validCategories, int dataType,
                   int validFunctionalAreas)
  {
    // Only the identity fields are set here, so a format made this way reports 0 from getWidthMin,
    // getWidthMax and getWidthDefault and false from isDecimalAllowed.
    m_name                  = name;
    m_validCategories       = validCategories;
    m_dataType              = dataType;
    m_validFunctionalAreas  = validFunctionalAreas;
  }

  /**
   * Create a new format description from the given properties.
   */
  public SasFormat(String name, int validCategories, int dataType,
                   int validFunctionalAreas,
                   int minWidth, int maxWidth, int defaultWidth, boolean bAllowDecimal)
  {
    // Values are stored exactly as passed, with no range check; nothing here enforces min <=
    // default <= max, though every catalogue entry in initializeFormats keeps that order.
    m_name                  = name;
    m_validCategories       = validCategories;
    m_dataType              = dataType;
    m_validFunctionalAreas  = validFunctionalAreas;
    m_minWidth              = minWidth;
    m_maxWidth              = maxWidth;
    m_defaultWidth          = defaultWidth;
    m_bDecimalAllowed       = bAllowDecimal;
  }

  /**
   * Get a copy of the {@link com.ralnoro.query.datasources.SasFormatList SasFormatList} that contains Format or Informat objects whose categories and data types contain the respective parameters.
   * @param category   Desired format category
   * @param type       Desired data type
   * @return           {@link com.ralnoro.query.datasources.SasFormatList SasFormatList} containing qualified formats
   */
  public static SasFormatList getFormatList(int category, int type)
  {
    SasFormatList   returnValue = new SasFormatList();

    // Lazy initialization: the catalogue is built only when first requested, and a non-null list
    // is reused as is.
    if (m_standardFormatList == null)
    {
      initializeFormats();
    }
    // add(SasFormatList) appends each catalogue entry by reference, so the filters below run over
    // this private copy and never over the shared catalogue list.
    returnValue.add(m_standardFormatList);
    // getSubset first keeps entries whose category mask shares a bit with category, then filters
    // by type: 0 keeps everything, 4 keeps TYPE_CHARACTER entries, and any other value keeps
    // TYPE_NUMBER entries. For example, getFormatList(CAT_FORMAT, 4) returns the eleven $ formats.
    // getFormatList(CAT_INFORMAT, 0) returns an empty list, because every catalogue entry has
    // category CAT_FORMAT (1), and 1 & 2 is 0.
    return returnValue.getSubset(category, type);
  }

  /**
   * Builds a fixed-width line: the name padded with spaces to 12 characters, then the localized
   * description. For best (4 characters) the loop adds 8 spaces so descriptions line up in a list.
   * A name of 12 or more characters gets no padding, and its description follows directly.
   */
  public String toString() {
    String  returnString = m_name;
    int     index;

    // pad the name to 12 columns before appending the description
    for (index=m_name.length() ; index < 12 ; index++) {
      // One space per pass; for weekdate (8 characters) the loop runs for index 8 through 11 and
      // adds four spaces.
      returnString += " ";
    }

    // The key is SasFormat. plus the name plus .txt, with the name used exactly as stored,
    // including a leading $ or an inner dot. For example, the keys are SasFormat.$ascii.txt and
    // SasFormat.w.d.txt.
    returnString += bundle.getString(new StringBuffer().append("SasFormat.").append(m_name).append(".txt").toString());

    return returnString;
  }

  /**
   * Return the name of this SAS format
   * @return The format name
   */
  public String getName() {
    // Returned exactly as stored, including the leading $ of character formats; it is also the
    // variable part of the bundle key built in toString.
    return m_name;
  }

    /**
   * Return valid categories for this SAS format
   * @return The format categories
   */

  public int getCategories() {
    // A bitmask of CAT_FORMAT (1) and CAT_INFORMAT (2); SasFormatList.getSubsetByCategory keeps a
    // format when this value ANDed with the requested category is non-zero, so a mask of 3 would
    // match either request.
    return m_validCategories;
  }
      /**
   * Return data type for this SAS format
   * @return The compatible data type
   */
  public int getDataType() {
    // Compared with == in SasFormatList.getSubsetByDataType, not tested as a bitmask, so a format
    // matches only when this equals TYPE_CHARACTER (1) or TYPE_NUMBER (2) exactly as chosen there.
    return m_dataType;
  }


  /**
   * Retrieve the smallest valid width for the format
   * @return Width
   */
  public int getWidthMin() {
    // Zero for formats built with the four-argument constructor; catalogue entries range from 1 up
    // to 11 (ssn).
    return m_minWidth;
  }

  /**
   * Retrieve the biggest valid width for the format
   * @return Width
   */
  public int getWidthMax() {
    // Every character catalogue entry reports 32767 here; among numeric entries the largest is
    // 200, for wordf and words.
    return m_maxWidth;
  }

  /**
   * Retrieve the Default width for the format
   * @return Width
   */
  public int getWidthDefault() {
    // For every catalogue entry this lies between getWidthMin and getWidthMax inclusive; for
    // example, datetime defaults to its minimum of 7, and nengo to its maximum of 10.
    return m_defaultWidth;
  }

  /**
   * Returns if decimals are allowed with this format
   * @return Returns if decimal part is allowed
   */
  public boolean isDecimalAllowed() {
    // False for every character entry in the catalogue and for formats made with the four-argument
    // constructor.
    return m_bDecimalAllowed;
  }

  /**
   * Creates an example of the formated output for this format.
   * @return Returns a sample String
   */
  public String getSample() {
    return null;
  }

  /**
   * Replaces m_standardFormatList with a new list rather than clearing the old one, then appends
   * entries in the order written: 111 numeric formats followed by 11 character formats whose names
   * start with $. Every entry uses the eight-argument constructor, whose arguments are name,
   * category, data type, functional-area mask, minimum width, maximum width, default width and
   * decimal flag.
   */
  static protected void initializeFormats() {
    m_standardFormatList = new SasFormatList();

    // Functional-area masks are ORed powers of two: FA_SIMPLE | FA_COMPLEX | FA_NUMBERS is 1 + 2 +
    // 4 = 7, so best belongs to the simple, complex and number areas at once.
    m_standardFormatList.addElement(new SasFormat("best", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 1, 32, 12, false));
    m_standardFormatList.addElement(new SasFormat("binary", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 64, 8, false));
    m_standardFormatList.addElement(new SasFormat("comma", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 2, 32, 12, true));
    m_standardFormatList.addElement(new SasFormat("commax", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 2, 32, 12, true));
    m_standardFormatList.addElement(new SasFormat("d", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 12, false));
    // Date-style entries use FA_DATES | FA_DATETIMES, which is 8 + 32 = 40; date accepts widths 5
    // through 9 and defaults to 7.
    m_standardFormatList.addElement(new SasFormat("date", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 9, 7, false));
    // Unlike the other date-style entries, datetime allows a decimal part, and its default width
    // of 7 equals its minimum.
    m_standardFormatList.addElement(new SasFormat("datetime", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 7, 40, 7, true));
    m_standardFormatList.addElement(new SasFormat("day", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 32, 2, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyy", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyyc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyyd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyyn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyyp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("ddmmyys", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("dollar", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 2, 32, 12, true));
    m_standardFormatList.addElement(new SasFormat("dollarx", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 2, 32, 12, true));
    m_standardFormatList.addElement(new SasFormat("downame", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 1, 32, 9, false));
    m_standardFormatList.addElement(new SasFormat("e", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 7, 32, 12, false));
    // Minimum, maximum and default are all 4, so float is a fixed-width format; pdjulg and pdjuli
    // below are built the same way.
    m_standardFormatList.addElement(new SasFormat("float", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 4, 4, 4, true));
    m_standardFormatList.addElement(new SasFormat("fract", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 4, 32, 10, false));
    m_standardFormatList.addElement(new SasFormat("hex", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 16, 8, false));
    // Time-style entries use FA_TIMES | FA_DATETIMES, which is 16 + 32 = 48; hhmm, hour, mmss,
    // time and tod all allow a decimal part.
    m_standardFormatList.addElement(new SasFormat("hhmm", CAT_FORMAT, TYPE_NUMBER,
                                          FA_TIMES | FA_DATETIMES, 2, 20, 5, true));
    m_standardFormatList.addElement(new SasFormat("hour", CAT_FORMAT, TYPE_NUMBER,
                                          FA_TIMES | FA_DATETIMES, 2, 20, 2, true));
    m_standardFormatList.addElement(new SasFormat("ib", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 8, 4, true));
    m_standardFormatList.addElement(new SasFormat("ibr", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 8, 4, true));
    m_standardFormatList.addElement(new SasFormat("ieee", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 3, 8, 8, true));
    m_standardFormatList.addElement(new SasFormat("julday", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 32, 3, false));
    m_standardFormatList.addElement(new SasFormat("julian", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 7, 5, false));
    m_standardFormatList.addElement(new SasFormat("minguo", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 6, 10, 6, false));
    m_standardFormatList.addElement(new SasFormat("mmddyy", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmddyyc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmddyyd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmddyyn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmddyyp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmddyys", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("mmss", CAT_FORMAT, TYPE_NUMBER,
                                          FA_TIMES | FA_DATETIMES, 2, 20, 5, true));
    m_standardFormatList.addElement(new SasFormat("mmyy", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("mmyyc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("mmyyd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("mmyyn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("mmyyp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("mmyys", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("monname", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 1, 32, 9, false));
    m_standardFormatList.addElement(new SasFormat("month", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 32, 2, false));
    m_standardFormatList.addElement(new SasFormat("monyy", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 7, 5, false));
    m_standardFormatList.addElement(new SasFormat("mrb", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 2, 8, 4, true));
    // Only FA_COMPLEX | FA_NUMBERS (2 + 4 = 6) is set, so negparen is not in the simple area,
    // while pib and pibr below add FA_SIMPLE for a mask of 7.
    m_standardFormatList.addElement(new SasFormat("negparen", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 6, true));
    // The default width of 10 equals the maximum, so nengo cannot be widened beyond its default.
    m_standardFormatList.addElement(new SasFormat("nengo", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 10, false));
    m_standardFormatList.addElement(new SasFormat("octal", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 24, 3, false));
    m_standardFormatList.addElement(new SasFormat("pd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 16, 1, true));
    m_standardFormatList.addElement(new SasFormat("pdjulg", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 4, 4, false));
    m_standardFormatList.addElement(new SasFormat("pdjuli", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 4, 4, false));
    m_standardFormatList.addElement(new SasFormat("percent", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 3, 32, 12, true));
    m_standardFormatList.addElement(new SasFormat("pib", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 1, 8, 1, true));
    m_standardFormatList.addElement(new SasFormat("pibr", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_COMPLEX | FA_NUMBERS, 1, 8, 1, true));
    m_standardFormatList.addElement(new SasFormat("pk", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 16, 1, true));
    m_standardFormatList.addElement(new SasFormat("qtr", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 1, 32, 1, false));
    m_standardFormatList.addElement(new SasFormat("qtrr", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 32, 3, false));
    m_standardFormatList.addElement(new SasFormat("rb", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 2, 8, 6, true));
    m_standardFormatList.addElement(new SasFormat("roman", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 2, 32, 12, false));
    // Fixed width of 11 for minimum, maximum and default, the widest fixed width in the catalogue.
    m_standardFormatList.addElement(new SasFormat("ssn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 11, 11, 11, false));
    m_standardFormatList.addElement(new SasFormat("s370fib", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 8, 4, true));
    m_standardFormatList.addElement(new SasFormat("s370fibu", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 8, 4, true));
    m_standardFormatList.addElement(new SasFormat("s370fpd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 16, 1, true));
    m_standardFormatList.addElement(new SasFormat("s370fpdu", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 16, 1, true));
    m_standardFormatList.addElement(new SasFormat("s370fpib", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 8, 4, true));
    m_standardFormatList.addElement(new SasFormat("s370frb", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 2, 8, 6, true));
    m_standardFormatList.addElement(new SasFormat("s370fzd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("s370fzdl", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("s370fzds", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("s370fzdt", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("s370fzdu", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("time", CAT_FORMAT, TYPE_NUMBER,
                                          FA_TIMES | FA_DATETIMES, 2, 20, 8, true));
    m_standardFormatList.addElement(new SasFormat("tod", CAT_FORMAT, TYPE_NUMBER,
                                          FA_TIMES | FA_DATETIMES, 2, 20, 8, true));
    // The name contains a dot, which is kept in the bundle key SasFormat.w.d.txt built by
    // toString.
    m_standardFormatList.addElement(new SasFormat("w.d", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 1, 32, 12, true));
    // Default 29 sits between the minimum 3 and the maximum 37; weekdatx below uses identical
    // values.
    m_standardFormatList.addElement(new SasFormat("weekdate", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 37, 29, false));
    m_standardFormatList.addElement(new SasFormat("weekdatx", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 37, 29, false));
    m_standardFormatList.addElement(new SasFormat("weekday", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 1, 32, 9, false));
    m_standardFormatList.addElement(new SasFormat("worddate", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 32, 32, false));
    m_standardFormatList.addElement(new SasFormat("worddatx", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 3, 32, 32, false));
    // Widths run from 5 to 200 with a default of 60, the largest width range among the numeric
    // entries; words matches it.
    m_standardFormatList.addElement(new SasFormat("wordf", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 5, 200, 60, false));
    m_standardFormatList.addElement(new SasFormat("words", CAT_FORMAT, TYPE_NUMBER,
                                          FA_COMPLEX | FA_NUMBERS, 5, 200, 60, false));
    m_standardFormatList.addElement(new SasFormat("year", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 32, 4, false));
    m_standardFormatList.addElement(new SasFormat("yen", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 1, 32, 1, true));
    m_standardFormatList.addElement(new SasFormat("yymm", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymmc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymmd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymmn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymmp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymms", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yymmdd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymmddc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymmddd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymmddn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymmddp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymmdds", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 2, 10, 8, false));
    m_standardFormatList.addElement(new SasFormat("yymon", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 5, 32, 7, false));
    m_standardFormatList.addElement(new SasFormat("yyq", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqs", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 6, false));
    m_standardFormatList.addElement(new SasFormat("yyqr", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("yyqrc", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("yyqrd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("yyqrn", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("yyqrp", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("yyqrs", CAT_FORMAT, TYPE_NUMBER,
                                          FA_DATES | FA_DATETIMES, 4, 32, 8, false));
    m_standardFormatList.addElement(new SasFormat("z", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 1, 32, 8, true));
    m_standardFormatList.addElement(new SasFormat("zd", CAT_FORMAT, TYPE_NUMBER,
                                          FA_SIMPLE | FA_NUMBERS, 1, 32, 8, true));

    // Character entries use TYPE_CHARACTER, a functional-area mask of 0 so they belong to no FA_
    // area, widths 1 through 32767, and no decimals. SasFormatList.getSubsetByDataType selects
    // them only when it is asked for data type 4.
    m_standardFormatList.addElement(new SasFormat("$", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$ascii", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 12, false));
    m_standardFormatList.addElement(new SasFormat("$binary", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$char", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 12, false));
    m_standardFormatList.addElement(new SasFormat("$ebcdic", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 12, false));
    // At 4, $hex has the smallest default width among the character entries; the others default to
    // 8 or 12.
    m_standardFormatList.addElement(new SasFormat("$hex", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 4, false));
    m_standardFormatList.addElement(new SasFormat("$msgcase", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$octal", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$quote", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$upcase", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));
    m_standardFormatList.addElement(new SasFormat("$varying", CAT_FORMAT, TYPE_CHARACTER , 0, 1, 32767, 8, false));

  }
}
