// Stand-in for the WeChat OpenSDK's SendAuth (not served): the log-in request and its answer carrying the code.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
