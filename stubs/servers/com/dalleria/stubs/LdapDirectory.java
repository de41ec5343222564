package com.dalleria.stubs;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;

/**
 * Stands in for the CAs' LDAP directory that the CRL checks download from (KSBizCRLVerifier, KSBizCRLVerifierConf,
 * kscvr's KSCRLVerifier; anonymous JNDI), built on UnboundID's in-memory server on 127.0.0.1. Each CA certificate it is
 * given becomes the entry named by its subject DN, holding cACertificate; each CRL is put on the entry of its issuer as
 * certificateRevocationList. Both values are stored under the ";binary" name, which KSBiz asks for first, and under the
 * plain name, which kscvr asks for. The callers look the CA certificate up under the user certificate's issuer DN and
 * the CRL under the DN in the user certificate's CRL distribution point, e.g.
 * ldap://127.0.0.1:port/cn=TestCA,o=Dalleria,c=KR?certificateRevocationList;binary (the issuing CA's own entry).
 *
 * Start: java com.dalleria.stubs.LdapDirectory port file.der...   (each file a DER certificate or CRL)
 */
public class LdapDirectory implements Closeable {

	private final InMemoryDirectoryServer server;

	public LdapDirectory(int port, List<byte[]> certsAndCrls) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Map<DN, Entry> entries = new LinkedHashMap<>();
		for (byte[] der : certsAndCrls) {
			String dn;
			String attr;
			try {
				dn = ((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der))).getSubjectX500Principal().getName();
				attr = "cACertificate";
			} catch (Exception notACert) {
				dn = ((X509CRL) cf.generateCRL(new ByteArrayInputStream(der))).getIssuerX500Principal().getName();
				attr = "certificateRevocationList";
			}
			Entry e = entries.computeIfAbsent(new DN(dn), d -> new Entry(d));
			e.addAttribute(attr + ";binary", der);
			e.addAttribute(attr, der);
		}
		// every entry needs its parents; the top ones are the base DNs
		Set<DN> all = new LinkedHashSet<>();
		Set<DN> bases = new LinkedHashSet<>();
		for (DN d : entries.keySet()) {
			for (DN p = d; p != null && !p.isNullDN(); p = p.getParent()) {
				all.add(p);
				if (p.getParent() == null || p.getParent().isNullDN()) {
					bases.add(p);
				}
			}
		}
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(bases.toArray(new DN[0]));
		cfg.setSchema(null);
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		server = new InMemoryDirectoryServer(cfg);
		List<DN> order = new ArrayList<>(all);
		order.sort((a, b) -> a.getRDNs().length - b.getRDNs().length);
		for (DN d : order) {
			Entry e = entries.getOrDefault(d, new Entry(d));
			e.addAttribute("objectClass", "top");
			server.add(e);
		}
		server.startListening();
	}

	public int port() {
		return server.getListenPort();
	}

	@Override
	public void close() {
		server.shutDown(true);
	}

	public static void main(String[] args) throws Exception {
		List<byte[]> files = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			files.add(Files.readAllBytes(Paths.get(args[i])));
		}
		LdapDirectory d = new LdapDirectory(Integer.parseInt(args[0]), files);
		System.out.println("LDAP directory on ldap://127.0.0.1:" + d.port() + "/");
	}
}
