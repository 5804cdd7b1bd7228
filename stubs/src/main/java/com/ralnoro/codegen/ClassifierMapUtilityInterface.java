/* Stand-in for the outside library type com.ralnoro.codegen.ClassifierMapUtilityInterface: only the members this project calls. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/** A transform that writes the code for a classifier map. */
public interface ClassifierMapUtilityInterface
{
    void executeUtility(CodegenRequest codegen, ClassifierMap map) throws MdException, RemoteException;
}
