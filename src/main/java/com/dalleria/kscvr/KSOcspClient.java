/*
 * Sends one OCSP request over HTTP/1.1 and returns the certificate status taken from the reply.
 * doJob picks one of two inherited request builders from the user certificate's OID, and
 * encodeHttpRequest stores the header and body in fields. One of two transports then sends them: a
 * KSBizNet connection straight to the configured server, or a plain socket routed through a SOCKS
 * proxy. Both transports read the response header line by line, let parse record Content-Length in
 * a shared field, and then read exactly that many body bytes, which dOCSPResponse decodes.
 * Addresses, switches and timeouts all come from the static settings in KSOcspProfile.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizFLogger;
import com.dalleria.ksbiz.crypto.KSBizNet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.StringTokenizer;

public class KSOcspClient extends KSOcsp {

	/**
	 * Connection for the direct path, opened in getResponseBody; readLine reads from it byte by
	 * byte, so readLine only works while it is open.
	 */
	private KSBizNet net;
	
	/**
	 * Set by encodeHttpRequest and written before requestBody by both transports, so
	 * encodeHttpRequest must run before either of them.
	 */
	private String requestHeader;
	private byte[] requestBody = null;
	/**
	 * Last Content-Length seen by parse. It is never reset, so a reply without that header reuses
	 * the earlier length (0 on a new client).
	 */
	private int contentLength;  //recevied content's length
	private String contentType; // recevied content's type
	
	/**
	 * socket, outputStream and inputStream serve only the proxy path; readLine_forOCSPProxy reads
	 * from inputStream.
	 */
	private Socket socket = null;
	
	private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
	
    public KSOcspClient(){
		super();
	};
	
	public KSOcspClient(byte[] data) throws KSException{
		super(data);
	}
	
	/**
	 * Returns 0 at once when the certStatusisgoodSwitch setting is "on". Otherwise it builds,
	 * sends and decodes one request and returns ocspResponse.certStatus; a KSException from any
	 * step is rethrown unchanged.
	 */
	public int doJob() throws KSException {

		/* <certStatusisgoodSwitch> 값이 on인 경우, OCSP 조회 없이 정상(0)으로 리턴한다. */
		if(KSOcspProfile.getcertStatusisgoodSwitch().equals("on")){
			return 0;

		} else {
			try {
				KSBizFLogger.info("usercert getOID : " + x509util.getOID());
				
				// An exact match on one of these five OIDs uses eOCSPRequest_YessignFinance; any
				// other OID uses eOCSPRequest.
				if ((x509util.getOID().equals("1.2.410.200005.1.1.1.10")) || 
						(x509util.getOID().equals("1.2.410.200005.1.1.8.11")) || 
						(x509util.getOID().equals("1.2.410.200005.1.1.8.12")) || 
						(x509util.getOID().equals("1.2.410.200005.1.1.8.13")) || 
						(x509util.getOID().equals("1.2.410.200005.1.1.6.10"))){
					encodeHttpRequest(eOCSPRequest_YessignFinance());
					
				} else {
					encodeHttpRequest(eOCSPRequest());
				}
			
				byte[] responseBody;
				
				// Any proxy switch value other than "on", including a different case, takes the
				// direct path.
				if (!KSOcspProfile.getProxySwitch().equals("on")){
					// Proxy Server가 설정이 되어 있지 않은 경우.
					responseBody=getResponseBody();
					
				} else {
					// Proxy Server를 설정이 되어 있는 경우
					KSBizFLogger.info("Proxy Server linking... ip : " + KSOcspProfile.getCaIp());
					responseBody=getResponseBody_forOCSPProxy();
				}

				// ocspResponse.certStatus is read only after this call has handled the body.
				dOCSPResponse(responseBody);
			
			} catch (KSException e) {
				throw e;
			}
			return ocspResponse.certStatus;
		}
	}
			
	/**
	 * The POST line takes its path from the profile's caIpRemainder, followed by fixed Host and
	 * Content-Type headers. Content-Length counts body bytes, so a 120-byte request gives
	 * "Content-Length: 120", and the empty line after it separates header from body.
	 */
	public void encodeHttpRequest(byte[] reqData) throws KSException {

		requestHeader = "POST ";
		requestHeader += KSOcspProfile.getCaIpRemainder();
		requestHeader += " HTTP/1.1" + "\r\n";
		requestHeader += "Host: ocsp.example\r\n";
		requestHeader += "Content-Type: application/ocsp-request\r\n";
		requestHeader += "Content-Length: "+reqData.length;
		requestHeader += "\r\n\r\n";
		this.requestBody = reqData;
	}

	public byte[] getResponseBody() throws KSException{

		// Holds the profile's OCSP server timeout. A value of 0 selects the KSBizNet constructor
		// without a timeout argument, and any other value is passed as its third argument.
		int statusCode;
		byte[] responseBody;
		
		if((statusCode = KSOcspProfile.getOCSPServertimoutMilisec())==0) {
			net = new KSBizNet(KSOcspProfile.getCaIp(), KSOcspProfile.getCaPort());
			net.write(requestHeader.getBytes());
			net.write(requestBody);
		
			// The header has to be read up to its blank line first, because its Content-Length
			// sizes this array; readFully then consumes exactly that many bytes.
			responseBody = new byte[readResponseHeader()];
			net.readFully(responseBody);
	
			net.close();
			return responseBody;
		} else {
			net = new KSBizNet(KSOcspProfile.getCaIp(), KSOcspProfile.getCaPort(), statusCode);
			net.write(requestHeader.getBytes());
			net.write(requestBody);
					
			responseBody = new byte[readResponseHeader()];
			net.readFully(responseBody);

			net.close();
			return responseBody;
		}
	}
	
	/**
	 * Connects through the SOCKS proxy to the OCSP server with a 5000 ms connect timeout, sends
	 * header and body, and returns exactly Content-Length body bytes. An IOException, such as a
	 * failed connect or a body shorter than announced, becomes a KSException naming the target
	 * address. The finally block closes the socket on success and on failure.
	 */
	public byte[] getResponseBody_forOCSPProxy() throws KSException { 

		System.out.println("Target IP(OCSP Server): "+ KSOcspProfile.getCaIp() + ", port : " + KSOcspProfile.getCaPort());
        try {
        	KSBizFLogger.info("Proxy Server connecting ip : " + KSOcspProfile.getCaIp());
        	Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(KSOcspProfile.getProxyserverIp(), KSOcspProfile.getProxyserverPort()));
            socket = new Socket(proxy);
            
            socket.connect(new InetSocketAddress(KSOcspProfile.getCaIp(), KSOcspProfile.getCaPort()), 5000);
            outputStream = new DataOutputStream(socket.getOutputStream()); 
            inputStream = new DataInputStream(socket.getInputStream());
            
        	// 클라이언트 - 서버 
            outputStream.write(requestHeader.getBytes());
            outputStream.write(requestBody);
    		byte[] responseBody = new byte[readResponseHeader_forOCSPProxy()];
            inputStream.readFully(responseBody);
			return responseBody;
			
        } catch (IOException ex) {
            throw new KSException("netOpen error : ip = " + KSOcspProfile.getCaIp() + ", port = " + KSOcspProfile.getCaPort());
        } finally {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
            }
        }
	}
	
	/**
	 * Passes each line to parse until readLine reports the blank line, then returns the
	 * Content-Length found. The status line, e.g. "HTTP/1.1 200 OK", has no colon, so parse
	 * ignores it.
	 */
	public int readResponseHeader() throws KSException {

		int rtnContentLength = 0;

		String lineStr;
        KSBizFLogger.info("[HTTP Response Head]");
         while((lineStr = readLine()) != null) { 
        	 KSBizFLogger.info("lineStr : " + lineStr);
        	parse(lineStr);
        }
        
		rtnContentLength = contentLength;
		return rtnContentLength;
	}
	
	/**
	 * Reads one byte at a time into a 256-byte buffer and stops when 0x0a follows 0x0d, leaving i
	 * at the 0x0a. A bare CR LF leaves i at 1, so the method returns null. Otherwise trim strips
	 * the CR LF and the unused zero bytes, so "Content-Length: 512\r\n" becomes "Content-Length:
	 * 512". A 256-byte run without CR LF is returned as is, and its rest is read as the next line.
	 */
	public String readLine() throws KSException{

		byte buf[] = new byte[256];
		int i=0;
		for( i=0; i<256; i++)
		{
			net.read( buf, i, 1);
			if( i > 0)
				if( (buf[i] == 0x0a) && (buf[i-1] == 0x0d))
					break;
		}
		// a bare CRLF ends the header
		if( i == 1)
			return null;
		String temp=new String(buf);
		temp=temp.trim();
		return temp;
		
        } 

	
	/**
	 * Same loop as readResponseHeader, but it reads through readLine_forOCSPProxy from the proxy
	 * socket.
	 */
	public int readResponseHeader_forOCSPProxy() throws KSException { 

		int rtnContentLength = 0;

		String lineStr;
        KSBizFLogger.info("[HTTP Response Head]");
        	while((lineStr = readLine_forOCSPProxy()) != null){ 
        		KSBizFLogger.info("lineStr : " + lineStr);
        		parse(lineStr);
        	}
        
		rtnContentLength = contentLength;
		return rtnContentLength;
	}
	
	/**
	 * Same line reader as readLine, but it reads from inputStream and rethrows a stream
	 * IOException as KSException.
	 */
	public String readLine_forOCSPProxy() throws KSException{

		byte buf[] = new byte[256];
		int i=0;
		for( i=0; i<256; i++)
		{
			try{
				inputStream.read(buf, i, 1);
			} catch (IOException ex) {
				throw new KSException("netOpen : "+ex);
 	        }
			if( i > 0)
				if( (buf[i] == 0x0a) && (buf[i-1] == 0x0d))
					break;
		}
		// a bare CRLF ends the header
		if( i == 1)
			return null;
		String temp=new String(buf);
		temp=temp.trim();
		return temp;
		
        }
	
	/**
	 * Splits on ':' and compares the first token exactly, with case. Content-Length is trimmed and
	 * parsed, so a non-numeric value throws NumberFormatException. Content-Type keeps the space
	 * after the colon.
	 */
	public void parse(String lineStr){

		// Picks Content-Length and Content-Type out of one response header line.
		StringTokenizer st = new StringTokenizer(lineStr, ":");
		String token = st.nextToken();
		
		if (token.equals("Content-Length")){
			contentLength = Integer.parseInt(st.nextToken().trim());
			KSBizFLogger.info("Content-Length : " + contentLength);
		}
		else if (token.equals("Content-Type")){
			contentType = st.nextToken();
			KSBizFLogger.info("Content-Type : " + contentType);
		}
	}
}
