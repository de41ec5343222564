package com.dalleria.stubs;

import java.math.BigInteger;
import java.net.Socket;
import java.util.Map;

/**
 * Stands in for the "OCSP daemon", the TCP gateway that KSBizOCSPVerifier.checkOcsp asks (KSBiz_v2.verifyPvdOCSP and
 * its _Ex, _Env and _yessignFinance forms). In: a 4-byte big-endian length and a DER certificate. Out: a 4-byte length,
 * a status byte (0 good, 1 revoked, 5 malformed request) and text; a revoked certificate's text carries
 * "CRL Reason = N" with the RFC 5280 reason number, which the client maps to its error code.
 * The answer comes from its revoked list (serial to reason), read from the CRLs it was given.
 *
 * Start: java com.dalleria.stubs.OcspDaemon port crl.der...
 */
public class OcspDaemon extends StubServer {

	private final Map<BigInteger, Integer> revoked;

	public OcspDaemon(int port, Map<BigInteger, Integer> revoked) throws Exception {
		this.revoked = revoked;
		listen(port);
	}

	@Override
	protected void serve(Socket s) throws Exception {
		byte[] der = readLengthPrefixed(s.getInputStream());
		BigInteger serial;
		try {
			serial = cert(der).getSerialNumber();
		} catch (Exception e) {
			writeStatus(s.getOutputStream(), 5, "malformedRequest : " + e.getMessage());
			return;
		}
		Integer reason = revoked.get(serial);
		if (reason == null) {
			writeStatus(s.getOutputStream(), 0, "good : serial " + serial.toString(16));
		} else {
			writeStatus(s.getOutputStream(), 1, "revoked : serial " + serial.toString(16) + ", CRL Reason = " + reason);
		}
	}

	public static void main(String[] args) throws Exception {
		OcspDaemon d = new OcspDaemon(Integer.parseInt(args[0]), revokedFromFiles(args, 1));
		System.out.println("OCSP daemon on 127.0.0.1:" + d.port());
	}
}
