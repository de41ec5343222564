package com.dalleria.stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stands in for an RFC 6960 OCSP responder over HTTP, as asked by kscvr's KSOcspClient (KSBiz_v2.verifyPvdLocalOCSP,
 * verifyPvdLocalOCSP_Env) and by KSBizOcspClient. It reads "POST path HTTP/1.1" with Content-Length and a DER
 * OCSPRequest, and answers "200 OK" with Content-Type application/ocsp-response, Content-Length and a BasicOCSPResponse
 * built with BouncyCastle: for the first request's CertID, unknown when the issuer hashes are not its CA's, else revoked
 * (with time and reason) when the serial is in its revoked list, else good; the nonce is echoed; signed SHA256withRSA by
 * its signer (the CA or a responder certificate), responder ID by name, signer certificate included. A request that
 * does not parse gets malformedRequest.
 *
 * Start: java com.dalleria.stubs.OcspResponder port ca.der signer.der signer-key.pk8 crl.der...
 * (signer-key.pk8: unencrypted PKCS#8 DER; the signer may be the CA itself: give ca.der twice).
 */
public class OcspResponder extends StubServer {

	private final X509CertificateHolder ca;
	private final X509CertificateHolder signer;
	private final PrivateKey signerKey;
	private final Map<BigInteger, Integer> revoked;

	public OcspResponder(int port, byte[] caDer, byte[] signerDer, PrivateKey signerKey, Map<BigInteger, Integer> revoked)
			throws Exception {
		this.ca = new X509CertificateHolder(caDer);
		this.signer = new X509CertificateHolder(signerDer);
		this.signerKey = signerKey;
		this.revoked = revoked;
		listen(port);
	}

	@Override
	protected void serve(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		int length = 0;
		String line;
		// Only a POST body is read; an RFC 6960 GET, with the request in the URL, gets
		// malformedRequest.
		while (!(line = readLine(in)).isEmpty()) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = answer(readN(in, length));
		byte[] head = ("HTTP/1.1 200 OK\r\nContent-Type: application/ocsp-response\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		byte[] msg = new byte[head.length + body.length];
		System.arraycopy(head, 0, msg, 0, head.length);
		System.arraycopy(body, 0, msg, head.length, body.length);
		s.getOutputStream().write(msg);
		s.getOutputStream().flush();
	}

	private byte[] answer(byte[] der) throws Exception {
		OCSPReq req;
		try {
			req = new OCSPReq(der);
		} catch (Exception e) {
			return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
		}
		// Only the first CertID is answered; an RFC 6960 responder answers every one.
		CertificateID id = req.getRequestList()[0].getCertID();
		CertificateStatus status = CertificateStatus.GOOD;
		Date now = new Date();
		if (!id.matchesIssuer(ca, new JcaDigestCalculatorProviderBuilder().build())) {
			status = new UnknownStatus();
		} else if (revoked.containsKey(id.getSerialNumber())) {
			// Revocation time is now here, not the CRL's revocation date an RFC 6960 responder
			// gives.
			status = new RevokedStatus(now, revoked.get(id.getSerialNumber()));
		}
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(signer.getSubject()));
		Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (nonce != null) {
			b.setResponseExtensions(new Extensions(nonce));
		}
		b.addResponse(id, status, now, null, null);
		OCSPResp resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signerKey), new X509CertificateHolder[] { signer }, now));
		return resp.getEncoded();
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.US_ASCII);
	}

	public static void main(String[] args) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(args[3]))));
		OcspResponder r = new OcspResponder(Integer.parseInt(args[0]), Files.readAllBytes(Paths.get(args[1])),
				Files.readAllBytes(Paths.get(args[2])), key, revokedFromFiles(args, 4));
		System.out.println("OCSP responder on http://127.0.0.1:" + r.port() + "/");
	}
}
