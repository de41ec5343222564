package com.dalleria.stubs;

import java.math.BigInteger;
import java.net.Socket;
import java.util.Map;

/**
 * Stands in for the CR server (certificate status repository), asked with type "50" and answering "51";
 * '$'-separated records, EUC-KR. Three callers (framings: see StubServer.Record):
 * KSBizCrClient (KSBiz_v2.verifyPvdRA, non-yessign issuers) sends "$internet$issuerDn$akiHex$serialHex$aiaUrl$" behind
 * a total length and reads "0$errorCode$status$corpName$zip$address$representative$certStatus$start$end$businessNo$"
 * behind a 4-digit length; KSBizIniCr.checkCertStatus (KSBiz_v2.checkCertStatus, non-yessign) sends
 * "org$keyId$issuerDn$akiHex$SERIALHEX$aiaUrl$oid$" and reads
 * "0$-$-$-$issuerDn$serial$status$revokeTime$revokeReason$thisUpdate$nextUpdate$"; KSBizIniRa.checkCertStatus(orgCode,
 * cert) (KSBiz_v2.checkCertStatus, yessign) asks this address too, in the RA's form (serial in decimal; see RaServer).
 * The status (10 valid, 30 revoked, 40 suspended) and, for the RA's form, the user ID come from its own list by serial;
 * a serial not in it gets result code 1 "unknown certificate".
 *
 * Start: java com.dalleria.stubs.CrServer port list.txt   (lines: serial-in-hex status [userId])
 */
public class CrServer extends StubServer {

	private final Map<BigInteger, String[]> status;

	/** status: serial to { status } or { status, userId }. */
	public CrServer(int port, Map<BigInteger, String[]> status) throws Exception {
		this.status = status;
		listen(port);
	}

	@Override
	protected void serve(Socket s) throws Exception {
		Record r = Record.read(s.getInputStream());
		String[] f = r.fields;
		boolean raForm = !r.prefixed && !f[2].contains("=");
		String[] st = status.get(raForm ? new BigInteger(f[5]) : new BigInteger(f[4], 16));
		String reply;
		if (st == null) {
			reply = raForm ? "1$unknown certificate$0$-$" : "1$unknown certificate$";
		} else if (raForm) {
			reply = RaServer.iniReply(f, st[0], st.length > 1 ? st[1] : "-");
		} else if (r.prefixed) {
			reply = "0$00$" + st[0] + "$-$-$-$-$" + st[0] + "$-$-$-$";
		} else {
			reply = "0$-$-$-$" + f[2] + "$" + f[4] + "$" + st[0] + "$-$-$-$-$";
		}
		r.reply(s.getOutputStream(), reply);
	}

	public static void main(String[] args) throws Exception {
		CrServer cr = new CrServer(Integer.parseInt(args[0]), statusList(args[1]));
		System.out.println("CR server on 127.0.0.1:" + cr.port());
	}
}
