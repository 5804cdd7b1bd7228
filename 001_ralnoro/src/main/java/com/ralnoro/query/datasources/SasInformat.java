/*
 * Builds and filters a catalogue of standard SAS informats, held as SasInformat entries in one
 * shared SasFormatList. The first call to getFormatList fills that shared list through
 * initializeFormats, which builds each entry with the eight-argument constructor, and every later
 * call reuses it. Each request copies the shared entries into a new SasFormatList and returns that
 * list's subset for the requested category and type, so the filtering never runs on the shared
 * list object. Both constructors pass their arguments unchanged to SasFormat.
 */
package com.ralnoro.query.datasources;

/** SasInformat extends SasFormat to represent informats supported by SAS */
public class SasInformat extends SasFormat
{
  /**
   * Shared catalogue of standard informats. It stays null until the first getFormatList call,
   * which treats null as the signal to build it, so setting it back to null causes a rebuild on
   * the next request.
   */
  protected static SasFormatList m_standardInformatList;

  /** Constructs an informat object */
  public SasInformat(String name, int validCategories, int dataType, int validFunctionalAreas)
  {
    // Leaves the width fields to whatever the four-argument SasFormat constructor sets for them.
    super(name, validCategories, dataType, validFunctionalAreas);
  }

  /** Constructs an informat object with width information
      @param name Name of the informat
      @param validCategories an int containing the categories in which this format is valid
      @param dataType The datatype of the informat
      @param validFunctionalAreas an int containing the SAS functional areas in
             which this format is valid.
      @param minWidth an int containing the minimum valid width for this format
      @param maxWidth an int containing the maximum valid width for this format
      @param defaultWidth an int containing the default width for this format
      @param bDecimalAllowed a boolean that indicates whether the informat can append
             a decimal places value
  */
  public SasInformat(String name, int validCategories, int dataType, int validFunctionalAreas,
                     int minWidth, int maxWidth, int defaultWidth, boolean bDecimalAllowed)
  {
    // Every entry in initializeFormats uses this constructor. The arguments arrive in parameter
    // order, so new SasInformat("date", 2, 2, 40, 7, 32, 7, false) gives a minimum width of 7, a
    // maximum of 32 and a default of 7, and allows no decimal places.
    super(name, validCategories, dataType, validFunctionalAreas, minWidth, maxWidth, defaultWidth,
          bDecimalAllowed);
  }

  /** Returns a list containing the given category of informat */
  public static SasFormatList getFormatList(int category, int type)
  {
    // build a new list and return a subset of it
    SasFormatList returnValue = new SasFormatList();

    // Builds the shared catalogue on the first request only; afterwards the existing list is
    // reused as it is.
    if (m_standardInformatList == null)
      initializeFormats();

    // append the standard formats
    returnValue.add(m_standardInformatList);

    // Filtering is left to getSubset on the fresh list, so the result depends on both the category
    // and the type argument. Each call copies the whole catalogue again before filtering, whatever
    // arguments are given.
    return returnValue.getSubset(category, type);
  }

  /**
   * Replaces the shared list with a new one and appends entries in a fixed order, so calling it
   * again discards any entries that other code added to the old list. Every entry passes 2 as its
   * valid categories.
   */
  protected static void initializeFormats()
  {
    m_standardInformatList = new SasFormatList();
    // Names without a leading dollar sign all pass 2 as the data type, with widths and the decimal
    // flag set per entry. For example, "float" allows exactly width 4 (minimum, maximum and
    // default all 4) and permits decimal places.
    m_standardInformatList.addElement(new SasInformat("binary",
      2, 2, 6, 1, 64, 8, false));
    m_standardInformatList.addElement(new SasInformat("bits",
      2, 2, 6, 1, 64, 1, true));
    m_standardInformatList.addElement(new SasInformat("bz",
      2, 2, 5, 1, 32, 1, true));
    m_standardInformatList.addElement(new SasInformat("cb",
      2, 2, 6, 1, 32, 12, true));
    m_standardInformatList.addElement(new SasInformat("comma",
      2, 2, 5, 1, 32, 12, true));
    m_standardInformatList.addElement(new SasInformat("commax",
      2, 2, 5, 1, 32, 12, true));
    // Entries such as "date", "datetime" and "ddmmyy" carry larger minimum widths than the entries
    // above them; "datetime" accepts widths 13 to 40 with a default of 18.
    m_standardInformatList.addElement(new SasInformat("date",
      2, 2, 40, 7, 32, 7, false));
    m_standardInformatList.addElement(new SasInformat("datetime",
      2, 2, 56, 13, 40, 18, false));
    m_standardInformatList.addElement(new SasInformat("ddmmyy",
      2, 2, 40, 6, 32, 6, false));
    m_standardInformatList.addElement(new SasInformat("e",
      2, 2, 5, 7, 32, 12, false));
    m_standardInformatList.addElement(new SasInformat("float",
      2, 2, 6, 4, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("hex",
      2, 2, 6, 1, 16, 8, false));
    m_standardInformatList.addElement(new SasInformat("ib",
      2, 2, 6, 1, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("ibr",
      2, 2, 6, 1, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("ieee",
      2, 2, 6, 3, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("jdateymd",
      2, 2, 40, 12, 32, 12, false));
    m_standardInformatList.addElement(new SasInformat("jnengo",
      2, 2, 40, 16, 32, 16, false));
    m_standardInformatList.addElement(new SasInformat("julian",
      2, 2, 40, 5, 32, 5, false));
    m_standardInformatList.addElement(new SasInformat("minguo",
      2, 2, 40, 6, 10, 6, false));
    m_standardInformatList.addElement(new SasInformat("mmddyy",
      2, 2, 40, 6, 32, 6, false));
    m_standardInformatList.addElement(new SasInformat("mrb",
      2, 2, 6, 2, 8, 4, false));
    m_standardInformatList.addElement(new SasInformat("msec",
      2, 2, 50, 8, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("nengo",
      2, 2, 40, 7, 32, 10, false));
    m_standardInformatList.addElement(new SasInformat("octal",
      2, 2, 6, 1, 24, 3, false));
    m_standardInformatList.addElement(new SasInformat("pd",
      2, 2, 6, 1, 16, 1, true));
    m_standardInformatList.addElement(new SasInformat("pdjulg",
      2, 2, 54, 1, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("pdjuli",
      2, 2, 54, 1, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("pdtime",
      2, 2, 54, 1, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("percent",
      2, 2, 5, 1, 32, 12, true));
    m_standardInformatList.addElement(new SasInformat("pib",
      2, 2, 5, 1, 8, 1, false));
    m_standardInformatList.addElement(new SasInformat("pibr",
      2, 2, 5, 1, 8, 1, true));
    m_standardInformatList.addElement(new SasInformat("pk",
      2, 2, 6, 1, 16, 1, true));
    m_standardInformatList.addElement(new SasInformat("punch",
      2, 2, 6, 1, 12, 8, true));
    m_standardInformatList.addElement(new SasInformat("rb",
      2, 2, 6, 2, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("rmfstamp",
      2, 2, 56, 8, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("rmfdur",
      2, 2, 6, 4, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("row",
      2, 2, 6, 1, 25, 1, true));
    m_standardInformatList.addElement(new SasInformat("shrstamp",
      2, 2, 56, 8, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("smfstamp",
      2, 2, 56, 8, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("s370ff",
      2, 2, 6, 1, 32, 12, true));
    m_standardInformatList.addElement(new SasInformat("s370fib",
      2, 2, 6, 1, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("s370fibu",
      2, 2, 6, 1, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("s370fpd",
      2, 2, 6, 1, 16, 1, true));
    m_standardInformatList.addElement(new SasInformat("s370fpdu",
      2, 2, 6, 1, 16, 1, true));
    m_standardInformatList.addElement(new SasInformat("s370fpib",
      2, 2, 6, 1, 8, 4, true));
    m_standardInformatList.addElement(new SasInformat("s370frb",
      2, 2, 6, 2, 8, 6, true));
    m_standardInformatList.addElement(new SasInformat("s370fzd",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("s370fzdl",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("s370fzds",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("s370fzdt",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("s370fzdu",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("time",
      2, 2, 48, 5, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("todstamp",
      2, 2, 48, 8, 8, 8, true));
    m_standardInformatList.addElement(new SasInformat("tu",
      2, 2, 54, 4, 4, 4, true));
    m_standardInformatList.addElement(new SasInformat("vaxrb",
      2, 2, 6, 2, 8, 4, true));
    // The "w.d" entry is stored under that exact name, dot included, and like the other names
    // without a dollar sign it uses data type 2. It accepts widths 1 to 32 with a default of 12,
    // and its decimal flag is false.
    m_standardInformatList.addElement(new SasInformat("w.d",
      2, 2, 5, 1, 32, 12, false));
    m_standardInformatList.addElement(new SasInformat("yen",
      2, 2, 5, 1, 32, 1, true));
    m_standardInformatList.addElement(new SasInformat("yymmn",
      2, 2, 40, 4, 6, 4, false));
    m_standardInformatList.addElement(new SasInformat("yymmdd",
      2, 2, 40, 6, 32, 6, false));
    m_standardInformatList.addElement(new SasInformat("yyq",
      2, 2, 40, 4, 32, 4, false));
    m_standardInformatList.addElement(new SasInformat("zd",
      2, 2, 6, 1, 32, 8, true));
    m_standardInformatList.addElement(new SasInformat("zdb",
      2, 2, 6, 1, 32, 1, true));
    m_standardInformatList.addElement(new SasInformat("zdv",
      2, 2, 6, 1, 32, 1, true));
    // From here on every name starts with a dollar sign. Each of these entries passes 1 as the
    // data type, 0 as the functional areas, a width range of 1 to 32767 and false for decimals.
    // Only the default width differs, for instance 12 for "$" and 2 for "$phex".
    m_standardInformatList.addElement(new SasInformat("$",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$ascii",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$binary",
      2, 1, 0, 1, 32767, 8, false));
    m_standardInformatList.addElement(new SasInformat("$cb",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$char",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$charzb",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$ebcdic",
      2, 1, 0, 1, 32767, 12, false));
    m_standardInformatList.addElement(new SasInformat("$hex",
      2, 1, 0, 1, 32767, 4, false));
    m_standardInformatList.addElement(new SasInformat("$octal",
      2, 1, 0, 1, 32767, 8, false));
    m_standardInformatList.addElement(new SasInformat("$phex",
      2, 1, 0, 1, 32767, 2, false));
    m_standardInformatList.addElement(new SasInformat("$quote",
      2, 1, 0, 1, 32767, 8, false));
    m_standardInformatList.addElement(new SasInformat("$upcase",
      2, 1, 0, 1, 32767, 8, false));
    m_standardInformatList.addElement(new SasInformat("$varying",
      2, 1, 0, 1, 32767, 8, false));
  }
}
