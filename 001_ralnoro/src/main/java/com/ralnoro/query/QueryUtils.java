package com.ralnoro.query;

import com.ralnoro.net.crypto.CipherInterface;
import com.ralnoro.net.crypto.Crypto;
import com.ralnoro.query.datasources.DataSource;
import com.ralnoro.query.models.MessageHandler;
import com.ralnoro.query.parser.Token;
import com.ralnoro.query.parser.TokenList;
import com.ralnoro.query.parser.Tokenizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

/*  ------------------------------------------------------------------------
 *  MAIN CLASS: QueryUtils
 *  Various Utility functions
 *  ------------------------------------------------------------------------
 */

public class QueryUtils
{
    /**
     * Both quote pairs hold the apostrophe, so the "double quote" branch of stripAndDouble can
     * never match once the single-quote branch has failed.
     */
    static String QuoteChar = "'";
    static char QuoteCharChar = '\'';

    static String DoubleQuoteChar = "'";
    static char DoubleQuoteCharChar = '\'';

    public static final int MAX_FORMATED_LINE_LENGTH = 72;

    /*  ------------------------------------------------------------------------
     *  countOccurancesOfSubString( <string>, <substring> );
     *  ------------------------------------------------------------------------
     */
    public static int countOccurancesOfSubstring(String strSearchString, String strSearchFor)
    {
        // Matching ignores case because both strings are upper-cased first; the search resumes
        // after each match, so matches never overlap ("aaaa" holds "aa" twice, not three times).
        int nCount = 0;
        strSearchString = strSearchString.toUpperCase();
        strSearchFor = strSearchFor.toUpperCase();
        while (strSearchString.indexOf(strSearchFor) > -1)
        {
            nCount++;

            // When the match ends the string, the remainder is emptied, which stops the loop
            // without calling substring past the end.
            if (strSearchString.indexOf(strSearchFor) + strSearchFor.length() >= strSearchString.length())
                strSearchString = "";
            else
                strSearchString = strSearchString.substring(strSearchString.indexOf(strSearchFor) + strSearchFor.length());
        }
        return nCount;
    }
    /*  ------------------------------------------------------------------------
     *  unDoubleQuotes( string, char );
     *  Remove doubled quotes
     *  ------------------------------------------------------------------------
     */
    public static String unDoubleQuotes(String input, char charToUnDouble)
    {
        StringBuffer returnBuf = new StringBuffer();
        int index;
        boolean bPreviousCharWasQuote = false;

        for (index = 0; index < input.length(); index++)
        {
            char c = input.charAt(index);
            // After a quote is dropped the flag is reset, so three quotes in a row give two: the
            // third starts a new pair.
            if (bPreviousCharWasQuote && c == charToUnDouble)
            {
                bPreviousCharWasQuote = false;
            }
            else
            {
                returnBuf.append(c);
                bPreviousCharWasQuote = (c == charToUnDouble);
            }

        }
        return returnBuf.toString();
    }

    /*  ------------------------------------------------------------------------
     *  stripAndDouble( string, char, charstring );
     *  Remove leading and trailing quotes and double internal quotes
     *  ------------------------------------------------------------------------
     */
    public static String stripAndDouble(String input)
    {
        return stripAndDouble(input, QuoteCharChar, QuoteChar);
    }
    /**
     * Returns the text ready to sit between SQL quotes: a quoted literal loses its outer quotes,
     * and every inner quote comes out doubled.
     */
    public static String stripAndDouble(String input, char quoteChar, String quoteCharString)
    {

        // Trimming happens only for the quote test; unquoted input is processed with its original
        // surrounding spaces.
        String trimmedInput = input.trim();
        boolean wasQuotedString = false;
        char m_quoteChar = quoteChar;
        String m_quoteCharString = quoteCharString;

        //  Strip leading and trailing single or double quotes
        if (trimmedInput.startsWith(QuoteChar) && trimmedInput.endsWith(QuoteChar))
        {
            int first = trimmedInput.indexOf(QuoteChar);
            int last = trimmedInput.lastIndexOf(QuoteChar);
            // A single lone quote starts and ends the string at the same index and is treated as
            // unquoted, so "'" becomes "''".
            if (first == last)
            {
                // String is not a literal string and does not need anything done to it.
            }
            else
            {
                wasQuotedString = true;
                m_quoteChar = QuoteCharChar;
                m_quoteCharString = QuoteChar;
                //  If passed in string has zero length after trimming of first and last quote,
                //    return empty String
                if (first == last + 1)
                {
                    input = "";
                }
                else
                {
                    input = trimmedInput.substring(first + 1, last);
                }
            }
        }
        else if (trimmedInput.startsWith(DoubleQuoteChar) && trimmedInput.endsWith(DoubleQuoteChar))
        {
            int first = trimmedInput.indexOf(DoubleQuoteChar);
            int last = trimmedInput.lastIndexOf(DoubleQuoteChar);
            if (first == last)
            {
                // String is not a literal string and does not need anything done to it.
            }
            else
            {
                wasQuotedString = true;
                m_quoteChar = DoubleQuoteCharChar;
                m_quoteCharString = DoubleQuoteChar;
                //  If passed in string has zero length after trimming of first and last quote,
                //    return empty String
                if (first == last + 1)
                {
                    input = "";
                }
                else
                {
                    input = trimmedInput.substring(first + 1, last);
                }
            }
        }

        //  Double all single or double quotes in the string
        StringBuffer buf = new StringBuffer();
        // Inside a stripped literal, a quote is held back until the next character shows whether
        // it was already doubled. Either way two quotes are written, so "a''b" and "a'b" both
        // become "a''b" and existing doubling is never doubled again.
        boolean deferredQuote = false;
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            if (!wasQuotedString)   //  If not double quoted, add the char, and it again if it was a quote
            {
                buf.append(c);
                if (c == m_quoteChar)
                {
                    buf.append(c);
                }
            }
            else        // handle the character in the quoted string
            {
                if (!deferredQuote) // if previous character was not a quote

                {
                    if (c == m_quoteChar)   //  If this character is a quote,
                    {
                        deferredQuote = true;   // defer processing it until later
                    }
                    else                        // otherwise, add it to the buffer
                    {
                        buf.append(c);
                    }
                }
                else                // if previous char was a quote character
                {
                    if (c == m_quoteChar)   // if current char is also a quote
                    {
                        buf.append(c);      // then append one quote and add both
                        buf.append(c);
                        deferredQuote = false;
                    }
                    else                    // if current is not a quote
                    {                       // put back the previous quote
                        buf.append(m_quoteChar);
                        buf.append(m_quoteChar);
                        deferredQuote = false;
                        buf.append(c);
                    }
                }
            }
        }
        // A literal whose body ends in a quote still has it pending here; it is written out
        // doubled like any other.
        if (deferredQuote)
        {
            buf.append(m_quoteChar);    // Input string ends with a quote, so double it in the output
            buf.append(m_quoteChar);
            deferredQuote = false;
        }
        return buf.toString();
    }
    /*  ------------------------------------------------------------------------
     *  equals(String s1, String s2);
     *  String comparison function
     *  ------------------------------------------------------------------------
     */
    public static final boolean equals(String s1, String s2)
    {
        if(s1 == s2)
            return true;
        if (s1 == null || !s1.equals(s2))
            return false;
        else
            return true;
    }

    /*  ------------------------------------------------------------------------
     *  equalsIgnoreCase(String s1, String s2);
     *  String comparison function
     *  ------------------------------------------------------------------------
     */
    public static final boolean equalsIgnoreCase(String s1, String s2)
    {
        if(s1 == s2)
            return true;
        if (s1 == null || !s1.equalsIgnoreCase(s2))
            return false;
        else
            return true;
    }

    /*  ------------------------------------------------------------------------
     *  convertHexStringToByteArray(String strValue);
     *  Hex String to byte array conversion  */
    public static byte[] convertHexStringToByteArray(String strValue)
    {
        byte[] byteArray = new byte[strValue.length() / 2];

        int byteIndex = 0;
        int length = strValue.length();
        // getBytes uses the platform charset, which leaves hex digits, being ASCII, at their
        // character values.
        byte[] charArray = strValue.getBytes();
        for(int index = 0; index < length; index += 2)
            byteArray[byteIndex++] = convertHexCharsToByte(charArray[index], charArray[index + 1]);
        return byteArray;
    }

    /*  ------------------------------------------------------------------------
     *  convertHexCharsToByte(byte leftChar, byte rightChar);
     *  Generates the byte value of two hex chars
     *  ------------------------------------------------------------------------
     */
    protected static byte convertHexCharsToByte(byte leftChar, byte rightChar)
    {
        // The value is built negated, in the style of Integer.parseInt; negative stays false, so
        // the final line negates it back. "FF": -15*16-15 = -255, negated 255, cast to byte -1.
        int result = 0;
        boolean negative = false;

        int limit = -Integer.MAX_VALUE;
        int multmin = limit / 16;
        int digit;

        if(leftChar >= 'A')
            digit = leftChar -  'A' + 10;
        else
            digit = leftChar - '0';

        result = -digit;

        if(rightChar >= 'A')
            digit = rightChar - 'A' + 10;
        else
            digit = rightChar - '0';

        result *= 16;
        result -= digit;

        if(negative)
            return (byte)result;
        else
            return (byte)-result;
    }

    /*  ------------------------------------------------------------------------
     *  convertHexStringToIntArray(String strValue);
     *  Hex String to integer array conversion  */

    public static int[] convertHexStringToIntArray(String strValue)
    {
        int[] byteArray = new int[strValue.length() / 8];

        int byteIndex = 0;
        for(int index = 0; index < strValue.length(); index += 8)
        {
            try
            {
                String temp = strValue.substring(index, index + 8);
                byteArray[byteIndex++] = (int)Long.parseLong(temp, 16);
            }
            catch(Exception e)
            {
                MessageHandler.addStaticError(e);
            }
        }
        return byteArray;
    }

    /*  ------------------------------------------------------------------------
     *  convertStringToIntArray(String strValue);
     *  String to Integer Array conversion
     *  ------------------------------------------------------------------------
     */
    public static int[] convertStringToIntArray(String strValue)
    {
        int[] array = new int[strValue.length()];
        for(int i = 0; i < strValue.length(); i++)
        {
            char c = strValue.charAt(i);
            // getNumericValue returns -1 for characters with no numeric value and values above 9
            // for letters ('A' gives 10).
            array[i] = Character.getNumericValue(c);
        }
        return array;
    }

    /*  ------------------------------------------------------------------------
     *  convertIntArrayToString(int[] intArray);
     *  Integer Array to String conversion
     *  ------------------------------------------------------------------------
     */

    public static String convertIntArrayToString(int[] intArray)
    {
        String retval = null;
        // Each int is cut to its low 16 bits as a char; this is not the inverse of
        // convertStringToIntArray, which stores digit values, not character codes.
        char[] charArray = new char[intArray.length];

        for(int i = 0; i < intArray.length; i++)
            charArray[i] = (char)intArray[i];

        retval = new String(charArray);
        return retval;
    }

    /*  ------------------------------------------------------------------------
     *  convertByteArrayToHexString( <byte[]> );
     *  Byte covertor to Hex string
     *  ------------------------------------------------------------------------
     */
    public static String convertByteArrayToHexString(byte[] byteArray)
    {
        String returnValue = "";
        for(int index = 0; index < byteArray.length; index++)
        {
            returnValue += getByteAsHexChar(byteArray[index], 1);
            returnValue += getByteAsHexChar(byteArray[index], 0);
        }
        return returnValue;
    }

    /*  ------------------------------------------------------------------------
     *  convertIntArrayToHexString( <int[]> );
     *  Integer array to Hex string convertor method
     *  ------------------------------------------------------------------------
     */
    public static String convertIntArrayToHexString(int[] intArray)
    {
        // Eight digits per int, most significant nibble first, so -1 gives "FFFFFFFF", the layout
        // convertHexStringToIntArray reads back.
        String returnValue = "";
        for(int index = 0; index < intArray.length; index++)
        {
            returnValue += getByteAsHexChar(intArray[index], 7);
            returnValue += getByteAsHexChar(intArray[index], 6);
            returnValue += getByteAsHexChar(intArray[index], 5);
            returnValue += getByteAsHexChar(intArray[index], 4);
            returnValue += getByteAsHexChar(intArray[index], 3);
            returnValue += getByteAsHexChar(intArray[index], 2);
            returnValue += getByteAsHexChar(intArray[index], 1);
            returnValue += getByteAsHexChar(intArray[index], 0);
        }
        return returnValue;
    }

    /*  ------------------------------------------------------------------------
     *  getByteAsHexChar( <int>, <nibble index> );
     *  Returns the upper-case hex digit of the given nibble of an integer
     *  ------------------------------------------------------------------------
     */
    public static char getByteAsHexChar(int value, int index)
    {
        // Masking after the shift keeps the sign of value from leaking into the nibble, so
        // negative ints and bytes give digits 0-F.
        byte b = (byte)((value >> (index * 4)) & 0xF);
        char c = Character.forDigit(b, 16);
        // forDigit returns lower case; subtracting 32 moves a-f to A-F, the only letters
        // convertHexCharsToByte decodes.
        if(c >='a' && c <= 'f')
            c -= 32;
        return c;
    }

    /*  ------------------------------------------------------------------------
     *  dumpEnvironment();
     *  Dumps the system properties to the console
     *  ------------------------------------------------------------------------
     */
    public static void dumpEnvironment()
    {
        dumpEnvironment(System.out);
    }

    /*  ------------------------------------------------------------------------
     *  dumpEnvironment(PrintStream x);
     *  Dumps the system properties to the PrintStream
     *  ------------------------------------------------------------------------
     */
    public static void dumpEnvironment(PrintStream x)
    {
        Properties props = System.getProperties();
        Enumeration propNames = props.propertyNames();
        String propName;
        String propValue;
        int i = 0;
        while(propNames.hasMoreElements())
        {
            i++;
            propName = (String)propNames.nextElement();
            propValue = props.getProperty(propName);
            x.println("" + propName + "=" + propValue);

            // A blank line is printed after every fifth property to group the output.
            if(i == 5)
            {
                x.println("");
                i = 0;
            }
        }
    }

    /*  ------------------------------------------------------------------------
     *  formatSql( <string>, dataSource);
     *  Format a SQL Statement
     *  ------------------------------------------------------------------------
     */
    public static String formatSql(String strSql, DataSource dataSource)
    {
        StringBuffer returnValue = new StringBuffer();
        StringBuffer formattedLine = new StringBuffer();
        StringBuffer buffer = new StringBuffer();
        Tokenizer tokenizer = new Tokenizer(dataSource, strSql, dataSource.getMessageHandler());
        Token token;
        Token nextToken;
        TokenList tokenList = tokenizer.getSimpleTokens();
        int length;
        int index;

        index = 0;
        while (index < tokenList.size())
        {
            token = tokenList.elementAt(index++);
            nextToken = null;
            length = token.getLength();
            if (index < tokenList.size())
            {
                nextToken = tokenList.elementAt(index);
                // length is one more than the text wanted, because the substring below subtracts
                // 1; the span runs to the next token's start and so keeps the whitespace after
                // this token.
                length = nextToken.getStart() - token.getStart()  + 1;
            }
            else
            {
                length = strSql.length() - token.getStart() + 1;
            }
            // A token followed by a newline keeps only its own text and the newline is dropped, so
            // the input's line breaks do not add to the breaks made here.
            if (token.succeedingChar() == '\n')
            {
                length = token.getLength() + 1;
            }

            // Check for a reserved keyword.
            // Handle keywords: FROM, WHERE, GROUP BY, HAVING, ORDER BY, UNION,
            //                  INNER, LEFT, RIGHT, ON, EXCEPT, INTERCEPT
            if ( token.isKeyword("FROM") ||
                 token.isKeyword("WHERE") ||
                 (token.isKeyword("GROUP") && (null != nextToken) && nextToken.isKeyword("BY")) ||
                 token.isKeyword("HAVING") ||
                 (token.isKeyword("ORDER") && (null != nextToken) && nextToken.isKeyword("BY")) ||
                 token.isKeyword("UNION") ||
                 token.isKeyword("INNER") ||
                 token.isKeyword("LEFT") ||
                 token.isKeyword("RIGHT") ||
                 token.isKeyword("ON") ||
                 token.isKeyword("EXCEPT") ||
                 token.isKeyword("INTERCEPT")
               )
            {
                if( token.isKeyword("INNER") ||
                    token.isKeyword("LEFT")  ||
                    token.isKeyword("RIGHT") ||
                    token.isKeyword("ON")
                  )
                {
                    // Join keywords go on a new indented line
                    _pushFormatLine(true, returnValue, formattedLine, buffer);
                }
                else
                {
                    //If its any other keyword we put on a new line with no indent
                    _pushFormatLine(false, returnValue, formattedLine, buffer);
                }
            }
            buffer.append(tokenizer.getInputString().substring(token.getStart(), token.getStart() + length - 1));

            if ( token.isOperator("OR") ||
                 token.isOperator("AND") ||
                 (token.isType(13, 40)))
            {
                _pushFormatBuffer(true, returnValue, formattedLine, buffer);
            }
        }

        // Whatever is still buffered becomes the last line, with no length check.
        formattedLine.append(buffer);
        returnValue.append(formattedLine);
        return returnValue.toString();
    }

    /*  ------------------------------------------------------------------------
     *  _pushFormatLine( pushLines, <string>, formattedLine, buffer);
     *  Helper method to format SQL statements
     *  ------------------------------------------------------------------------
     */
    protected static void _pushFormatLine(boolean indent, StringBuffer returnValue, StringBuffer formattedLine, StringBuffer buffer)
    {
        if (buffer.length() > 0)
            _pushFormatBuffer(true, returnValue, formattedLine, buffer);
        if (formattedLine.length() > 0)
        {
            returnValue.append(formattedLine);
            // Safety check to make sure we don't accidentally force a blank line.
            char lastchar = returnValue.charAt(returnValue.length() - 1);
            // If the output already ends in a newline or tab, no break is added, which avoids
            // blank lines and doubled indents.
            if(lastchar != '\n' && lastchar != '\t')
            {
                returnValue.append("\n");
                if(indent)
                {
                    returnValue.append("\t");
                }
            }
            formattedLine.setLength(0);
        }
    }

    /*  ------------------------------------------------------------------------
     *  _pushFormatBuffer( pushLines, <string>, formattedLine, buffer);
     *  Helper method to format SQL
     *  ------------------------------------------------------------------------
     */
    protected static void _pushFormatBuffer(boolean indent, StringBuffer returnValue, StringBuffer formattedLine, StringBuffer buffer)
    {
        // Start a new line in 2 cases:
        // - line is too long. We've already got a decent length line buffered so we'll push the line
        //   before we continue with this current buffer.
        // - single token that overflows line length. We shouldn't get this as all overflowing tokens
        //   are grouped in formatSql, but its a double safe. In this case we don't force a line
        //   return because it would make the output too ugly.
        if(buffer.length() < MAX_FORMATED_LINE_LENGTH && (buffer.length() + formattedLine.length()) > MAX_FORMATED_LINE_LENGTH)
        {
            returnValue.append(formattedLine);
            // Safety check to make sure we don't accidentally force a blank line.
            char lastchar = returnValue.charAt(returnValue.length() - 1);
            if(lastchar != '\n' && lastchar != '\t')
            {
                returnValue.append("\n");

                //  Check to see if we are too long because because we put the ON on a new line after a left outer join.
                if(returnValue.toString().endsWith("ON \n"))
                {
                    returnValue.append("\t");
                }
                if(indent)
                {
                    returnValue.append("\t");
                }
            }
            formattedLine.setLength(0);
            formattedLine.append(buffer);
        }
        else
        {
            formattedLine.append(buffer);
        }
        // The caller relies on the buffer being emptied in both branches before the next token is
        // appended.
        buffer.setLength(0);
    }

    /*  ------------------------------------------------------------------------
     *  printStackTrace();
     *  Prints the stack trace to the console
     *  ------------------------------------------------------------------------
     */
    public static void printStackTrace()
    {
        // Throws and catches a Throwable only to print the current call stack to standard error.
        try{
            throw new Throwable();
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /*  ------------------------------------------------------------------------
     *  charCount( <string>, targetChar);
     *  Counts # of occurances of a char in a string
     *  ------------------------------------------------------------------------
     */
    public static int charCount(String parm,char targetChar)
    {
        String submittedString = parm;
        int charCount = 0;
        int previousIndex = 0;
        /*  Count each occurrence, resuming the search just past
            the previous match.
         */
        while (submittedString.indexOf(targetChar,previousIndex) > -1)
        {
            charCount +=1;
            previousIndex = submittedString.indexOf(targetChar,previousIndex)+1;
        }
        return charCount;
    }

    /*  ------------------------------------------------------------------------
     *  doubleslashes(String target);
     *  Doubles the back slash character in a string
     *  ------------------------------------------------------------------------
     */
    public static String doubleslashes(String target)
    {
        String outString = new String();
        int index = 0;
        index = target.indexOf("\\");
        if (index < 0)
            return target;
        while (index >= 0)
        {
            outString = outString.concat(target.substring(0,index+1)+'\\');
            if (target.length() >  index+1)
                target = target.substring(index+1);
            else
            {
                index = -1;
                target = "";
            }
            index = target.indexOf("\\");
        }
        if (target.length() > 0)
            outString = outString.concat(target);
        return outString;
    }

    /*  ------------------------------------------------------------------------
     *  URLEncoder(String URL);
     *  URL Encoder Method
     *  ------------------------------------------------------------------------
     */
    public static String URLEncoder(String stringtoencode)
    {
        // Uses the single-argument encode, which depends on the platform default encoding.
        return java.net.URLEncoder.encode(stringtoencode);
    }

    /*  ------------------------------------------------------------------------
     *  URLDecoder(String URL encodedURL);
     *  URL Decoder Method
     *  ------------------------------------------------------------------------
     */
    public static String URLDecoder(String stringtodecode)
    {
        if (stringtodecode == null)
            return null;

        char curChar;
        String curCharStr;
        String hexstr;
        String returnStr = new String();
        int length = stringtodecode.length();
        for(int i=0; i<length; i++)
        {
            curChar = stringtodecode.charAt(i);
            curCharStr = stringtodecode.substring(i, i+1);
            if(curChar == '+')
                returnStr = returnStr.concat(" ");
            else
            {
                if((curChar >= 'a' && curChar <= 'z')
                    || (curChar >= 'A' && curChar <= 'Z')
                    || (curChar >= '0' && curChar <= '9'))
                        returnStr = returnStr.concat(curCharStr);
                    else
                    {
                        if(curChar == '%')
                        {
                            ByteArrayOutputStream escapedBytes = new ByteArrayOutputStream();
                            while(i < length && stringtodecode.charAt(i) == '%')
                            {
                                hexstr = new String("0x");
                                hexstr = hexstr.concat(stringtodecode.substring(i+1, i+3));
                                i += 3;
                                escapedBytes.write(Integer.decode(hexstr).intValue());
                            }
                            i--;
                            returnStr = returnStr.concat(new String(escapedBytes.toByteArray()));
                        }
                        else
                            returnStr = returnStr.concat(curCharStr);
                    }
            }
        }
        return returnStr;
    }


    /**
     * Name of the cipher looked up through Crypto.getCrypto for both encrypt and decrypt.
     */
    private static String cryType = "SASPROPRIETARY";

    /**
     * Turns the cipher output, held one byte per char, into printable upper-case hex, two
     * characters per byte. Returns null when encryption fails.
     */
    public static  String safeEncrypt(String input)
    {
        String binaryEncrypted = encrypt(input);
        if(binaryEncrypted == null)
        {
            return null;
        }
        byte[] expandedBinary = new byte[binaryEncrypted.length()];
        for(int i = 0 ; i < binaryEncrypted.length() ; i++)
        {
            // The cast keeps only the low 8 bits, which loses nothing because encrypt stores each
            // char from one byte.
            expandedBinary[i] = (byte) binaryEncrypted.charAt(i);
        }
        String safeEncryption = QueryUtils.convertByteArrayToHexString(expandedBinary);

        return safeEncryption;
    }

    public static  String safeDecrypt(String input)
    {
        if(input == null)
        {
            return null;
        }
        // The hex must be even length and upper case, as safeEncrypt produces.
        byte[] expandedBinary = QueryUtils.convertHexStringToByteArray(input);
        String ret = "";
        for(int i = 0 ; i < expandedBinary.length ; i++)
        {
            // The cast sign-extends bytes of 0x80 and above (byte -1 becomes char 0xFFFF); decrypt
            // casts back to byte, so the round trip keeps the original bytes.
            ret += (char)expandedBinary[i];
        }
        ret = decrypt(ret);

        return ret;
    }

    public static  String encrypt(String intext)
    {
        String ret = null;

        try
        {
            Properties p = new Properties();
            Crypto crypto = Crypto.getCrypto(cryType, p);
            CipherInterface ci = crypto.openCipher();
            // The text is encoded in the platform charset, and decrypt decodes in the same, so the
            // round trip depends on that default being the same at both ends.
            byte[] inbytes = intext.getBytes();
	        ByteArrayOutputStream outstr =
	            new ByteArrayOutputStream(ci.getCipherTextLength(inbytes.length));

	        ci.encrypt(inbytes, 0, inbytes.length, outstr);
	        byte[] outbytes = (outstr.toByteArray());

            // ret stays null if any step above throws; a failure is only printed, never passed on.
            ret = "";

	        for(int i = 0 ; i < outbytes.length ; i++)
	        {
		        // Each signed byte becomes one char, so the string has exactly one char per cipher
		        // byte, which decrypt depends on.
		        ret += (char)outbytes[i];
	        }

	    }
        catch(Throwable t)
        {
	        System.err.println("Internal error:  is netutil.jar installed?\n" + t);
	    }

	    return ret;
    }

    public static  String decrypt(String intext)
    {
        String ret = null;
        try
        {
            Properties p = new Properties();

            Crypto crypto = Crypto.getCrypto(cryType, p);
                    CipherInterface ci = crypto.openCipher();

            byte[] inbytes = new byte[intext.length()];

	        for(int i = 0 ; i < intext.length() ; i++)
	        {
		        char c = intext.charAt(i);
		    // java bytes are signed
		        inbytes[i] = (byte) c;
	        }

            ByteArrayInputStream instr = new ByteArrayInputStream(inbytes);

            // The output is sized to the most plaintext the cipher can give; only the first
            // returnLength bytes are used.
            byte[] result = new byte[ci.getMaxPlainTextLength(inbytes.length)];

            int returnLength = ci.decrypt(instr, inbytes.length, result, 0);

            ret = new String(result, 0, returnLength);
        }
        catch(Throwable t)
        {
	        System.err.println("Internal error:  is netutil.jar installed?\n" + t);
            ret = null;
	    }
        return ret;
    }

/**
 * Round-trips 20 strings of growing length through safeEncrypt and safeDecrypt; a compare result
 * of 0 means the text came back unchanged.
 */
public static void main( String args[] )
{
    String start = "heABCDEFGHLKJSOIJWERLKWJ LDSFJ SF SAFSF person ";
    for (int j = 0 ; j < 20 ; j++ )
    {
        System.out.println( start);
        String r = safeEncrypt( start );
        System.out.println( r );
        String t = safeDecrypt( r );
        System.out.println( t );
        if (t != null )
        {
            System.out.println( " compare gives                     RESULT:" + start.compareTo( t ));
        }
        else
        {
            System.out.println( "ERROR:  NULL return from decrypt    ERROR" );
        }
        start += "a";
     }
}


}
