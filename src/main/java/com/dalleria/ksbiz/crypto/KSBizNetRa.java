/*
 * Wraps one TCP socket to a server whose replies start with a fixed ASCII header. readToken3 reads
 * a 2-byte type, a 14-byte time and a 4-byte record count into the public res fields, then a
 * 4-digit length and that many body bytes. Requests go out as text through write, which encodes as
 * EUC-KR and flushes; the token, raw-read and readFully methods frame data as in KSBizNet. A
 * constructor opens the connection, calls then follow the protocol's order, and close releases it.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class KSBizNetRa {
	/**
	 * Applied by both constructors, so a blocked read fails after 30 seconds instead of waiting
	 * forever.
	 */
	public static final int TIMEOUT = 1000 * 30; // 30 sec

	protected Socket cs = null;
	protected DataOutputStream outBound = null;		
	protected DataInputStream inBound = null; 
	/**
	 * Text writer used by write(String). Only the two-argument constructor creates it, and only
	 * the four-argument one creates outBound. So whether write or writeToken can send depends on
	 * which constructor opened the connection.
	 */
	protected PrintWriter out = null;	 
	protected byte    type;

	private boolean primaryConnected = false;
	
	/**
	 * Header fields of the latest readToken3 or readToken3_temp reply, kept as raw text; null
	 * until one of them is called.
	 */
	public String resType = null;
	public String resTime = null;
	public String resRecordNum = null;
	
	public KSBizNetRa(String ip, int port) throws KSBizException {
		try {
			InetAddress ia = InetAddress.getByName(ip);
			cs       = new Socket(ia, port);
			
			out = new PrintWriter(new OutputStreamWriter(cs.getOutputStream(), "euc-kr"));
			
			inBound  = new DataInputStream(cs.getInputStream());	
			// The timeout call sits inside the same try, so a failure to set it is also reported
			// as a netOpen error.
			cs.setSoTimeout(TIMEOUT);
		}
		catch (IOException e) {
			throw new KSBizException("netOpen error : ip = "+ip+", port = "+port);
		}
	}
	
	/**
	 * Tries the primary host first and the backup host only if opening the primary threw; if both
	 * fail it throws KSBizException. A timeout failure here is only logged.
	 */
	public KSBizNetRa(String pvdIp, int pvdPort, String backupIp, int backupPort) throws KSBizException {
		try {
			InetAddress primaryIa = InetAddress.getByName(pvdIp);
			cs       = new Socket(primaryIa, pvdPort);
			outBound = new DataOutputStream(cs.getOutputStream());		
			inBound  = new DataInputStream(cs.getInputStream()); 
			
			primaryConnected = true;
		}
		catch (IOException e) {
			// fall back to the backup host below
		}
		
		if(!primaryConnected) {
			try {
				InetAddress secondaryIa = InetAddress.getByName(backupIp);
				cs       = new Socket(secondaryIa, backupPort);
				outBound = new DataOutputStream(cs.getOutputStream());		
				inBound  = new DataInputStream(cs.getInputStream());
			}
			catch (IOException e) {
				throw new KSBizException("netOpen error");
			}
		}
		
		try {
			cs.setSoTimeout(TIMEOUT);
		}
		catch (SocketException e) {
			KSBizLogger.log(e);
		}
	}
	
	/**
	 * Closes inBound, out and the socket, ignoring close errors; outBound has no close call of its
	 * own, and closing the socket closes its streams.
	 */
	public void close() throws KSBizException{
		if (inBound != null) {
			try { inBound.close(); } catch (IOException ex) {}
		}
		if (out != null) {
			out.close();
		}
		
		if (cs != null) {
			try { cs.close(); } catch (IOException ex) {}
		}
	}
	
	////////////////////////////////////////////////
	// Read tokens from network
	// Token is byte combination of [type | length | value]
	// length takes two bytes, effectively capping the max token length at 64 KB
	////////////////////////////////////////////////
	public byte[] readToken() throws KSBizException {
		byte[] lengthBuf = new byte[3];

		try{
			inBound.readFully(lengthBuf);
			type   = lengthBuf[0];
			// Bytes 1 and 2 form an unsigned big-endian length; 0x00 0x10 gives 16.
			int length = ((lengthBuf[1] & 0xFF) << 8) + (lengthBuf[2] & 0xFF);

			if (length < 0 || length > 1024 * 64) {
				throw new KSBizException("Invalid data length : " + length);
			}

			if (length == 0) return null;

			byte[] data = new byte[length];
			inBound.readFully(data);

			return data;
		}
		catch (IOException e){
			throw new KSBizException("readToken error ");
		}
	}
	
	public byte[] readToken2() throws KSBizException{
		byte[] lengthBuf = new byte[4];

		try{
			inBound.readFully(lengthBuf);

			// Four ASCII digits decoded with the platform charset, so "0045" gives a 45-byte body;
			// non-digits throw an uncaught NumberFormatException.
			int length = Integer.parseInt(new String(lengthBuf));
			byte[] data = new byte[length];
			
			inBound.readFully(data);
			return data;
		}
		catch (IOException e){
			throw new KSBizException("readToken error ");
		}
	}
	
	public byte[] readToken3() throws KSBizException {
		
		// This local array shadows the type field, which this method leaves unchanged.
		byte[] type = new byte[2];
		byte[] time = new byte[14];
		byte[] recordnum = new byte[4];
		byte[] lengthBuf = new byte[4];
		
		try {
			inBound.readFully(type);
			// The header parts are read in fixed order, 2 + 14 + 4 + 4 = 24 bytes, before the
			// body. A reply that ends early fails in readFully and is reported as readToken error.
			this.resType	 = new String(type);
			
			inBound.readFully(time);
			this.resTime	 = new String(time);
			
			inBound.readFully(recordnum);
			this.resRecordNum = new String(recordnum);
			
			inBound.readFully(lengthBuf);
			
			int length = Integer.parseInt(new String(lengthBuf));
			byte[] data = new byte[length];
			
			inBound.readFully(data);
			return data;
		}
		catch (IOException e){
			throw new KSBizException("readToken error ");
		}
	}
	
	/**
	 * Parses the same 24-byte header and body as readToken3 and sets the res fields the same way.
	 */
	public byte[] readToken3_temp() throws KSBizException{
		
		byte[] type = new byte[2];
		byte[] time = new byte[14];
		byte[] recordnum = new byte[4];
		byte[] lengthBuf = new byte[4];
		
		try {
			
			inBound.readFully(type);
			this.resType	 = new String(type);
			
			inBound.readFully(time);
			this.resTime	 = new String(time);
			
			inBound.readFully(recordnum);
			this.resRecordNum = new String(recordnum);
			
			inBound.readFully(lengthBuf);
			
			int length = Integer.parseInt(new String(lengthBuf));
			byte[] data = new byte[length];
			
			inBound.readFully(data);
			return data;
		}
		catch (IOException e){
			throw new KSBizException("readToken error ");
		}
	}
	
	////////////////////////////////////////////////
	// Write consolidated token and value to the network
	// Token is byte combination of [type | length | value]
	// length takes two bytes, effectively capping the max token length at 64 KB
	////////////////////////////////////////////////
	public void writeToken(byte[] payLoad, byte tokenType) throws KSBizException{
		try{
			byte[] token = new byte[payLoad.length + 3];
			
			token[0] = tokenType;
			// Only the low 16 bits of the length are sent, so the payload must not exceed 65535
			// bytes.
			token[1] = (byte)(payLoad.length >> 8);
			token[2] = (byte)(payLoad.length);

			System.arraycopy(payLoad, 0, token, 3, payLoad.length);
			outBound.write(token);
		}
		catch (IOException e){
			throw new KSBizException("writeToken error ");
		}
	}

	////////////////////////////////////////////////
	// Single read calls on the input stream;
	// they may read fewer bytes than requested
	////////////////////////////////////////////////
	public void read(byte[] in) throws KSBizException{
		try {
			inBound.read(in);
		}
		catch (IOException e) {
			throw new KSBizException("inBound.read error ");
		}
	}	

	public void read(byte[] in, int pos, int len) throws KSBizException{
		try {
			inBound.read(in, pos, len);
		}
		catch (IOException e) {
			throw new KSBizException("inBound.read(in, pos, len) error : "+ e.getMessage());
		}
	}
	
	public String readLine() throws KSBizException{
		char temp;
		
		StringBuffer line = new StringBuffer();
		
		try {
			while(true){
				// Reads one byte at a time straight from inBound, so it never consumes bytes past
				// the newline and byte-level reads can follow. Each byte becomes one char, so
				// multi-byte text is not decoded.
				temp=(char)inBound.readByte();
				// The newline ends the line and is dropped; a preceding carriage return stays in
				// the result. End of stream before a newline throws, losing the partial line.
				if(temp == '\n'){
					break;
				}
				line.append(temp);
			}

			return line.toString();
		}
		catch (IOException e) {
			throw new KSBizException("inBound.readLine error ");
		}
	}
	
	public void write(String in) throws KSBizException{
		// PrintWriter does not throw IOException, so a failed write is not reported here.
		out.write(in);
		// Flush sends the text at once instead of leaving it in the writer's buffer.
		out.flush();
	}

	public void readFully(byte[] b) throws KSBizException{
		int remaining = b.length;
		int pos 	  = 0;
		int cnt 	  = 0;

		// Loops until the array is full, since one read may return fewer bytes; -1 before that
		// throws.
		while (remaining > 0) {
			try {
				cnt = inBound.read(b, pos, remaining);
			}
			catch (IOException e) {
				throw new KSBizException("inBound.read(in, pos, len) error : "+ e.getMessage());
			}

			if (cnt == -1) {
				throw new KSBizException("readFully error : end of stream after " + pos + " of " + b.length + " bytes");
			}
			remaining -= cnt;
			pos += cnt;
		}
	}
}
