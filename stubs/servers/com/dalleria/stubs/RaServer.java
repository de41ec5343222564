package com.dalleria.stubs;

import java.math.BigInteger;
import java.net.Socket;
import java.util.Map;

/**
 * Stands in for the yessign RA server asked for a certificate's status (type "50", answer "51"; '$'-separated
 * records, EUC-KR). Two callers, two framings (see StubServer.Record):
 * KSBizRaClient (KSBiz_v2.verifyPvdRA) sends "org$sso11$oidCode$1$serial$000$001$" behind a total length and reads
 * "0$org$date$shisa$usage$raCode$userId$area$userSeq$check$bitmap$status$filter$request$" behind a 4-digit length;
 * KSBizIniRa.checkCertStatus(orgCode, userCode, authCode, ...) sends "org$userCode$authCode$oidCode$certType$serial$
 * 000$001$" and reads "0$-$-$-$policyType$serial$userId$userDn$jumin$validBegin$validEnd$status$-$-$" (iniReply).
 * Serials arrive in decimal. The status (10 valid, 30 revoked, 40 suspended), user ID and user sequence come from its
 * own list; a serial not in it gets result code 1 "unknown certificate".
 *
 * Start: java com.dalleria.stubs.RaServer port list.txt   (lines: serial-in-hex status userId userSeq)
 */
public class RaServer extends StubServer {

	private final Map<BigInteger, String[]> users;

	/** users: serial to { status, userId, userSeq }. */
	public RaServer(int port, Map<BigInteger, String[]> users) throws Exception {
		this.users = users;
		listen(port);
	}

	@Override
	protected void serve(Socket s) throws Exception {
		Record r = Record.read(s.getInputStream());
		String[] f = r.fields;
		String serial = r.prefixed ? f[4] : f[5];
		String[] u = users.get(new BigInteger(serial));
		String reply;
		if (u == null) {
			reply = r.prefixed ? "1$unknown certificate$" : "1$unknown certificate$0$-$";
		} else if (r.prefixed) {
			reply = "0$" + f[0] + "$" + today() + "$" + f[1] + "$" + f[2] + "$" + f[5] + "$" + u[1] + "$-$" + u[2] + "$" + f[3]
					+ "$-$" + u[0] + "$-$-$";
		} else {
			reply = iniReply(f, u[0], u[1]);
		}
		r.reply(s.getOutputStream(), reply);
	}

	/** KSBizIniRa's status answer to the record f (serial in f[5]). */
	static String iniReply(String[] f, String status, String userId) {
		return "0$-$-$-$" + f[3] + "$" + f[5] + "$" + userId + "$-$-$-$-$" + status + "$-$-$";
	}

	public static void main(String[] args) throws Exception {
		RaServer ra = new RaServer(Integer.parseInt(args[0]), statusList(args[1]));
		System.out.println("RA server on 127.0.0.1:" + ra.port());
	}
}
