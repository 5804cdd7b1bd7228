/* Stand-in for the outside library type com.ralnoro.codegen.CodegenException: only the members this project calls. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.MdException;

/** Code cannot be generated from the metadata as it is. */
public class CodegenException extends MdException
{
    public CodegenException(String message)
    {
        super(message);
    }
}
