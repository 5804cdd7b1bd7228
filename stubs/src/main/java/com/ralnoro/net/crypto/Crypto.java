/* Stand-in for the outside library type com.ralnoro.net.crypto.Crypto: only the members this project calls. */
package com.ralnoro.net.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A named cipher. This stand-in has one simple reversible cipher of its own: each byte is XORed
 * with a repeating key, the "key" property or else the cipher's name. It only obscures text.
 */
public class Crypto
{
    private final byte[] m_key;

    private Crypto( byte[] key )
    {
        m_key = key;
    }

    public static Crypto getCrypto( String name, Properties properties )
    {
        return new Crypto( properties.getProperty( "key", name ).getBytes( StandardCharsets.UTF_8 ) );
    }

    public CipherInterface openCipher()
    {
        return new CipherInterface()
        {
            public int getCipherTextLength( int plainLength )
            {
                return plainLength;
            }

            public int getMaxPlainTextLength( int cipherLength )
            {
                return cipherLength;
            }

            public void encrypt( byte[] plain, int offset, int length, OutputStream out ) throws IOException
            {
                for ( int i = 0; i < length; i++ )
                    out.write( plain[offset + i] ^ m_key[i % m_key.length] );
            }

            public int decrypt( InputStream in, int length, byte[] plain, int offset ) throws IOException
            {
                int count = in.readNBytes( plain, offset, length );
                for ( int i = 0; i < count; i++ )
                    plain[offset + i] ^= m_key[i % m_key.length];
                return count;
            }
        };
    }
}
