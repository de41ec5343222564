package com.dalleria.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.cert.X509CertificateHolder;
import org.json.JSONObject;

/**
 * Stand-in for the "Key#Mydata daemon", which relays a UCPIDRequest from KSBiz_v2.processMydataToCA
 * to a certificate authority (yessign, SignKorea, KICA, CrossCert) and returns the CA's reply. Here the
 * daemon and the CAs are one: it answers from its own person table. Written from the caller's code
 * (KSBiz_v2's private socket method a(String,String,int,String,int,String,String)):
 * <pre>
 * request (big-endian):  u32 innerLen | u32 uLen | UCPIDRequest (uLen) | u16 ipLen | CA IP (ASCII) | u16 CA port
 * reply:                 u32 N | N bytes (N = 0: nothing to relay)
 * </pre>
 * The UCPIDRequest is the DER that the native stand-in's encodeUCPIDRequest makes: SEQUENCE { INTEGER version,
 * INTEGER type, UTF8String cpCode, OCTET STRING ucpidNonce, UTF8String cpRequestNumber, OCTET STRING ispKmCert,
 * OCTET STRING personInfoReq, OCTET STRING ispSignCert, OCTET STRING userSignCert }. The person is looked up by
 * the subject DN of userSignCert. The reply is the JSON that the native stand-in's ResponseParsingEx reads into
 * KSBiz_PersonInfo: UCPIDVersion, UCPIDNonce, CpCode, requestNumber and certDn from the request; Name, RealName,
 * Ci, Ci2, di, pBirthDate, gender, nationalInfo, ciupdate from the table; statusCode 0 and statusMsg "OK", or
 * statusCode 1 and statusErrMsg for an unknown person. A request for a CA address that is not in its table
 * gets N = 0.
 * <p>
 * Its data, from a file:
 * <pre>
 * ca.&lt;name&gt;=127.0.0.1:&lt;port&gt;       (the CA addresses it relays to, as in mydata.properties)
 * person.&lt;n&gt;.certDn=&lt;subject DN as X500Name prints it, e.g. CN=홍길동,OU=personal,O=yessign,C=KR&gt;
 * person.&lt;n&gt;.Name=...  (and RealName, Ci, Ci2, di, pBirthDate, gender, nationalInfo, ciupdate)
 * </pre>
 * Start: {@code java com.dalleria.stubs.MyDataDaemon <port> <data.properties>}; bound to 127.0.0.1.
 */
public class MyDataDaemon implements Runnable {

	public final Map<String, String> cas = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> persons = new ConcurrentHashMap<>();
	private final ServerSocket server;

	public MyDataDaemon(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public MyDataDaemon start() {
		Thread t = new Thread(this, "mydata-daemon");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Loads ca.* and person.* entries as described at the top. */
	public void load(Properties p) {
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("ca.")) {
				cas.put(p.getProperty(k), k.substring(3));
			} else if (k.startsWith("person.") && k.endsWith(".certDn")) {
				String prefix = k.substring(0, k.length() - 6);
				Map<String, String> values = new HashMap<>();
				for (String f : p.stringPropertyNames()) {
					if (f.startsWith(prefix)) {
						values.put(f.substring(prefix.length()), p.getProperty(f));
					}
				}
				persons.put(p.getProperty(k), values);
			}
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] inner = new byte[in.readInt()];
				in.readFully(inner);
				DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(inner));
				byte[] ucpidRequest = new byte[r.readInt()];
				r.readFully(ucpidRequest);
				byte[] ip = new byte[r.readUnsignedShort()];
				r.readFully(ip);
				String ca = new String(ip, StandardCharsets.US_ASCII) + ":" + r.readUnsignedShort();
				byte[] reply = cas.containsKey(ca) ? answer(ucpidRequest) : new byte[0];
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(reply.length);
				out.write(reply);
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) {
					System.err.println("MyDataDaemon: " + e);
				}
			}
		}
	}

	/** The person's values for one UCPIDRequest, as JSON. */
	byte[] answer(byte[] ucpidRequest) throws Exception {
		ASN1Sequence q = ASN1Sequence.getInstance(ucpidRequest);
		byte[] userCert = ASN1OctetString.getInstance(q.getObjectAt(8)).getOctets();
		String dn = new X509CertificateHolder(userCert).getSubject().toString();
		JSONObject o = new JSONObject();
		o.put("UCPIDVersion", ASN1Integer.getInstance(q.getObjectAt(0)).intValueExact());
		o.put("CpCode", ((ASN1String) q.getObjectAt(2)).getString());
		o.put("UCPIDNonce", new String(ASN1OctetString.getInstance(q.getObjectAt(3)).getOctets(), StandardCharsets.UTF_8));
		o.put("requestNumber", ((ASN1String) q.getObjectAt(4)).getString());
		o.put("certDn", dn);
		Map<String, String> person = persons.get(dn);
		if (person == null) {
			o.put("statusCode", 1);
			o.put("statusMsg", "FAIL");
			o.put("statusErrMsg", "no person for the certificate " + dn);
		} else {
			for (String k : new String[] { "Name", "RealName", "Ci", "Ci2", "di", "pBirthDate" }) {
				o.put(k, person.getOrDefault(k, ""));
			}
			for (String k : new String[] { "gender", "nationalInfo", "ciupdate" }) {
				o.put(k, Integer.parseInt(person.getOrDefault(k, "0")));
			}
			o.put("statusCode", 0);
			o.put("statusMsg", "OK");
		}
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: MyDataDaemon <port> <data.properties>");
			System.exit(2);
		}
		MyDataDaemon d = new MyDataDaemon(Integer.parseInt(args[0]));
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		d.load(p);
		System.out.println("MyData daemon stand-in on 127.0.0.1:" + d.port() + " (" + d.cas.size() + " CAs, "
				+ d.persons.size() + " persons)");
		d.run();
	}
}
