/*
 * Builds a HEAD request from the URL, tag, parameters and headers collected through the inherited
 * GetBuilder setters.
 */
package com.lanlevan.module.net.core.okhttp.builder;

import com.lanlevan.module.net.core.okhttp.request.OtherRequest;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build()
    {
        return new OtherRequest(null, null,"HEAD",url,tag,params,headers).build();
    }
}
