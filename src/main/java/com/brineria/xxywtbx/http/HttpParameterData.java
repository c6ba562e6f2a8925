/*
 * Holds one request parameter string plus optional file details (type, name, text and full name)
 * as public mutable fields. The single-argument constructor sets the four file fields to empty
 * strings.
 */
package com.brineria.xxywtbx.http;

public class HttpParameterData
{
    public String parameterString;
    public String typeofFile;
    public String filename;
    public String filetext;
    public String fullname;

    public HttpParameterData(String parameterString)
    {
        this(parameterString, "", "", "", "");
    }

    public HttpParameterData(String parameterString, String typeofFile, String filename, String filetext, String fullname)
    {
        this.parameterString = parameterString;
        this.typeofFile = typeofFile;
        this.filename = filename;
        this.filetext = filetext;
        this.fullname = fullname;
    }
}
