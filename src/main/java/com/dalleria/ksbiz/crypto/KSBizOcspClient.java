package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * The Class KSBizOcspClient
 */
public class KSBizOcspClient extends KSBizOcsp
{
	private byte[] requestBody = null;
	private String requestHeader;
	private int contentLength;
	private KSBizNet net;
	
	// logger 초기화
	static {
		Logger.getLogger(KSBizOcspClient.class.getName());
	}

	/**
	 * Instantiates a new KSBizOcspClient.
	 */
	public KSBizOcspClient() {}
	
    /**
     * Instantiates a new KSBizOcspClient.
     *
     * @param clientCert the DER encoded byte array of client certificate
     * @throws KSBizException the KSBizException
     */
	public KSBizOcspClient(byte[] clientCert) throws KSBizException {
		super(clientCert);
	}

	/**
	 * start the ocsp client
	 *
	 * @return the int(cert status)
	 * @throws KSBizException the KSBizException
	 */
	public int doJob() throws KSBizException {
    	// The request must be built first, because building it stores the nonce that the response
    	// parse checks.
    	this.encodeHttpRequest(this.eOCSPRequest());
    	this.dOCSPResponse(this.getResponseBody());
    	
    	return this.ocspResponse.certStatus;
	}
    
	/**
	 * encode the http request
	 *
	 * @param ocspRequest the DER encoded byte array  of ocspRequest pdu
	 * @throws KSBizException the KSBizException
	 */
	public void encodeHttpRequest(byte[] ocspRequest) throws KSBizException {
		// Content-Length must equal the body's byte count, which is the DER request length.
		this.requestHeader = 
		"POST / HTTP/1.1\r\n"+
		"Host: "+KSBizOcspProfile.getCaIp()+":"+KSBizOcspProfile.getCaPort()+"\r\n"+
		"Content-Type: application/ocsp-request\r\n"+
		"Content-Length: "+ocspRequest.length+"\r\n"+
		"\r\n";
		this.requestBody = ocspRequest;
	}

    /**
     * Get OCSP response body
     *
     * @return the ocspResponse pdu data
     * @throws KSBizException the KSBizException
     */
	public byte[] getResponseBody() throws KSBizException {
		this.net = new KSBizNet(KSBizOcspProfile.getCaIp(), KSBizOcspProfile.getCaPort());
        
		this.net.write(this.requestHeader.getBytes());
		this.net.write(this.requestBody);
		
		// Reads header lines up to the blank line. The body size is the Content-Length value;
		// without that header the field keeps its earlier value, or 0.
		int length = this.readResponseHeader();
    	byte[] response = new byte[length];
    	this.net.readFully(response);

    	return response;
	}

	/**
	 * read OCSP response header
	 *
	 * @return the content length
	 * @throws KSBizException the KSBizException
	 */
	public int readResponseHeader() throws KSBizException {
		String data = null;
		
		while ((data = this.readLine()) != null) {
			this.parse(data);
		}

		return this.contentLength;
	}

	/**
	 * read OCSP response http header
	 *
	 * @return the http header line string
	 * @throws KSBizException the KSBizException
	 */
	public String readLine() throws KSBizException {
		// Each header line is read one byte at a time, up to 256 bytes, and stops at CRLF.
		byte[] bytes = new byte[256];
		int i = 0;
		for (i = 0; i < 256; i++) {
			this.net.read(bytes, i, 1);
			if (i > 0 && bytes[i] == 0x0A && bytes[i-1] == 0x0D) 
				break;
		}

		// i == 1 means the line was only CRLF, the blank line that ends the headers.
		if (i == 1)
			return null;

		// trim drops the CRLF and the zero bytes left in the unused part of the buffer.
		return new String(bytes).trim();
	}

	/**
	 * parse http header line
	 *
	 * @param data the http header line
	 */
	public void parse(String data) {
		// Header names are matched with their exact case.
		StringTokenizer tokenizer = new StringTokenizer(data, ":");
		String key = tokenizer.nextToken();
		if (key.equals("Content-Length")) {
			this.contentLength = Integer.parseInt(tokenizer.nextToken().trim());
			return;
		}
		
		if (key.equals("Content-Type")) {
			tokenizer.nextToken();
			return;
		}
	}
}
