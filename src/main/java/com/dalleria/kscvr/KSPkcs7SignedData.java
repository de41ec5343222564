/*
 * Builds and parses a PKCS #7 SignedData structure with a single signer whose RSA signature is
 * computed directly over the content. Encoding assembles the version, digest algorithms, content
 * info, an optional certificate controlled by certFlag, and one signer info. Decoding walks the
 * structure from offset 0 and stores the content, the optional certificate and CRL, and the first
 * signer's fields for the getters. getRealSignedContent picks the bytes the signature must be
 * checked against.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;

public class KSPkcs7SignedData extends KSPkcs7 {
	private byte[] contentType;
	/**
	 * A nonzero value embeds the signer certificate as a context-specific [0] element; AddCert,
	 * OmitCert and setCertFlag change it before encode.
	 */
	private int certFlag;

	private byte[] signerCert = null;
	/**
	 * Stays -1 until decode reads a signer info.
	 */
	private int versionOfSignerInfo = -1;
	private byte[] digestAlgorithm = null;
	private byte[] authenticatedAttributes = null;
	private byte[] digestEncryptionAlgorithm = null;
	private byte[] encryptedDigest = null;
	private byte[] crl = null;

	public KSPkcs7SignedData() {
		contentType = KSBizOid.pkcs7Data;
		certFlag = 1;
	}

	public byte[] encode(byte[] content, byte[] cert, byte[] key, byte[] contentType) throws KSException {
		// The given content type is kept in the field, so later encode calls use it too.
		this.contentType = contentType;
		return encode(content, cert, key);
	}

	public byte[] encode(byte[] content, byte[] cert, byte[] randomPrivateKey) throws KSException {
		byte[] phex = null;
		int phexlen = 0;
		byte[] version = eVersion(1);
		// The digest algorithm is chosen from the certificate, and eSignerInfo derives it the same
		// way, so both places agree.
		byte[] digAlgoIdent = eDigestAlgorithmIdentifiers(getDigestAlgorithm(cert));
		byte[] conInfo = eContentInfo(content, this.contentType);
		if (certFlag != 0) {
			phex = KSDer.CONTEXTSPECIFIC(cert, (byte) 0);
			phexlen = phex.length;
		}
		byte[] signerInfoSET = eSignerInfos(content, cert, randomPrivateKey);

		// phexlen stays 0 when the certificate is omitted, which shrinks the buffer and skips the
		// copy below.
		byte[] result = new byte[version.length + digAlgoIdent.length + conInfo.length + phexlen + signerInfoSET.length];
		int pos = 0;

		System.arraycopy(version, 0, result, pos, version.length);
		pos += version.length;
		System.arraycopy(digAlgoIdent, 0, result, pos, digAlgoIdent.length);
		pos += digAlgoIdent.length;
		System.arraycopy(conInfo, 0, result, pos, conInfo.length);
		pos += conInfo.length;
		if (phexlen != 0) {
			System.arraycopy(phex, 0, result, pos, phex.length);
			pos += phexlen;
		}
		System.arraycopy(signerInfoSET, 0, result, pos, signerInfoSET.length);
		return KSDer.SEQUENCE(result);
	}

	public byte[] eSignerInfos(byte[] content, byte[] cert, byte[] privatekey) throws KSException {
		return KSDer.SET(eSignerInfo(content, cert, privatekey));
	}

	public byte[] eSignerInfo(byte[] content, byte[] cert, byte[] privatekey) throws KSException {
		byte[] version = eVersion(1);
		byte[] issAndSerNum = eIssuerAndSerialNumber(cert);
		byte[] digAlgoIden = getDigestAlgorithm(cert);
		byte[] rsaencrypt = KSBizOid.RSAEncryption;
		// No authenticated attributes are written. The signature covers the content itself, with
		// the hash selected by the index that getDigestAlgorithmInt maps from the algorithm
		// identifier.
		byte[] encryptDigi = eEncryptedDigest(content, privatekey, getDigestAlgorithmInt(digAlgoIden));

		byte[] result =
			new byte[version.length + issAndSerNum.length + digAlgoIden.length + rsaencrypt.length
				+ encryptDigi.length];
		int pos = 0;

		System.arraycopy(version, 0, result, pos, version.length);
		pos += version.length;
		System.arraycopy(issAndSerNum, 0, result, pos, issAndSerNum.length);
		pos += issAndSerNum.length;
		System.arraycopy(digAlgoIden, 0, result, pos, digAlgoIden.length);
		pos += digAlgoIden.length;
		System.arraycopy(rsaencrypt, 0, result, pos, rsaencrypt.length);
		pos += rsaencrypt.length;
		System.arraycopy(encryptDigi, 0, result, pos, encryptDigi.length);

		return KSDer.SEQUENCE(result);
	}

	public byte[] eEncryptedDigest(byte[] content, byte[] privatekey, int hashindex) throws KSException {
		KSPkcs1PrivateKey privatekey_ = new KSPkcs1PrivateKey(privatekey);
		KSPkcs1 p1 = new KSPkcs1(hashindex);
		byte[] encryptDigi = p1.RsassaPkcs1V15Sign(privatekey_, content);
		encryptDigi = KSDer.OCTETSTRING(encryptDigi);
		return encryptDigi;
	}

	public int decode(byte[] mysigned) throws KSException {
		int index = 0;
		index += dSEQ(mysigned, index);
		index += dINT(mysigned, index);
		KSDerType ctxt = KSDer.dSET(mysigned, index);
		// The digest-algorithm SET is skipped whole (header plus body), since the signer info
		// carries its own copy.
		index += ctxt.ret + ctxt.len;
		index += dContentInfo(mysigned, index);
		// Optional fields are detected by their first tag byte, 0xa0 for the certificate and 0xa1
		// for the CRL, and each is stored without its header.
		if (mysigned[index] == (byte) 0xa0) {
			ctxt = KSDer.dCONTEXTSPECIFIC(mysigned, index);
			index += ctxt.ret;
			signerCert = new byte[ctxt.len];
			System.arraycopy(mysigned, index, signerCert, 0, signerCert.length);
			index += signerCert.length;
		}
		if (mysigned[index] == (byte) 0xa1) {
			ctxt = KSDer.dCONTEXTSPECIFIC(mysigned, index);
			index += ctxt.ret;
			crl = new byte[ctxt.len];
			System.arraycopy(mysigned, index, crl, 0, crl.length);
			index += crl.length;
		}
		index += dSignerInfos(mysigned, index);
		// Returns the total number of bytes consumed from offset 0.
		return index;
	}

	public int dContentInfo(byte[] data, int pos) throws KSException {
		int index = pos;
		// dContentType only peeks at the OID without advancing index, and any content type other
		// than data or enveloped data throws here.
		int type = dContentType(data, index);
		index += dSEQ(data, index);
		index += dOBJ(data, index);
		index += dCON(data, index);
		// For data, the OCTET STRING body becomes content. For enveloped data, the inner sequence
		// is skipped and content keeps its previous value.
		if (type == 1) {
			KSDerType constx = KSDer.dOCTETSTRING(data, index);
			content = constx.dest;
			index += constx.ret;
		} else {
			KSDerType clear = KSDer.dSEQUENCE(data, index);
			byte[] dump = new byte[clear.ret + clear.len];
			System.arraycopy(data, index, dump, 0, dump.length);
			index += dump.length;
		}
		return index - pos;
	}

	public int dContentType(byte[] data, int pos) throws KSException {
		int ret = pos;

		ret += KSDer.dSEQUENCE(data, ret).ret;
		if (KSDer.byteCompare(data, ret, KSBizOid.pkcs7Data, 0, KSBizOid.pkcs7Data.length) == 0) {
			return 1;
		} else if (KSDer
			.byteCompare(data, ret, KSBizOid.pkcs7EnvelopedData, 0, KSBizOid.pkcs7EnvelopedData.length) == 0) {
			return 3;
		} else {
			throw new KSException("not supported contentType");
		}
	}

	public int dSignerInfos(byte[] data, int pos) throws KSException {
		int index = pos;
		// Only the first signer info in the SET is read.
		index += dSET(data, index);
		index += dSEQ(data, index);
		KSDerType der = KSDer.dINTEGER(data, index);
		versionOfSignerInfo = der.num;
		index += der.ret;
		index += dIssuerAndSerialNumber(data, index);
		der = KSDer.dSEQUENCE(data, index);
		// Algorithm identifiers are kept with their DER header, ret + len bytes in all.
		digestAlgorithm = new byte[der.ret + der.len];
		System.arraycopy(data, index, digestAlgorithm, 0, digestAlgorithm.length);
		index += digestAlgorithm.length;
		if (data[index] == (byte) 0xa0) {
			der = KSDer.dCONTEXTSPECIFIC(data, index);
			authenticatedAttributes = new byte[der.ret + der.len];
			System.arraycopy(data, index, authenticatedAttributes, 0, authenticatedAttributes.length);
			index += authenticatedAttributes.length;
			// The stored attributes keep their length, but their [0] tag becomes the SET tag 0x31,
			// which is the form that is hashed when a signer includes authenticated attributes.
			authenticatedAttributes[0] = 0x31;
		}
		der = KSDer.dSEQUENCE(data, index);
		digestEncryptionAlgorithm = new byte[der.ret + der.len];
		System.arraycopy(data, index, digestEncryptionAlgorithm, 0, digestEncryptionAlgorithm.length);
		index += digestEncryptionAlgorithm.length;
		der = KSDer.dOCTETSTRING(data, index);
		encryptedDigest = der.dest;
		index += der.ret;
		return index - pos;
	}

	public void AddCert() {
		certFlag = 1;
	}

	public void OmitCert() {
		certFlag = 0;
	}

	/**
	 * When authenticated attributes were present, the signature is checked over them; otherwise it
	 * is checked over the content itself.
	 */
	public byte[] getRealSignedContent() {
		if (authenticatedAttributes != null) {
			return authenticatedAttributes;
		} else {
			return content;
		}
	}

	public void setContentType(byte[] contentType) {
		this.contentType = contentType;
	}

	public void setCertFlag(int flag) {
		this.certFlag = flag;
	}

	public byte[] getSignedContent() {
		return content;
	}

	public byte[] getSignerCert() {
		return signerCert;
	}

	public int getVersionOfSignerInfo() {
		return versionOfSignerInfo;
	}

	public byte[] getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public byte[] getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public byte[] getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}

}
