/*
 * Static helpers that cast plain Object arguments to jakarta servlet request or response types and
 * forward each call unchanged, so callers hold no servlet types themselves. Passing any other kind
 * of object raises ClassCastException.
 */
package CalvoRio;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

class ServletAccessor
{
	/**
	 * Returns the request body stream; an IOException from the container passes through unchanged.
	 */
	public static InputStream getRequestStream(Object request) throws IOException 
	{
		return ((HttpServletRequest)request).getInputStream();
	}

	public static String getContentType(Object request)
	{
		return ((HttpServletRequest)request).getContentType();
	}

	public static Enumeration getHeaderNames2(Object request)
	{
		return ((HttpServletRequest)request).getHeaderNames();
	}

	public static String getHeader2(Object request, String headerName)
	{
		return ((HttpServletRequest)request).getHeader(headerName);
	}

	public static Enumeration getHeaders2(Object request, String headerName)
	{
		return ((HttpServletRequest)request).getHeaders(headerName);
	}

	public static String getPathTranslated2(Object request)
	{
		return ((HttpServletRequest)request).getPathTranslated();
	}

	public static OutputStream getResponseStream(Object response) throws IOException
	{
		return ((HttpServletResponse)response).getOutputStream();
	}

	public static void addHeader2(Object response, String key, String value)
	{
		((HttpServletResponse)response).addHeader(key, value);
	}

	public static void setContentLength2(Object response, int length)
	{
		((HttpServletResponse)response).setContentLength(length);
	}

	public static void setStatus2(Object response, int statusCode)
	{
		((HttpServletResponse)response).setStatus(statusCode);
	}

	/**
	 * Unlike the other helpers, this one swallows failures: any exception, such as the
	 * IllegalStateException a servlet raises once getOutputStream has been used, yields null, so
	 * callers must check for null.
	 */
	public static PrintWriter getResponseWriter(Object response)
	{
		try 
		{
			return ((HttpServletResponse)response).getWriter();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
