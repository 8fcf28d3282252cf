// Stand-in for AgentWeb's DefaultWebClient (not served): only the choice of how other apps' pages open.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
