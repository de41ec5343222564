/*
 * Builds a throwaway RSA PKI in memory for tests: ca makes a self-signed CA, user issues
 * end-entity certificates under it, signedData wraps content in a CMS SignedData signed by one of
 * those credentials, and crl issues a signed revocation list from a CA. Each key pair is a fresh
 * RSA-2048 pair, and every signature goes through the shared SHA256withRSA signer helper. A Cred
 * carries a certificate together with its private key, so the result of one call can be passed as
 * the issuer or signer of the next. This means ca must run before user or crl, which take the CA's
 * subject, public key and private key from its Cred.
 */
package com.dalleria.ksbiz;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Test PKI made at run time with BouncyCastle: a CA, user certificates, CMS SignedData and CRLs.
 * Nothing here is stored; every test makes what it needs.
 */
public final class TestPki {

	/**
	 * Milliseconds in one day, 86,400,000. Because this is a long, a product such as 3650 * DAY
	 * (about 3.15e11) is computed in long and does not overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Pairs a certificate with the private key matching its public key; that key is what user,
	 * signedData and crl sign with when this Cred is passed as the issuer or signer.
	 */
	public static final class Cred {
		public final X509Certificate cert;
		public final PrivateKey key;

		/**
		 * Package-private, so code outside this package gets a Cred only from ca or user.
		 */
		Cred(X509Certificate cert, PrivateKey key) {
			this.cert = cert;
			this.key = key;
		}

		public byte[] der() {
			try {
				// The checked encoding exception is rethrown unchecked, so pem and signedData need
				// not declare it.
				return cert.getEncoded();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public String pem() {
			// The MIME encoder breaks the Base64 into 64-character lines joined by a bare LF and
			// adds no trailing newline, hence the explicit \n before the END line; a 1,200-byte
			// certificate gives 1,600 characters, which is 25 full lines.
			return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der())
					+ "\n-----END CERTIFICATE-----\n";
		}
	}

	private TestPki() {
	}

	/**
	 * Each call generates a new pair from the default provider, so no two credentials made here
	 * share a key.
	 */
	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static ContentSigner signer(PrivateKey key) throws Exception {
		// Every certificate, CRL and CMS signature here is made through this one builder, which
		// expects an RSA key such as rsa produces.
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	private static X509Certificate toCert(X509CertificateHolder h) throws Exception {
		// Turns the BouncyCastle holder into a standard java.security X509Certificate, so Cred
		// exposes only JDK types.
		return new JcaX509CertificateConverter().getCertificate(h);
	}

	/** Self-signed RSA-2048 CA. */
	public static Cred ca(String dn) throws Exception {
		KeyPair kp = rsa();
		// The same parsed name serves as both issuer and subject below, which is what makes the
		// certificate self-signed.
		X500Name name = new X500Name(dn);
		long now = System.currentTimeMillis();
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		// The serial is always 1, so two CAs from separate calls differ only by name and key.
		// Validity runs from one day ago to 3650 days ahead, so the certificate is already valid
		// when a test checks it immediately.
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - DAY),
				new Date(now + 3650 * DAY), name, SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		// Critical cA=true with no path-length limit.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		// Limited to the two uses this key serves here: signing user certificates and signing
		// CRLs.
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		// user and crl compute their authorityKeyIdentifier from the same public key with the same
		// utility, so the two identifiers match.
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(kp.getPublic()));
		return new Cred(toCert(b.build(signer(kp.getPrivate()))), kp.getPrivate());
	}

	/** RSA-2048 end-entity certificate signed by ca. */
	public static Cred user(Cred ca, String dn, BigInteger serial, String policyOid, String crlDpUrl, String ocspUrl)
			throws Exception {
		return user(ca, dn, serial, policyOid, crlDpUrl, ocspUrl, null);
	}

	/**
	 * As above; a vid (when not null) goes into the subjectAltName as KISA's identifyData carries it: otherName
	 * { 1.2.410.200004.10.1.1, [0] SEQUENCE { realName, SEQUENCE { SEQUENCE { SEQUENCE { sha256, OCTET STRING vid } } } } },
	 * so that it ends the extension, where KSBizX509Util.getVidMsg reads it.
	 */
	public static Cred user(Cred ca, String dn, BigInteger serial, String policyOid, String crlDpUrl, String ocspUrl,
			byte[] vid) throws Exception {
		// The subject gets its own fresh key; only the CA's private key signs.
		KeyPair kp = rsa();
		long now = System.currentTimeMillis();
		JcaX509ExtensionUtils u = new JcaX509ExtensionUtils();
		// The issuer is decoded from the CA certificate's encoded subject rather than reparsed
		// from a string, so it matches the CA's subject byte for byte. The serial is taken as
		// given and is not checked for uniqueness, and validity runs from a day ago to 365 days
		// ahead.
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded()),
				serial, new Date(now - DAY), new Date(now + 365 * DAY), new X500Name(dn),
				SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		b.addExtension(Extension.authorityKeyIdentifier, false,
				u.createAuthorityKeyIdentifier(ca.cert.getPublicKey()));
		b.addExtension(Extension.subjectKeyIdentifier, false, u.createSubjectKeyIdentifier(kp.getPublic()));
		// Critical, and allows only signing uses, matching how signedData uses this credential.
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// Always present with exactly one policy and no qualifiers; policyOid must be a dotted OID
		// string, or the identifier constructor throws.
		b.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policyOid))));
		if (crlDpUrl != null) {
			// One distribution point whose full name is the single URI, with no reasons or CRL
			// issuer.
			GeneralNames gn = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlDpUrl));
			b.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(gn), null, null) }));
		}
		if (ocspUrl != null) {
			// A single OCSP access description; no caIssuers entry is written.
			b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
					AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl))));
		}
		if (vid != null) {
			// Built inside out: a fixed UTF8String realName, then three nested SEQUENCEs wrapping
			// the sha256 AlgorithmIdentifier and the vid bytes. The vid is stored exactly as
			// passed; nothing here hashes it.
			DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String("홍길동"),
					new DERSequence(new DERSequence(new DERSequence(new ASN1Encodable[] {
							new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DEROctetString(vid) }))) });
			// The otherName value is the type OID followed by identifyData under an explicit [0]
			// tag; the SAN holds only this name and is marked non-critical.
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
					new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"),
							new DERTaggedObject(true, 0, identifyData) }))));
		}
		// Signed with the CA's key, while the returned Cred holds the subject's own private key.
		return new Cred(toCert(b.build(signer(ca.key))), kp.getPrivate());
	}

	/** DER CMS SignedData (ContentInfo), SHA-256 with RSA, the signer certificate and a signingTime attribute. */
	public static byte[] signedData(Cred signer, byte[] content, boolean encapsulate, Date signingTime) throws Exception {
		// With idn and random null, no unsigned attributes are written.
		return signedData(signer, content, encapsulate, signingTime, null, null);
	}

	/**
	 * As above, plus (when idn is not null) the yessign "new VID" unsigned attribute as KSBizPkcs7SignedData reads it:
	 * SEQUENCE { OID, SET { SEQUENCE { SEQUENCE { PrintableString idn, BIT STRING random } } } }.
	 */
	public static byte[] signedData(Cred signer, byte[] content, boolean encapsulate, Date signingTime, String idn,
			byte[] random) throws Exception {
		List<Attribute> signed = new ArrayList<>();
		// DefaultSignedAttributeTableGenerator keeps this signingTime rather than adding the
		// current time, and adds contentType and messageDigest itself. Time encodes years 1950 to
		// 2049 as UTCTime and others as GeneralizedTime.
		signed.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
		JcaSignerInfoGeneratorBuilder sb = new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build());
		sb.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(
				new AttributeTable(new DERSet(signed.toArray(new Attribute[0])))));
		if (idn != null) {
			// random becomes a BIT STRING with zero unused bits, paired with idn in two nested
			// SEQUENCEs.
			DERSequence vid = new DERSequence(new DERSequence(new ASN1Encodable[] {
					new DERPrintableString(idn), new DERBitString(random) }));
			// OID 1.2.410.200004.10.1.1.3 = KSBizOid.PolicyYessignNew_VidValue
			Attribute a = new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(vid));
			// Unsigned attributes lie outside the signature, so adding this one leaves the
			// signature value unchanged.
			sb.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(a)));
		}
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// The signer is identified by the issuer and serial of its certificate.
		g.addSignerInfoGenerator(sb.build(signer(signer.key), signer.cert));
		// Only the signer's own certificate is embedded, with no CA chain, so a verifier must
		// obtain the CA elsewhere.
		g.addCertificate(new X509CertificateHolder(signer.der()));
		// With encapsulate false the content is signed but left out (detached), and a verifier
		// must be given it separately; the output is the whole ContentInfo in DER.
		return g.generate(new CMSProcessableByteArray(content), encapsulate).toASN1Structure().getEncoded(ASN1Encoding.DER);
	}

	/** DER X.509 v2 CRL: thisUpdate now, nextUpdate in a day, the serials revoked for keyCompromise. */
	public static byte[] crl(Cred ca, BigInteger... revoked) throws Exception {
		return crl(ca, CRLReason.keyCompromise, revoked);
	}

	/** As above, revoked for the given reason; 0 (unspecified) writes no reasonCode extension. */
	public static byte[] crl(Cred ca, int reason, BigInteger... revoked) throws Exception {
		// One instant serves as thisUpdate and as the revocation date of every entry.
		Date now = new Date();
		// The issuer is decoded from the CA certificate's encoded subject, so it matches byte for
		// byte.
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(ca.cert.getSubjectX500Principal().getEncoded()), now);
		b.setNextUpdate(new Date(now.getTime() + DAY));
		// With no serials the CRL has no entries; a repeated serial is written once per
		// occurrence.
		for (BigInteger s : revoked) {
			b.addCRLEntry(s, now, reason);
		}
		// Derived from the same CA public key as the CA's subjectKeyIdentifier, so the two match.
		b.addExtension(Extension.authorityKeyIdentifier, false,
				new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.cert.getPublicKey()));
		// getEncoded returns the signed CRL in DER.
		return b.build(signer(ca.key)).getEncoded();
	}
}
