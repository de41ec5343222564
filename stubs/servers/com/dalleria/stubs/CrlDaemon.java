package com.dalleria.stubs;

import java.math.BigInteger;
import java.net.Socket;
import java.util.Map;

/**
 * Stands in for the CRL daemon (CRLD) that KSBizCRLVerifier.checkCrld and KSBizCRLVerifierConf.checkCrlDaemon ask
 * (KSBiz_v2.verifyPvdCRLD, verifyPvdCRLD_Env). In: a 4-byte big-endian length and a DER certificate. Out: a 4-byte
 * length, a byte (1 valid, 0 otherwise) and text: "revoked ... CRL Reason = N" where N is the library's revocation
 * error number as the clients' switch reads it (10229 + the RFC 5280 reason, 8..10 one lower as 7 is unused), or
 * "crldaemon error Reason = N" when the certificate cannot be read.
 * The answer comes from its revoked list (serial to reason), read from the CRLs it was given.
 *
 * Start: java com.dalleria.stubs.CrlDaemon port crl.der...
 */
public class CrlDaemon extends StubServer {

	private final Map<BigInteger, Integer> revoked;

	public CrlDaemon(int port, Map<BigInteger, Integer> revoked) throws Exception {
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
			writeStatus(s.getOutputStream(), 0, "crldaemon : bad certificate, error Reason = 10284");
			return;
		}
		Integer reason = revoked.get(serial);
		if (reason == null) {
			writeStatus(s.getOutputStream(), 1, "valid : serial " + serial.toString(16));
		} else {
			int code = 10229 + (reason > 7 ? reason - 1 : reason);
			writeStatus(s.getOutputStream(), 0, "revoked : serial " + serial.toString(16) + ", CRL Reason = " + code);
		}
	}

	public static void main(String[] args) throws Exception {
		CrlDaemon d = new CrlDaemon(Integer.parseInt(args[0]), revokedFromFiles(args, 1));
		System.out.println("CRL daemon on 127.0.0.1:" + d.port());
	}
}
