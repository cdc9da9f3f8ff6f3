/*
 * Response holder that adds a raw string body to the header fields inherited from
 * HttpResponseHeaderBean.
 */
package com.calsalia.app.maia.base.common.http;

public class HttpResponseBean extends HttpResponseHeaderBean {

    public String body;

    /**
     * Sets only the body; the inherited header fields keep their defaults.
     */
    public static HttpResponseBean create(String body) {
        HttpResponseBean responseBean = new HttpResponseBean();
        responseBean.setBody(body);
        return responseBean;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
