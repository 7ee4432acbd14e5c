/*
 * A Spring ResponseErrorHandler that treats 4xx and 5xx statuses as errors and turns them into a
 * BRHttpErrorException carrying the status, the status text and, when possible, the ErrorMessage
 * parsed from the body. The body is read as bytes, decoded with the Content-Type charset or
 * ISO-8859-1, and parsed by Jackson as an AuthServiceResponse. Failures to read or parse the body
 * only leave the message null. A status code that HttpStatus cannot represent raises BRException,
 * already from hasError.
 */
package com.emc.brs.auth.client.template.impl;

import com.emc.brs.auth.common.exception.BRException;
import com.emc.brs.auth.common.exception.BRHttpErrorException;
import com.emc.brs.auth.common.exception.ErrorMessage;
import com.emc.brs.auth.common.persistence.model.AuthServiceResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.ResponseErrorHandler;

public class DefaultBRResponseErrorHandler implements ResponseErrorHandler
{
    /**
     * Used when the response Content-Type is missing or names no charset.
     */
    private static final String _DEFAULT_RESPONSE_CHARSET_NAME = "ISO-8859-1";

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException
    {
        return hasError(getHttpStatusCode(response));
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException
    {
        // RestTemplate calls this only after hasError returned true, so the else branch is reached
        // only by a direct call with a non-error status, such as a 2xx code.
        HttpStatus statusCode = getHttpStatusCode(response);

        if (statusCode.series() == HttpStatus.Series.CLIENT_ERROR ||
            statusCode.series() == HttpStatus.Series.SERVER_ERROR)
        {
            throw new BRHttpErrorException(
                statusCode, response.getStatusText(),
                getResponseBodyAsErrorMessage(response));
        }
        else
        {
            throw new BRException("Unknown status code [" + statusCode + "]");
        }
    }

    /**
     * getStatusCode throws IllegalArgumentException for a raw code that has no HttpStatus
     * constant. That is rethrown as BRException with the raw code and status text, so hasError and
     * handleError both fail for such responses.
     */
    private HttpStatus getHttpStatusCode(ClientHttpResponse response)
        throws IOException
    {
        try
        {
            return response.getStatusCode();
        }
        catch (IllegalArgumentException ex)
        {
            throw new BRException("Unknown HTTP status code [" +
                                  response.getRawStatusCode() + "] " +
                                  response.getStatusText());
        }
    }

    protected boolean hasError(HttpStatus statusCode)
    {
        return statusCode.series() == HttpStatus.Series.CLIENT_ERROR ||
            statusCode.series() == HttpStatus.Series.SERVER_ERROR;
    }

    private byte[] getResponseBody(ClientHttpResponse response)
    {
        try
        {
            // copyToByteArray reads the stream to the end and closes it. An IOException leaves the
            // body null, so the HTTP error is still raised, only without a message.
            InputStream responseBody = response.getBody();
            if (responseBody == null)
                return null;
            return FileCopyUtils.copyToByteArray(responseBody);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private String getResponseBodyAsString(ClientHttpResponse response)
    {
        byte[] responseBody = getResponseBody(response);
        if (responseBody != null)
        {
            try
            {
                // An unsupported charset name becomes a BRException, which escapes handleError in
                // place of the BRHttpErrorException.
                return new String(responseBody, getCharsetName(response));
            }
            catch (UnsupportedEncodingException ex)
            {
                throw new BRException("Unsupported encoding: " +
                                      ex.getMessage());
            }
        }

        return null;
    }

    private ErrorMessage getResponseBodyAsErrorMessage(ClientHttpResponse response)
    {
        String responseBodyString = getResponseBodyAsString(response);
        ErrorMessage result = null;

        if (responseBodyString != null)
        {
            // We do not throw in case of parsing failure because this is
            // just a best effort trial.
            ObjectMapper mapper = new ObjectMapper();
            try
            {
                // Any parse failure, or a body that is not an AuthServiceResponse, is swallowed
                // and leaves the result null.
                AuthServiceResponse<?> authServiceResponse =
                    mapper.readValue(responseBodyString,
                                     AuthServiceResponse.class);
                if (authServiceResponse != null)
                    result = authServiceResponse.getMessage();
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    private Charset getCharset(ClientHttpResponse response)
    {
        HttpHeaders headers = response.getHeaders();
        MediaType contentType = headers.getContentType();
        return (contentType != null ? contentType.getCharset() : null);
    }

    private String getCharsetName(ClientHttpResponse response)
    {
        Charset responseCharset = getCharset(response);
        // For example, "text/plain;charset=UTF-8" gives "UTF-8", and "application/json" with no
        // charset gives "ISO-8859-1".
        return (responseCharset != null ? responseCharset.name() :
                _DEFAULT_RESPONSE_CHARSET_NAME);
    }
}
