// Stand-in for the Ad Generation SDK's constants, which no registry serves: a plain stand-in
// holding only the error codes the app's listeners receive.
package com.socdm.d.adgeneration;

public class ADGConsts {

    public enum ADGErrorCode {
        NEED_CONNECTION,
        NO_AD,
        UNKNOWN
    }
}
