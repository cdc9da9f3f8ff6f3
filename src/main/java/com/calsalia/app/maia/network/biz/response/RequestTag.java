/*
 * Holds a string tag that HttpServiceImpl.cancel posts on the EventBus. create wraps a given tag,
 * empty wraps an empty string, and isEmpty defers to StringUtils.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.util.StringUtils;

public class RequestTag{
    public String tag;

    public static RequestTag create(String tag){
        return new RequestTag(tag);
    }

    public static RequestTag empty(){
        return new RequestTag("");
    }

    public RequestTag(String tag){
        this.tag = tag;
    }

    public String getTag(){
        return tag;
    }

    public boolean isEmpty(){
        return StringUtils.isEmpty(tag);
    }
}
