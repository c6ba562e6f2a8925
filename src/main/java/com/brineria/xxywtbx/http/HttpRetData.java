/*
 * Holds a response's text content, an error message and raw bytes.
 */
package com.brineria.xxywtbx.http;

public class HttpRetData
{
    public String content = "";
    public String err_msg = "";
    public byte[] databuffer = null;

    public HttpRetData()
    {
    }

}
