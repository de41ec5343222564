package com.dalleria.stubs;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Tiny base of the TCP stand-ins in this package: a server socket on 127.0.0.1 (port 0 picks a free one) that answers
 * each connection on its own thread, plus the readers their data and their callers' framings need.
 */
public abstract class StubServer implements Closeable {

	static final Charset EUC_KR = Charset.forName("EUC-KR");

	private ServerSocket server;

	/** Starts listening; subclasses call it last in their constructor. */
	protected final void listen(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> {
						try (Socket c = s) {
							serve(c);
						} catch (Exception e) {
							System.err.println(getClass().getSimpleName() + ": " + e);
						}
					}).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, getClass().getSimpleName());
		t.start();
	}

	/** Answers one connection. */
	protected abstract void serve(Socket s) throws Exception;

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	static X509Certificate cert(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Revoked serials and their CRL reason codes (RFC 5280 numbers, 0 when absent), from DER CRLs. */
	public static Map<BigInteger, Integer> revoked(byte[]... crls) throws Exception {
		Map<BigInteger, Integer> m = new HashMap<>();
		for (byte[] der : crls) {
			X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
			if (crl.getRevokedCertificates() != null) {
				for (X509CRLEntry e : crl.getRevokedCertificates()) {
					CRLReason r = e.getRevocationReason();
					m.put(e.getSerialNumber(), r == null ? 0 : r.ordinal());
				}
			}
		}
		return m;
	}

	/** Revoked list from the DER CRL files named by args[from..]. */
	static Map<BigInteger, Integer> revokedFromFiles(String[] args, int from) throws Exception {
		byte[][] crls = new byte[args.length - from][];
		for (int i = from; i < args.length; i++) {
			crls[i - from] = Files.readAllBytes(Paths.get(args[i]));
		}
		return revoked(crls);
	}

	/** A status list file: one certificate a line, "serial-in-hex field...", blank lines and # comments skipped. */
	static Map<BigInteger, String[]> statusList(String file) throws IOException {
		Map<BigInteger, String[]> m = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			}
			String[] rest = new String[f.length - 1];
			System.arraycopy(f, 1, rest, 0, rest.length);
			m.put(new BigInteger(f[0], 16), rest);
		}
		return m;
	}

	static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		new DataInputStream(in).readFully(b);
		return b;
	}

	/** The daemons' framing: 4-byte big-endian length, then that many bytes. */
	static byte[] readLengthPrefixed(InputStream in) throws IOException {
		return readN(in, new DataInputStream(in).readInt());
	}

	/** Writes the daemons' reply: 4-byte big-endian length, then a status byte and the text. */
	static void writeStatus(OutputStream out, int status, String text) throws IOException {
		byte[] t = text.getBytes(EUC_KR);
		byte[] msg = new byte[5 + t.length];
		int len = t.length + 1;
		msg[0] = (byte) (len >>> 24);
		msg[1] = (byte) (len >>> 16);
		msg[2] = (byte) (len >>> 8);
		msg[3] = (byte) len;
		msg[4] = (byte) status;
		System.arraycopy(t, 0, msg, 5, t.length);
		out.write(msg);
		out.flush();
	}

	/**
	 * A request of the RA and CR servers: type(2) time(14) recnum(4) len(4) record, '$'-separated. KSBizRaClient and
	 * KSBizCrClient put a 4-digit total length in front (records are shorter than 1000 bytes, so it starts with '0');
	 * KSBizIniRa and KSBizIniCr do not.
	 */
	static final class Record {
		boolean prefixed;
		String type;
		String[] fields;

		static Record read(InputStream in) throws IOException {
			Record r = new Record();
			byte[] head = readN(in, 2);
			r.prefixed = head[0] == '0';
			if (r.prefixed) {
				readN(in, 2);
				head = readN(in, 2);
			}
			r.type = new String(head, EUC_KR);
			readN(in, 14 + 4);
			int len = Integer.parseInt(new String(readN(in, 4), EUC_KR));
			r.fields = new String(readN(in, len), EUC_KR).split("\\$");
			return r;
		}

		/** Writes the reply record: type+1, time, "0001", len(4), record; with a 4-digit length in front when asked so. */
		void reply(OutputStream out, String record) throws IOException {
			byte[] rec = record.getBytes(EUC_KR);
			String head = String.format("%02d", Integer.parseInt(type) + 1) + today() + "0001"
					+ String.format("%04d", rec.length);
			byte[] h = head.getBytes(EUC_KR);
			byte[] msg = new byte[h.length + rec.length];
			System.arraycopy(h, 0, msg, 0, h.length);
			System.arraycopy(rec, 0, msg, h.length, rec.length);
			if (prefixed) {
				out.write(String.format("%04d", msg.length).getBytes(EUC_KR));
			}
			out.write(msg);
			out.flush();
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
