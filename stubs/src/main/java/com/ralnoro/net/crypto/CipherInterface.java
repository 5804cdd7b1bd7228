/* Stand-in for the outside library type com.ralnoro.net.crypto.CipherInterface: only the members this project calls. */
package com.ralnoro.net.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An open cipher: encrypt turns plain bytes into cipher bytes, decrypt turns them back. */
public interface CipherInterface
{
    /** @return the number of cipher bytes for plainLength plain bytes */
    int getCipherTextLength( int plainLength );

    /** @return the most plain bytes that cipherLength cipher bytes can give */
    int getMaxPlainTextLength( int cipherLength );

    /** Writes the cipher bytes of plain[offset .. offset+length) to out. */
    void encrypt( byte[] plain, int offset, int length, OutputStream out ) throws IOException;

    /** Reads length cipher bytes from in and writes the plain bytes to plain from offset; @return their count */
    int decrypt( InputStream in, int length, byte[] plain, int offset ) throws IOException;
}
