/*
 * Stand-in for libKSB_v2_jni, the maker's native library behind
 * com.dalleria.ksbiz.KSBiz_v2_Native. Envelope, encryption, signing and
 * compression do no cryptography: bytes pass through unchanged (buffer to
 * buffer, file to file). Verdicts and standard values are computed: the verify
 * functions check the CMS or PKCS#1 signature, the identity (VID) functions
 * apply KISA's rule and digest is SHA-256, the cryptography handed to the JDK's
 * java.security through JNI. The settings come from a
 * key=value file named by the environment variable KSBIZ_CONF (sample:
 * stubs/native/ksbiz.conf). The licence is never checked here:
 * getLicensecheck() always returns -1, so KSBiz_v2.libInit() runs the Java check.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libKSB_v2_jni.so ksb_v2_jni.c
 *
 * Parameter names below follow the roles the Java callers give the arguments
 * (KSBiz_v2, NXBizUrlHandler, ksbiz.crypto), not the names declared in
 * KSBiz_v2_Native.java: Java passes the context or the output first, then the
 * input and its length; file functions take the OUTPUT path first.
 * Every output is bounded by the length of the Java array it goes into.
 *
 * Return values: a byte count or setting value (>= 0), or one of these errors.
 */
#include <jni.h>
#include <ctype.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define E_NOCONF   -9001 /* KSBIZ_CONF not set or the file cannot be read */
#define E_NOKEY    -9002 /* setting absent or empty */
#define E_ARG      -9003 /* null, empty or out-of-range argument */
#define E_SPACE    -9004 /* the Java output array is too small */
#define E_READ     -9005 /* cannot read a file */
#define E_WRITE    -9006 /* cannot write a file */
#define E_DER      -9007 /* not a CMS SignedData / certificate this walker understands */
#define E_NOTFOUND -9008 /* the requested item is not in the data */
#define E_RANDOM   -9009 /* /dev/urandom unreadable */
#define E_VALUE    -9010 /* a numeric setting is not a number */
#define E_CHANNEL  -9011 /* no key-exchange channel in the context (none made, or reset) */
#define E_SIG      -9012 /* the signature does not verify (or its signer certificate is missing) */
#define E_VID      -9013 /* the identity (VID) does not match */
#define E_SID      -114  /* NX: SID differs from the one nxSid() issued (NXBizUrlHandler) */

#define LINE 4096

/* JNI entry points receive arguments (env, class, keys, passwords...) that a
   pass-through ignores. */
#pragma GCC diagnostic ignored "-Wunused-parameter"

/* ---------------------------------------------------------------- settings */

static char *trim(char *s)
{
	char *e;

	while (isspace((unsigned char)*s))
		s++;
	e = s + strlen(s);
	while (e > s && isspace((unsigned char)e[-1]))
		*--e = '\0';
	return s;
}

/* Copies the value of key into val (NUL-terminated); returns its length. */
static int conf_get(const char *key, char *val, int cap)
{
	const char *path = getenv("KSBIZ_CONF");
	char line[LINE], *k, *v, *eq;
	int n, ret = E_NOKEY;
	FILE *f;

	if (path == NULL || (f = fopen(path, "r")) == NULL)
		return E_NOCONF;
	while (fgets(line, sizeof line, f) != NULL) {
		k = trim(line);
		if (*k == '#' || (eq = strchr(k, '=')) == NULL)
			continue;
		*eq = '\0';
		if (strcmp(trim(k), key) != 0)
			continue;
		v = trim(eq + 1);
		n = (int)strlen(v);
		if (n > 0 && n < cap) {
			memcpy(val, v, n + 1);
			ret = n;
		} else if (n > 0) {
			ret = E_SPACE;
		}
		break;
	}
	fclose(f);
	return ret;
}

static int conf_int(const char *key)
{
	char v[64], *end;
	long x;
	int n = conf_get(key, v, sizeof v);

	if (n < 0)
		return n;
	x = strtol(v, &end, 10);
	return (*end != '\0' || x < INT_MIN || x > INT_MAX) ? E_VALUE : (int)x;
}

/* ----------------------------------------------------- Java arrays, files */

/* Copies the first n bytes of a Java byte[] (all of it when n < 0) into
   malloc'd memory with a NUL after them. NULL when the array is null, empty
   or shorter than n. */
static unsigned char *take(JNIEnv *env, jbyteArray a, jint n, int *len)
{
	unsigned char *p;
	jsize al;

	if (a == NULL)
		return NULL;
	al = (*env)->GetArrayLength(env, a);
	if (n < 0)
		n = al;
	if (n == 0 || n > al || (p = malloc((size_t)n + 1)) == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)p);
	p[n] = '\0';
	if (len != NULL)
		*len = n;
	return p;
}

/* Writes n bytes at the start of a Java byte[]; returns n. */
static jint give(JNIEnv *env, jbyteArray out, const void *p, int n)
{
	if (out == NULL)
		return E_ARG;
	if (n > (*env)->GetArrayLength(env, out))
		return E_SPACE;
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)p);
	return n;
}

/* The stand-in for every buffer encrypt/decrypt/envelope: out = in. */
static jint pass(JNIEnv *env, jbyteArray out, jbyteArray in, jint n)
{
	unsigned char *p;
	int len;
	jint ret;

	if ((p = take(env, in, n, &len)) == NULL)
		return E_ARG;
	ret = give(env, out, p, len);
	free(p);
	return ret;
}

/* Reads a whole file into malloc'd memory with a NUL after it; returns its size. */
static int read_file(const char *path, unsigned char **data)
{
	FILE *f = fopen(path, "rb");
	unsigned char *p = NULL;
	long n = -1;

	if (f == NULL)
		return E_READ;
	if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && n < INT_MAX
	    && fseek(f, 0, SEEK_SET) == 0 && (p = malloc((size_t)n + 1)) != NULL
	    && fread(p, 1, (size_t)n, f) == (size_t)n) {
		fclose(f);
		p[n] = '\0';
		*data = p;
		return (int)n;
	}
	free(p);
	fclose(f);
	return E_READ;
}

/* The stand-in for every file encrypt/decrypt/sign/compress: out = in.
   The input is read whole first, so out may name the same file. */
static int copy_file(const char *out, const char *in)
{
	unsigned char *p;
	int n, ok;
	FILE *f;

	if (out == NULL || in == NULL || *out == '\0' || *in == '\0')
		return E_ARG;
	if ((n = read_file(in, &p)) < 0)
		return n;
	ok = (f = fopen(out, "wb")) != NULL && fwrite(p, 1, (size_t)n, f) == (size_t)n;
	ok = (f == NULL || fclose(f) == 0) && ok;
	free(p);
	return ok ? 0 : E_WRITE;
}

/* File copy with both paths as Java Strings; 0 on success. */
static jint copy_jstr(JNIEnv *env, jstring out, jstring in)
{
	const char *o, *i;
	jint ret;

	if (out == NULL || in == NULL)
		return E_ARG;
	o = (*env)->GetStringUTFChars(env, out, NULL);
	i = (*env)->GetStringUTFChars(env, in, NULL);
	ret = copy_file(o, i);
	(*env)->ReleaseStringUTFChars(env, out, o);
	(*env)->ReleaseStringUTFChars(env, in, i);
	return ret;
}

/* File copy with both paths as byte[] (the *_Hangul variants: the bytes are
   used as the file name unchanged, in whatever charset Java encoded them). */
static jint copy_jbytes(JNIEnv *env, jbyteArray out, jint outLen, jbyteArray in, jint inLen)
{
	char *o = (char *)take(env, out, outLen, NULL);
	char *i = (char *)take(env, in, inLen, NULL);
	jint ret = copy_file(o, i);

	free(o);
	free(i);
	return ret;
}

/* Base64 body up to '=' or the next '-' ("-----END"); other characters are
   skipped. Decoding in place is safe: the output never overtakes the input. */
static int b64_decode(const char *s, unsigned char *out)
{
	static const char abc[] =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	const char *c;
	unsigned acc = 0;
	int bits = 0, n = 0;

	for (; *s != '\0' && *s != '=' && *s != '-'; s++) {
		if ((c = strchr(abc, *s)) == NULL)
			continue;
		acc = (acc << 6 | (unsigned)(c - abc)) & 0xffffff;
		if ((bits += 6) >= 8) {
			bits -= 8;
			out[n++] = (unsigned char)(acc >> bits);
		}
	}
	return n;
}

/* Fills a Java array from a setting. */
static jint conf_bytes(JNIEnv *env, jbyteArray out, const char *key)
{
	char v[LINE];
	int n = conf_get(key, v, sizeof v);

	return n < 0 ? n : give(env, out, v, n);
}

/* Fills a Java array with the content of the file a setting names; with der
   set, a PEM file gives the DER it holds (a DER file is returned as it is). */
static jint conf_file(JNIEnv *env, jbyteArray out, const char *key, int der)
{
	char path[LINE], *b;
	unsigned char *p;
	int n = conf_get(key, path, sizeof path);
	jint ret;

	if (n < 0 || (n = read_file(path, &p)) < 0)
		return n;
	if (der && (b = strstr((char *)p, "-----BEGIN")) != NULL)
		n = (b = strchr(b, '\n')) != NULL ? b64_decode(b, p) : 0;
	ret = n > 0 || !der ? give(env, out, p, n) : E_DER;
	free(p);
	return ret;
}

static jstring conf_string(JNIEnv *env, const char *key)
{
	char v[LINE];

	return (*env)->NewStringUTF(env, conf_get(key, v, sizeof v) > 0 ? v : "");
}

/* n random bytes from /dev/urandom, made letters and digits when text is set. */
static int random_fill(unsigned char *p, int n, int text)
{
	static const char abc[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	FILE *f = fopen("/dev/urandom", "rb");
	int i, ok = f != NULL && fread(p, 1, (size_t)n, f) == (size_t)n;

	if (f != NULL)
		fclose(f);
	for (i = 0; ok && text && i < n; i++)
		p[i] = (unsigned char)abc[p[i] % 62];
	return ok ? n : E_RANDOM;
}

/* Writes n (at most 32) random bytes, or letters and digits, to a Java array. */
static jint random_out(JNIEnv *env, jbyteArray out, int n, int text)
{
	unsigned char p[32];

	return random_fill(p, n, text) < 0 ? E_RANDOM : give(env, out, p, n);
}

/* ------------------------------------------------------------ DER reading */

/* Reads the TLV at *p (at most *len bytes), points val at its content and
   moves *p past it. Definite lengths up to 16 MB; 0 on success. */
static int next(const unsigned char **p, int *len, int *tag, const unsigned char **val, int *vlen)
{
	const unsigned char *s = *p;
	int i, nl, hdr, l;

	if (*len < 2 || (s[0] & 0x1f) == 0x1f)
		return -1;
	if (s[1] < 0x80) {
		l = s[1];
		hdr = 2;
	} else {
		nl = s[1] & 0x7f;
		if (nl == 0 || nl > 3 || *len < 2 + nl)
			return -1;
		for (l = 0, i = 0; i < nl; i++)
			l = l << 8 | s[2 + i];
		hdr = 2 + nl;
	}
	if (l > *len - hdr)
		return -1;
	*tag = s[0];
	*val = s + hdr;
	*vlen = l;
	*p = s + hdr + l;
	*len -= hdr + l;
	return 0;
}

/* next() for a TLV that must have the tag want. */
static int expect(const unsigned char **p, int *len, int want, const unsigned char **val, int *vlen)
{
	int tag;

	return next(p, len, &tag, val, vlen) != 0 || tag != want ? -1 : 0;
}

/* First TLV with the given tag, searching constructed values depth first. */
static int find_tag(const unsigned char *p, int len, int want, const unsigned char **v, int *vl)
{
	const unsigned char *x;
	int tag, xl;

	while (len > 0) {
		if (next(&p, &len, &tag, &x, &xl) != 0)
			return -1;
		if (tag == want) {
			*v = x;
			*vl = xl;
			return 0;
		}
		if ((tag & 0x20) && find_tag(x, xl, want, v, vl) == 0)
			return 0;
	}
	return -1;
}

struct cms {
	const unsigned char *content;   /* encapsulated content, NULL if detached */
	const unsigned char *cert;      /* first certificate (whole TLV), NULL if none */
	const unsigned char *certs;     /* content of [0] certificates, NULL if none */
	const unsigned char *signer;    /* content of the first SignerInfo, NULL if none */
	int content_len, cert_len, certs_len, signer_len;
};

static const unsigned char OID_SIGNED_DATA[] = { 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x07, 0x02 };
static const unsigned char OID_MESSAGE_DIGEST[] = { 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x09, 0x04 };

/* ContentInfo { signedData, [0] SignedData { version, digestAlgorithms,
   encapContentInfo { type, [0] { OCTET STRING } }, [0] certificates,
   [1] crls, signerInfos } } */
static int cms_parse(const unsigned char *p, int len, struct cms *c)
{
	const unsigned char *sd, *v, *e, *t;
	int sdl, vl, el, tl, tag;

	memset(c, 0, sizeof *c);
	if (expect(&p, &len, 0x30, &v, &vl) != 0)
		return E_DER;
	if (vl > 0 && v[0] == 0x02) {   /* a bare SignedData, as verify_smartBank's caller reads it */
		sd = v;
		sdl = vl;
	} else if (expect(&v, &vl, 0x06, &t, &tl) != 0
	    || tl != sizeof OID_SIGNED_DATA || memcmp(t, OID_SIGNED_DATA, tl) != 0
	    || expect(&v, &vl, 0xa0, &t, &tl) != 0 || expect(&t, &tl, 0x30, &sd, &sdl) != 0)
		return E_DER;
	if (expect(&sd, &sdl, 0x02, &v, &vl) != 0 || expect(&sd, &sdl, 0x31, &v, &vl) != 0
	    || expect(&sd, &sdl, 0x30, &e, &el) != 0 || expect(&e, &el, 0x06, &v, &vl) != 0)
		return E_DER;
	if (el > 0) {                   /* [0] eContent: an OCTET STRING's value, else the whole TLV */
		if (expect(&e, &el, 0xa0, &c->content, &c->content_len) != 0)
			return E_DER;
		v = c->content;
		vl = c->content_len;
		if (vl > 0 && v[0] == 0x04 && next(&v, &vl, &tag, &c->content, &c->content_len) != 0)
			return E_DER;
	}
	if (sdl > 0 && sd[0] == 0xa0) { /* certificates: keep the first */
		if (expect(&sd, &sdl, 0xa0, &v, &vl) != 0)
			return E_DER;
		c->certs = c->cert = v;
		c->certs_len = vl;
		if (next(&v, &vl, &tag, &t, &tl) != 0)
			return E_DER;
		c->cert_len = (int)(v - c->cert);
	}
	if (sdl > 0 && sd[0] == 0xa1 && next(&sd, &sdl, &tag, &v, &vl) != 0)   /* crls */
		return E_DER;
	if (expect(&sd, &sdl, 0x31, &v, &vl) != 0)                           /* signerInfos */
		return E_DER;
	if (vl > 0 && next(&v, &vl, &tag, &c->signer, &c->signer_len) != 0)
		return E_DER;
	return 0;
}

/* Parses a CMS SignedData held in a Java byte[]; the caller frees *buf. */
static int cms_take(JNIEnv *env, jbyteArray in, jint n, unsigned char **buf, struct cms *c)
{
	int len, ret;

	if ((*buf = take(env, in, n, &len)) == NULL)
		return E_ARG;
	if ((ret = cms_parse(*buf, len, c)) != 0) {
		free(*buf);
		*buf = NULL;
	}
	return ret;
}

/* The first SignerInfo's signed (tag 0xa0) or unsigned (0xa1) attributes. */
static int signer_attrs(const struct cms *c, int want, const unsigned char **v, int *vl)
{
	const unsigned char *p = c->signer;
	int len = c->signer_len, tag;

	while (p != NULL && len > 0) {
		if (next(&p, &len, &tag, v, vl) != 0)
			return -1;
		if (tag == want)
			return 0;
	}
	return -1;
}

/* Content of the first value of the attribute with this OID. */
static int attr_value(const unsigned char *p, int len, const unsigned char *oid, int oidlen,
		      const unsigned char **v, int *vl)
{
	const unsigned char *a, *o, *s;
	int tag, al, ol, sl;

	while (len > 0) {
		if (next(&p, &len, &tag, &a, &al) != 0 || next(&a, &al, &tag, &o, &ol) != 0)
			return -1;
		if (ol == oidlen && memcmp(o, oid, ol) == 0)
			return (next(&a, &al, &tag, &s, &sl) != 0 || tag != 0x31) ? -1 : next(&s, &sl, &tag, v, vl);
	}
	return -1;
}

/* Serial number, issuer and subject (contents) of a certificate. */
static int cert_fields(const unsigned char *p, int len, const unsigned char *f[3], int fl[3])
{
	const unsigned char *tbs, *v;
	int tl, vl, tag;

	if (expect(&p, &len, 0x30, &v, &vl) != 0 || expect(&v, &vl, 0x30, &tbs, &tl) != 0
	    || (tl > 0 && tbs[0] == 0xa0 && next(&tbs, &tl, &tag, &v, &vl) != 0)      /* version */
	    || expect(&tbs, &tl, 0x02, &f[0], &fl[0]) != 0 || next(&tbs, &tl, &tag, &v, &vl) != 0
	    || expect(&tbs, &tl, 0x30, &f[1], &fl[1]) != 0 || next(&tbs, &tl, &tag, &v, &vl) != 0
	    || expect(&tbs, &tl, 0x30, &f[2], &fl[2]) != 0)
		return E_DER;
	return 0;
}

/* Value of the first attribute 2.5.4.<type> (CN 3, C 6, L 7, ST 8, O 10, OU 11) of a Name. */
static int name_value(const unsigned char *p, int len, int type, const unsigned char **v, int *vl)
{
	const unsigned char *rdn, *ava, *oid;
	int tag, rl, al, ol;

	while (len > 0) {
		if (next(&p, &len, &tag, &rdn, &rl) != 0)
			return -1;
		while (rl > 0) {
			if (next(&rdn, &rl, &tag, &ava, &al) != 0 || next(&ava, &al, &tag, &oid, &ol) != 0
			    || next(&ava, &al, &tag, v, vl) != 0)
				return -1;
			if (ol == 3 && oid[0] == 0x55 && oid[1] == 0x04 && oid[2] == type)
				return 0;
		}
	}
	return -1;
}

/* A Name as text the way KSBiz prints it: "cn=..,ou=..,o=..,c=KR" (last RDN first). */
static int name_text(const unsigned char *p, int len, char *out, int cap)
{
	static const char *label[12] = { 0, 0, 0, "cn", 0, 0, "c", "l", "st", 0, "o", "ou" };
	const unsigned char *rdn[32], *r, *ava, *oid, *v;
	int rlen[32], n = 0, i, tag, rl, al, ol, vl, pos = 0;

	for (; len > 0 && n < 32; n++)
		if (next(&p, &len, &tag, &rdn[n], &rlen[n]) != 0)
			return E_DER;
	for (i = n - 1; i >= 0; i--) {
		for (r = rdn[i], rl = rlen[i]; rl > 0;) {
			if (next(&r, &rl, &tag, &ava, &al) != 0 || next(&ava, &al, &tag, &oid, &ol) != 0
			    || next(&ava, &al, &tag, &v, &vl) != 0)
				return E_DER;
			if (ol != 3 || oid[0] != 0x55 || oid[1] != 0x04 || oid[2] > 11 || label[oid[2]] == NULL)
				continue;
			if (pos + (int)strlen(label[oid[2]]) + vl + 2 > cap)
				return E_SPACE;
			pos += sprintf(out + pos, "%s%s=", pos > 0 ? "," : "", label[oid[2]]);
			memcpy(out + pos, v, vl);
			pos += vl;
		}
	}
	return pos;
}

/* ------------------------------------------------------------ DER writing */

struct der {
	unsigned char *p;
	int cap, len;   /* len < 0 once something did not fit */
};

/* Appends a TLV; v may point into d->p (used to wrap what is there). */
static void der_add(struct der *d, int tag, const void *v, int n)
{
	unsigned char h[5];
	int hl = 0;

	if (d->len < 0)
		return;
	h[hl++] = (unsigned char)tag;
	if (n >= 0x80)
		h[hl++] = n >= 0x10000 ? 0x83 : n >= 0x100 ? 0x82 : 0x81;
	if (n >= 0x10000)
		h[hl++] = (unsigned char)(n >> 16);
	if (n >= 0x100)
		h[hl++] = (unsigned char)(n >> 8);
	h[hl++] = (unsigned char)n;
	if (n > 0xffffff || n > d->cap - d->len - hl) {
		d->len = -1;
		return;
	}
	memmove(d->p + d->len + hl, v, (size_t)n);
	memcpy(d->p + d->len, h, (size_t)hl);
	d->len += hl + n;
}

static void der_int(struct der *d, int x)
{
	unsigned char b[4];
	int i = 0;

	b[0] = (unsigned char)(x >> 24);
	b[1] = (unsigned char)(x >> 16);
	b[2] = (unsigned char)(x >> 8);
	b[3] = (unsigned char)x;

	while (i < 3 && ((b[i] == 0 && !(b[i + 1] & 0x80)) || (b[i] == 0xff && (b[i + 1] & 0x80))))
		i++;
	der_add(d, 0x02, b + i, 4 - i);
}

/* Starts a DER output as large as the Java array it will go to. */
static int der_open(JNIEnv *env, jbyteArray out, struct der *d)
{
	d->len = 0;
	d->cap = out == NULL ? 0 : (*env)->GetArrayLength(env, out);
	return out == NULL || (d->p = malloc((size_t)d->cap + 1)) == NULL ? E_ARG : 0;
}

/* Writes the DER output to the Java array and frees it. */
static jint der_close(JNIEnv *env, jbyteArray out, struct der *d)
{
	jint ret = d->len < 0 ? E_SPACE : give(env, out, d->p, d->len);

	free(d->p);
	return ret;
}

/* Wraps everything written so far in one TLV (e.g. a SEQUENCE). */
static void der_wrap(struct der *d, int tag)
{
	int n = d->len;

	if (n < 0)
		return;
	d->len = 0;
	der_add(d, tag, d->p, n);
}

/* ----------------------------------------------------------------- JSON */

/* Start of the value of "key" in JSON text (a key right after '{' or ','), or NULL. */
static const char *json_value(const char *js, int len, const char *key)
{
	int kl = (int)strlen(key), i, j;

	for (i = 0; i + kl + 2 <= len; i++) {
		if (js[i] != '"' || strncmp(js + i + 1, key, kl) != 0 || js[i + kl + 1] != '"')
			continue;
		for (j = i - 1; j >= 0 && isspace((unsigned char)js[j]); j--)
			;
		if (j < 0 || (js[j] != '{' && js[j] != ','))
			continue;
		for (j = i + kl + 2; j < len && isspace((unsigned char)js[j]); j++)
			;
		if (j >= len || js[j] != ':')
			continue;
		for (j++; j < len && isspace((unsigned char)js[j]); j++)
			;
		return j < len ? js + j : NULL;
	}
	return NULL;
}

/* Decodes the JSON string at s (opening quote) to UTF-16; returns its length or -1. */
static int json_string(const char *s, const char *end, jchar *out)
{
	unsigned c;
	int n = 0, extra;

	for (s++; s < end && *s != '"';) {
		c = (unsigned char)*s++;
		if (c == '\\' && s < end) {
			switch (c = (unsigned char)*s++) {
			case 'b': c = '\b'; break;
			case 'f': c = '\f'; break;
			case 'n': c = '\n'; break;
			case 'r': c = '\r'; break;
			case 't': c = '\t'; break;
			case 'u':
				if (end - s < 4 || sscanf(s, "%4x", &c) != 1)
					return -1;
				s += 4;
				break;
			}
		} else if (c >= 0x80) {                 /* UTF-8 sequence */
			extra = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : 0;
			c = extra > 0 ? c & (0x3fu >> extra) : 0xfffd;
			for (; extra > 0 && s < end && (*s & 0xc0) == 0x80; extra--)
				c = c << 6 | (*s++ & 0x3f);
			if (c >= 0x10000) {
				c -= 0x10000;
				out[n++] = (jchar)(0xd800 | c >> 10);
				c = 0xdc00 | (c & 0x3ff);
			}
		}
		out[n++] = (jchar)c;
	}
	return s < end ? n : -1;
}

/* ------------------------------------- JDK cryptography (java.security) */

/* A Java byte[] holding n bytes of p. */
static jbyteArray jbytes(JNIEnv *env, const void *p, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);

	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
	return a;
}

/* The method name (signature sig) of obj's class; NULL for a null obj or after an exception. */
static jmethodID jmethod(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return obj == NULL || (*env)->ExceptionCheck(env) ? NULL
	       : (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* obj.name(arg) for a method returning an object (a method without argument ignores arg). */
static jobject jcall(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg)
{
	jmethodID id = jmethod(env, obj, name, sig);

	return id == NULL ? NULL : (*env)->CallObjectMethod(env, obj, id, arg);
}

/* The same for a void method: 1 when it returned without an exception. */
static int jrun(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg)
{
	jmethodID id = jmethod(env, obj, name, sig);

	if (id != NULL)
		(*env)->CallVoidMethod(env, obj, id, arg);
	return id != NULL && !(*env)->ExceptionCheck(env);
}

/* cls.getInstance(name), as java.security makes MessageDigest, Signature and the others. */
static jobject jinstance(JNIEnv *env, const char *cls, const char *name)
{
	char sig[96];
	jclass c;
	jmethodID id;
	jstring s;

	snprintf(sig, sizeof sig, "(Ljava/lang/String;)L%s;", cls);
	if ((c = (*env)->FindClass(env, cls)) == NULL || (id = (*env)->GetStaticMethodID(env, c, "getInstance", sig)) == NULL
	    || (s = (*env)->NewStringUTF(env, name)) == NULL)
		return NULL;
	return (*env)->CallStaticObjectMethod(env, c, id, s);
}

/* Ends the calls begun with PushLocalFrame: frees their local references; a
   Java exception is cleared and makes the result a failure (0). */
static int jdone(JNIEnv *env, int ok)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		ok = 0;
	}
	(*env)->PopLocalFrame(env, NULL);
	return ok;
}

/* MessageDigest.getInstance(alg).digest(data) into md (64 bytes); its length, or E_SIG. */
static int jdigest(JNIEnv *env, const char *alg, const unsigned char *p, int n, unsigned char *md)
{
	jobject m;
	jbyteArray in, out = NULL;
	int len = 0;

	if ((*env)->PushLocalFrame(env, 16) != 0)
		return E_SIG;
	if ((m = jinstance(env, "java/security/MessageDigest", alg)) != NULL && (in = jbytes(env, p, n)) != NULL
	    && (out = jcall(env, m, "digest", "([B)[B", in)) != NULL && (len = (*env)->GetArrayLength(env, out)) <= 64)
		(*env)->GetByteArrayRegion(env, out, 0, len, (jbyte *)md);
	return jdone(env, out != NULL && len <= 64) ? len : E_SIG;
}

/* Does sig verify over data with the public key of cert (DER or PEM)? alg is a
   JCA signature name; pss, when given, the DER of its RSASSA-PSS-params. 0 or E_SIG. */
static int jverify(JNIEnv *env, const char *alg, const unsigned char *pss, int pssLen, const unsigned char *cert,
		   int certLen, const unsigned char *data, int dataLen, const unsigned char *sig, int sigLen)
{
	jclass bis;
	jmethodID id;
	jobject cf, in, key, s, ap;
	int ok = 0;

	if ((*env)->PushLocalFrame(env, 32) != 0)
		return E_SIG;
	if ((cf = jinstance(env, "java/security/cert/CertificateFactory", "X.509")) != NULL
	    && (bis = (*env)->FindClass(env, "java/io/ByteArrayInputStream")) != NULL
	    && (id = (*env)->GetMethodID(env, bis, "<init>", "([B)V")) != NULL
	    && (in = (*env)->NewObject(env, bis, id, jbytes(env, cert, certLen))) != NULL
	    && (key = jcall(env, jcall(env, cf, "generateCertificate",
				       "(Ljava/io/InputStream;)Ljava/security/cert/Certificate;", in),
			    "getPublicKey", "()Ljava/security/PublicKey;", NULL)) != NULL
	    && (s = jinstance(env, "java/security/Signature", alg)) != NULL
	    && (pss == NULL || ((ap = jinstance(env, "java/security/AlgorithmParameters", "RSASSA-PSS")) != NULL
				&& jrun(env, ap, "init", "([B)V", jbytes(env, pss, pssLen))
				&& jrun(env, s, "setParameter", "(Ljava/security/spec/AlgorithmParameterSpec;)V",
					jcall(env, ap, "getParameterSpec",
					      "(Ljava/lang/Class;)Ljava/security/spec/AlgorithmParameterSpec;",
					      (*env)->FindClass(env, "java/security/spec/PSSParameterSpec")))))
	    && jrun(env, s, "initVerify", "(Ljava/security/PublicKey;)V", key)
	    && jrun(env, s, "update", "([B)V", jbytes(env, data, dataLen))
	    && (id = jmethod(env, s, "verify", "([B)Z")) != NULL)
		ok = (*env)->CallBooleanMethod(env, s, id, jbytes(env, sig, sigLen));
	return jdone(env, ok) ? 0 : E_SIG;
}

/* RSASSA-PSS-params with SHA-256, MGF1 with SHA-256 and a 32-byte salt. */
static const unsigned char PSS_SHA256[] = {
	0x30, 0x34, 0xa0, 0x0f, 0x30, 0x0d, 0x06, 0x09, 0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00,
	0xa1, 0x1c, 0x30, 0x1a, 0x06, 0x09, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x01, 0x08, 0x30, 0x0d, 0x06, 0x09,
	0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0xa2, 0x03, 0x02, 0x01, 0x20,
};

static const unsigned char OID_SHA1[] = { 0x2b, 0x0e, 0x03, 0x02, 0x1a };
/* .1 sha256, .2 sha384, .3 sha512, .4 sha224 */
static const unsigned char OID_SHA2[] = { 0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02 };
/* .1 rsaEncryption, .5 sha1WithRSAEncryption, .10 RSASSA-PSS, .11-.14 sha256/384/512/224WithRSAEncryption */
static const unsigned char OID_PKCS1[] = { 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x01, 0x01 };
static const char *const MD[] = { "SHA-1", "SHA-256", "SHA-384", "SHA-512", "SHA-224" };

/* Index in MD of a digest algorithm OID (content), or -1. */
static int md_index(const unsigned char *oid, int len)
{
	if (len == sizeof OID_SHA1 && memcmp(oid, OID_SHA1, len) == 0)
		return 0;
	if (len == sizeof OID_SHA2 + 1 && memcmp(oid, OID_SHA2, sizeof OID_SHA2) == 0 && oid[len - 1] >= 1 && oid[len - 1] <= 4)
		return oid[len - 1];
	return -1;
}

/* The last arc of a PKCS#1 algorithm OID (content), or -1. */
static int pkcs1_arc(const unsigned char *oid, int len)
{
	return len == sizeof OID_PKCS1 + 1 && memcmp(oid, OID_PKCS1, sizeof OID_PKCS1) == 0 ? oid[len - 1] : -1;
}

/* The JCA name of an RSA signature algorithm OID ("SHA256withRSA", "RSASSA-PSS");
   rsaEncryption takes the digest md. -1 when unknown. */
static int sig_name(const unsigned char *oid, int len, int md, char *name)
{
	int x = pkcs1_arc(oid, len);

	if (x == 10) {
		strcpy(name, "RSASSA-PSS");
		return 0;
	}
	md = x == 1 ? md : x == 5 ? 0 : (x >= 11 && x <= 14) ? x - 10 : -1;
	if (md < 0)
		return -1;
	sprintf(name, "SHA%swithRSA", MD[md] + 4);
	return 0;
}

/* Checks the first SignerInfo of c: its certificate (issuer and serial as the
   SignerInfo's, else the first) goes to *cert. With signed attributes the
   messageDigest must be the digest of the content (not checked when the content
   is detached and not given) and the signature is over their DER (SET); without,
   over the content. 0 or E_SIG. */
static int cms_check(JNIEnv *env, const struct cms *c, const unsigned char *content, int contentLen,
		     const unsigned char **cert, int *certLen)
{
	const unsigned char *p = c->signer, *sid, *is, *sn, *dalg, *salg, *sig, *attrs = NULL, *a, *o, *v, *x, *f[3];
	int len = c->signer_len, sidl, isl, snl, dal, sal, sigl, al = 0, ol, vl, xl, fl[3], tag, sidtag, md, n;
	unsigned char *data = NULL, dg[64];
	char name[16];

	if (p == NULL || next(&p, &len, &tag, &v, &vl) != 0 || next(&p, &len, &sidtag, &sid, &sidl) != 0
	    || expect(&p, &len, 0x30, &dalg, &dal) != 0)
		return E_SIG;
	if (len > 0 && p[0] == 0xa0) {
		attrs = p;
		if (next(&p, &len, &tag, &a, &al) != 0)
			return E_SIG;
	}
	if (expect(&p, &len, 0x30, &salg, &sal) != 0 || expect(&p, &len, 0x04, &sig, &sigl) != 0)
		return E_SIG;
	*cert = c->cert;
	*certLen = c->cert_len;
	if (sidtag == 0x30 && expect(&sid, &sidl, 0x30, &is, &isl) == 0 && expect(&sid, &sidl, 0x02, &sn, &snl) == 0)
		for (x = c->certs, xl = c->certs_len; xl > 0 && (o = x, next(&x, &xl, &tag, &v, &vl) == 0);)
			if (cert_fields(o, (int)(x - o), f, fl) == 0 && fl[0] == snl && fl[1] == isl
			    && memcmp(f[0], sn, snl) == 0 && memcmp(f[1], is, isl) == 0) {
				*cert = o;
				*certLen = (int)(x - o);
			}
	if (*cert == NULL || expect(&dalg, &dal, 0x06, &o, &ol) != 0 || (md = md_index(o, ol)) < 0
	    || expect(&salg, &sal, 0x06, &o, &ol) != 0 || sig_name(o, ol, md, name) != 0)
		return E_SIG;
	if (strcmp(name, "RSASSA-PSS") != 0)
		salg = NULL;                            /* else: its parameters */
	if (attrs == NULL)
		return content == NULL ? E_SIG
				       : jverify(env, name, salg, sal, *cert, *certLen, content, contentLen, sig, sigl);
	if (attr_value(a, al, OID_MESSAGE_DIGEST, sizeof OID_MESSAGE_DIGEST, &x, &xl) != 0
	    || (content != NULL && (jdigest(env, MD[md], content, contentLen, dg) != xl || memcmp(dg, x, xl) != 0))
	    || (data = malloc((size_t)(n = (int)(a - attrs) + al))) == NULL)
		return E_SIG;
	memcpy(data, attrs, n);                         /* the whole [0], signed as a SET */
	data[0] = 0x31;
	n = jverify(env, name, salg, sal, *cert, *certLen, data, n, sig, sigl);
	free(data);
	return n;
}

/* Parses the SignedData in a Java byte[] and checks it (cms_check) over the
   content given (detached), else its own. The caller frees *buf. */
static int cms_verify(JNIEnv *env, jbyteArray in, jint n, jbyteArray given, jint givenLen, unsigned char **buf,
		      struct cms *c, const unsigned char **cert, int *certLen)
{
	unsigned char *g = NULL;
	int gl = 0, ret = cms_take(env, in, n, buf, c);

	if (ret == 0 && given != NULL && (g = take(env, given, givenLen, &gl)) == NULL)
		ret = E_ARG;
	if (ret == 0)
		ret = cms_check(env, c, g != NULL ? g : c->content, g != NULL ? gl : c->content_len, cert, certLen);
	free(g);
	return ret;
}

/* ------------------------------------------------- identity (VID), KISA */

static const unsigned char OID_SUBJECT_ALT_NAME[] = { 0x55, 0x1d, 0x11 };

/* HashContent ::= SEQUENCE { PrintableString idn, BIT STRING random }, as
   KSBizPkcs7Util.encodeHashContent builds it (at most 128 bytes); its length, or E_ARG. */
static int hash_content(const char *idn, int il, const unsigned char *r, int rl, unsigned char *hc)
{
	int n = 0;

	if (il + rl + 5 > 127)
		return E_ARG;
	hc[n++] = 0x30;
	hc[n++] = (unsigned char)(il + rl + 5);
	hc[n++] = 0x13;
	hc[n++] = (unsigned char)il;
	memcpy(hc + n, idn, il);
	n += il;
	hc[n++] = 0x03;
	hc[n++] = (unsigned char)(rl + 1);
	hc[n++] = 0x00;
	memcpy(hc + n, r, rl);
	return n + rl;
}

/* 0 when the VID is H(H(HashContent)), H SHA-1 for a 20-byte VID and SHA-256
   for a 32-byte one; else E_VID. */
static int vid_check(JNIEnv *env, const unsigned char *vid, int vidLen, const unsigned char *hc, int hcLen)
{
	const char *alg = vidLen == 20 ? "SHA-1" : vidLen == 32 ? "SHA-256" : NULL;
	unsigned char h[64];

	return alg != NULL && jdigest(env, alg, hc, hcLen, h) == vidLen && jdigest(env, alg, h, vidLen, h) == vidLen
	       && memcmp(h, vid, vidLen) == 0 ? 0 : E_VID;
}

/* vid_check with the VID of a certificate, as KSBizX509Util.getVidMsg reads it: the
   last 20 (sha1WithRSA) or 32 (sha256WithRSA) bytes of the subjectAltName extension. */
static int cert_idv(JNIEnv *env, const unsigned char *p, int len, const unsigned char *hc, int hcLen)
{
	const unsigned char *c, *tbs, *alg, *ext, *e, *o, *v;
	int cl, tl, al, el, xl, ol, vl, tag, n;

	if (expect(&p, &len, 0x30, &c, &cl) != 0 || expect(&c, &cl, 0x30, &tbs, &tl) != 0
	    || expect(&c, &cl, 0x30, &alg, &al) != 0 || expect(&alg, &al, 0x06, &o, &ol) != 0)
		return E_VID;
	n = pkcs1_arc(o, ol) == 5 ? 20 : pkcs1_arc(o, ol) == 11 ? 32 : 0;
	while (tl > 0 && next(&tbs, &tl, &tag, &v, &vl) == 0)
		if (tag == 0xa3 && expect(&v, &vl, 0x30, &ext, &xl) == 0)
			while (xl > 0 && expect(&ext, &xl, 0x30, &e, &el) == 0)
				if (expect(&e, &el, 0x06, &o, &ol) == 0 && ol == 3 && memcmp(o, OID_SUBJECT_ALT_NAME, 3) == 0)
					return (el > 0 && e[0] == 0x01 && next(&e, &el, &tag, &o, &ol) != 0)   /* critical */
					       || expect(&e, &el, 0x04, &o, &ol) != 0 || n == 0 || ol < n
					       ? E_VID : vid_check(env, o + ol - n, n, hc, hcLen);
	return E_VID;
}

/* ============================================================ JNI methods */

/* The exported name of a native method of com.dalleria.ksbiz.KSBiz_v2_Native
   ("_1" escapes an underscore in JNI names). */
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_dalleria_ksbiz_KSBiz_1v2_1Native_##name

/* ------------------------------------------------------ lifecycle, licence */

/* 0 when the settings file can be read. */
NATIVE(jint, libInit)(JNIEnv *env, jclass cls)
{
	const char *path = getenv("KSBIZ_CONF");
	FILE *f;

	if (path == NULL || (f = fopen(path, "r")) == NULL)
		return E_NOCONF;
	fclose(f);
	return 0;
}

/* -1: the licence is never checked here, so KSBiz_v2.libInit() always runs
   the Java check (RSLicenseChecker). Host ids are never accepted either. */
NATIVE(jint, getLicensecheck)(JNIEnv *env, jclass cls) { return -1; }
NATIVE(jint, checkhostId)(JNIEnv *env, jclass cls, jstring hostId) { return -1; }
NATIVE(jint, getServerLicenseFile)(JNIEnv *env, jclass cls, jbyteArray out)
	{ return conf_file(env, out, "licenseFile", 0); }

NATIVE(jint, clientlibInit)(JNIEnv *env, jclass cls, jstring firewallIp, jstring sendMode, jint startEnv) { return 0; }
NATIVE(jint, createCtx)(JNIEnv *env, jclass cls, jbyteArray ctx) { return 0; }
NATIVE(jint, removeCtx)(JNIEnv *env, jclass cls, jbyteArray ctx) { return 0; }
NATIVE(jint, testFunc)(JNIEnv *env, jclass cls, jbyteArray sid, jint value) { return value; }
NATIVE(void, sidCheckOn)(JNIEnv *env, jclass cls) { }
NATIVE(void, sidCheckOff)(JNIEnv *env, jclass cls) { }
NATIVE(void, free_1Dylib)(JNIEnv *env, jclass cls) { }

NATIVE(void, func_1JNISTUDY)(JNIEnv *env, jclass cls)
{
	printf("I'm in the native area (KSB_v2_jni stand-in)\n");
	fflush(stdout);
}

NATIVE(jstring, getVersionInfo)(JNIEnv *env, jclass cls)
	{ return (*env)->NewStringUTF(env, "KSB_v2_jni stand-in (no cryptography); "); }
NATIVE(jstring, getVersionInfo_1jni)(JNIEnv *env, jclass cls)
	{ return (*env)->NewStringUTF(env, "KSB_v2_jni stand-in JNI 1.0; "); }

/* --------------------------------------------------------------- settings */

/* Text settings: the value's bytes, returning their count. */
NATIVE(jint, getParamName)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "paramName"); }
NATIVE(jint, getCertStorePath)(JNIEnv *env, jclass cls, jbyteArray out)
	{ return conf_bytes(env, out, "certStorePath"); }
NATIVE(jint, getOCSPIp)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "ocspIp"); }
NATIVE(jint, getOCSPIp_1yessignFinance)(JNIEnv *env, jclass cls, jbyteArray out)
	{ return conf_bytes(env, out, "ocspIp_yessignFinance"); }
NATIVE(jint, getCRLIp)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "crlIp"); }
NATIVE(jint, getRAIp)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "raIp"); }
NATIVE(jint, getCRIp)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "crIp"); }
NATIVE(jint, getOrgCode)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_bytes(env, out, "orgCode"); }
/* The same CRL distribution point for every issuer. */
NATIVE(jint, getCrlDP)(JNIEnv *env, jclass cls, jbyteArray out, jstring issuerDn)
	{ return conf_bytes(env, out, "crlDP"); }
/* Characters 1-16: SEED key, 17-32: IV for KSBiz_v2.decodeEnvX (read through KSBizUtil.makeCodecData). */
NATIVE(jint, getSecServerKeyCodec)(JNIEnv *env, jclass cls, jbyteArray out)
	{ return conf_bytes(env, out, "serverKeyCodec"); }

/* Numeric settings: the value. */
NATIVE(jint, getOCSPPort)(JNIEnv *env, jclass cls) { return conf_int("ocspPort"); }
NATIVE(jint, getOCSPPort_1yessignFinance)(JNIEnv *env, jclass cls) { return conf_int("ocspPort_yessignFinance"); }
NATIVE(jint, getCRLPort)(JNIEnv *env, jclass cls) { return conf_int("crlPort"); }
NATIVE(jint, getRAPort)(JNIEnv *env, jclass cls) { return conf_int("raPort"); }
NATIVE(jint, getCRPort)(JNIEnv *env, jclass cls) { return conf_int("crPort"); }
NATIVE(jint, getCertValidityOpt)(JNIEnv *env, jclass cls) { return conf_int("certValidityOpt"); }
NATIVE(jint, getCertValidityOpt_1yessignFinance)(JNIEnv *env, jclass cls)
	{ return conf_int("certValidityOpt_yessignFinance"); }
NATIVE(jint, getEnvValidityOpt)(JNIEnv *env, jclass cls) { return conf_int("envValidityOpt"); }
NATIVE(jint, getCRLCacheoptionOpt)(JNIEnv *env, jclass cls) { return conf_int("crlCacheOpt"); }
NATIVE(jint, getLdapTimeoutOpt)(JNIEnv *env, jclass cls) { return conf_int("ldapTimeout"); }
NATIVE(jint, getXC3SupportOpt)(JNIEnv *env, jclass cls) { return conf_int("xc3SupportOpt"); }
NATIVE(jint, getKsbizToMydataDaemonTIMEOUT)(JNIEnv *env, jclass cls) { return conf_int("mydataDaemonTimeout"); }

/* String settings: "" when absent (the caller trims the result, then tests it). */
NATIVE(jstring, getMydataPropertiesPath)(JNIEnv *env, jclass cls) { return conf_string(env, "mydataProperties"); }
NATIVE(jstring, getksbiz_1module_1dir)(JNIEnv *env, jclass cls) { return conf_string(env, "moduleDir"); }

/* File settings: the file's bytes. serverCert is a PEM file; serverKey is
   returned raw (decodeEnvX SEED-decrypts it). */
NATIVE(jint, getPemServerCert)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_file(env, out, "serverCert", 0); }
NATIVE(jint, getSecServerKey)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_file(env, out, "serverKey", 0); }
NATIVE(jint, getServerCert)(JNIEnv *env, jclass cls, jbyteArray out) { return conf_file(env, out, "serverCert", 1); }

/* ---------------------------------------------------------- random values */

/* SID: 20 letters and digits (decodeEnv needs 20); the caller's random string is not needed.
   Nonce: 20 letters and digits (genNonce() makes a String of them).
   NX nonce: 32 random bytes (NXBizUrlHandler Base64-encodes them). */
NATIVE(jint, genSid)(JNIEnv *env, jclass cls, jbyteArray out, jstring random) { return random_out(env, out, 20, 1); }
NATIVE(jint, genNonce)(JNIEnv *env, jclass cls, jbyteArray out) { return random_out(env, out, 20, 1); }
NATIVE(jint, nxNonce)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out) { return random_out(env, out, 32, 0); }

/* 20 letters and digits, also kept in ctx (a length byte, then the SID) so
   that encryptNX can refuse any other SID with -114. */
NATIVE(jint, nxSid)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out)
{
	unsigned char sid[21];
	jint ret;

	if (random_fill(sid + 1, 20, 1) < 0)
		return E_RANDOM;
	if ((ret = give(env, out, sid + 1, 20)) < 0)
		return ret;
	sid[0] = 20;
	if (ctx != NULL && (*env)->GetArrayLength(env, ctx) >= 21)
		(*env)->SetByteArrayRegion(env, ctx, 0, 21, (const jbyte *)sid);
	return ret;
}

/* --------------------- buffers: envelope, encrypt, decrypt (out = input) */

NATIVE(jint, decodeEnv)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen, jstring sid)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, decodeEnv_1simple)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encodeRes)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encodeRes_1simple)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, decodeRes)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, decodeRes_1simple)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encrypt)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, decrypt)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }

/* The channel key, kept at the start of ctx by genServerFinishedMsg: the channel
   messages need it, so KSBiz_v2.resetBiz() (ctx zeroed) closes the channel. */
static const char CHANNEL_KEY[] = "KSB_v2_jni stand-in channel";

static int channel_open(JNIEnv *env, jbyteArray ctx)
{
	char k[sizeof CHANNEL_KEY - 1];

	if (ctx == NULL || (*env)->GetArrayLength(env, ctx) < (jsize)sizeof k)
		return 0;
	(*env)->GetByteArrayRegion(env, ctx, 0, (jsize)sizeof k, (jbyte *)k);
	return memcmp(k, CHANNEL_KEY, sizeof k) == 0;
}

NATIVE(jint, symEnCryptMsg)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return channel_open(env, ctx) ? pass(env, out, in, inLen) : E_CHANNEL; }
NATIVE(jint, symDeCryptMsg)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return channel_open(env, ctx) ? pass(env, out, in, inLen) : E_CHANNEL; }
NATIVE(jint, decryptNX)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray in, jint inLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, envenc)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen, jbyteArray cert, jint certLen)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, envenc_1max)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray cert, jint certLen) { return pass(env, out, in, inLen); }
NATIVE(jint, envenc_1ex)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray cert, jint certLen, jint alg) { return pass(env, out, in, inLen); }
NATIVE(jint, envdec)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jstring passwd)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encodeEnvBufX)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray passwd, jint passwdLen, jbyteArray cert, jint certLen) { return pass(env, out, in, inLen); }
NATIVE(jint, decodeEnvBufX)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jstring passwd)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encryptMsg)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray symKey, jint symKeyLen, jbyteArray cert, jint certLen, jint mode)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, decryptMsg)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray symKey, jint symKeyLen, jbyteArray cert, jint certLen, jint mode)
	{ return pass(env, out, in, inLen); }
NATIVE(jint, encryptSym)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen, jint mode) { return pass(env, out, in, inLen); }
NATIVE(jint, decryptSym)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen,
	jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen, jint mode) { return pass(env, out, in, inLen); }

/* The data passes through; a SID other than the one nxSid() issued gives -114. */
NATIVE(jint, encryptNX)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray sid, jint sidLen,
	jbyteArray macKey, jint macKeyLen, jbyteArray nonce, jint nonceLen, jbyteArray data, jint dataLen, jint exchangeFlag)
{
	int clen = 0;
	unsigned char *c = take(env, ctx, -1, &clen), *s = take(env, sid, sidLen, NULL);
	int bad = c != NULL && c[0] > 0 && c[0] < clen
		  && (s == NULL || sidLen != c[0] || memcmp(s, c + 1, c[0]) != 0);

	free(c);
	free(s);
	return bad ? E_SID : pass(env, out, data, dataLen);
}

/* SHA-256 (the 32 bytes KSBiz_v2.digest allocates); the algorithm number is not used. */
NATIVE(jint, digest)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray in, jint inLen, jint alg)
{
	unsigned char md[64], *p;
	int len, n;

	if ((p = take(env, in, inLen, &len)) == NULL)
		return E_ARG;
	n = jdigest(env, "SHA-256", p, len, md);
	free(p);
	return n < 0 ? n : give(env, out, md, n);
}

/* ---------------- files: OUTPUT path first; the file is copied unchanged, 0 */

NATIVE(jint, encodeEnvFile)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray cert, jint certLen, jint mode)
	{ return copy_jstr(env, out, in); }
NATIVE(jint, decodeEnvFile)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray cert, jint certLen,
	jbyteArray key, jint keyLen, jstring passwd) { return copy_jstr(env, out, in); }
NATIVE(jint, encodeEnvFileX)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray cert, jint certLen)
	{ return copy_jstr(env, out, in); }
NATIVE(jint, encodeEnvFileX_1withencAlg)(JNIEnv *env, jclass cls, jstring out, jstring in,
	jbyteArray cert, jint certLen, jint alg) { return copy_jstr(env, out, in); }
NATIVE(jint, decodeEnvFileX)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray cert, jint certLen,
	jbyteArray key, jint keyLen, jstring passwd) { return copy_jstr(env, out, in); }
NATIVE(jint, encodeEnvFile_1H)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray rsaCert, jint rsaCertLen,
	jbyteArray kyberCert, jint kyberCertLen, jint mode) { return copy_jstr(env, out, in); }
NATIVE(jint, encodeEnvFileX_1H)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray rsaCert, jint rsaCertLen,
	jbyteArray kyberCert, jint kyberCertLen) { return copy_jstr(env, out, in); }
NATIVE(jint, encodeEnvFileX_1withencAlg_1H)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray rsaCert,
	jint rsaCertLen, jbyteArray kyberCert, jint kyberCertLen, jint alg) { return copy_jstr(env, out, in); }
NATIVE(jint, decodeEnvFile_1H)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray rsaCert, jint rsaCertLen,
	jbyteArray kyberCert, jint kyberCertLen, jbyteArray rsaKey, jint rsaKeyLen, jbyteArray kyberKey, jint kyberKeyLen,
	jstring rsaPasswd, jstring kyberPasswd) { return copy_jstr(env, out, in); }
NATIVE(jint, decodeEnvFileX_1H)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray rsaCert, jint rsaCertLen,
	jbyteArray kyberCert, jint kyberCertLen, jbyteArray rsaKey, jint rsaKeyLen, jbyteArray kyberKey, jint kyberKeyLen,
	jstring rsaPasswd, jstring kyberPasswd) { return copy_jstr(env, out, in); }
NATIVE(jint, encodeFileW)(JNIEnv *env, jclass cls, jbyteArray ctx, jstring out, jstring in)
	{ return copy_jstr(env, out, in); }
NATIVE(jint, decodeEnvFileW)(JNIEnv *env, jclass cls, jstring out, jstring in) { return copy_jstr(env, out, in); }
NATIVE(jint, signFile)(JNIEnv *env, jclass cls, jstring out, jstring in, jbyteArray cert, jint certLen,
	jbyteArray key, jint keyLen, jstring passwd) { return copy_jstr(env, out, in); }
NATIVE(jint, compressFile)(JNIEnv *env, jclass cls, jstring out, jstring in) { return copy_jstr(env, out, in); }
NATIVE(jint, decompressFile)(JNIEnv *env, jclass cls, jstring out, jstring in) { return copy_jstr(env, out, in); }

/* The *_Hangul variants get both paths as byte[] (EUC-KR, UTF-8 or default charset, as the caller chose). */
NATIVE(jint, decodeEnvFileX_1Hangul)(JNIEnv *env, jclass cls, jbyteArray out, jint outLen, jbyteArray in, jint inLen,
	jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jstring passwd)
	{ return copy_jbytes(env, out, outLen, in, inLen); }
NATIVE(jint, decodeEnvFileX_1Hangul_1H)(JNIEnv *env, jclass cls, jbyteArray out, jint outLen, jbyteArray in, jint inLen,
	jbyteArray rsaCert, jint rsaCertLen, jbyteArray kyberCert, jint kyberCertLen, jbyteArray rsaKey, jint rsaKeyLen,
	jbyteArray kyberKey, jint kyberKeyLen, jstring rsaPasswd, jstring kyberPasswd)
	{ return copy_jbytes(env, out, outLen, in, inLen); }
NATIVE(jint, decodeEnvFileW_1Hangul)(JNIEnv *env, jclass cls, jbyteArray out, jint outLen, jbyteArray in, jint inLen)
	{ return copy_jbytes(env, out, outLen, in, inLen); }

/* Keeps the signed file's path (NUL-terminated) in the handle; 0 if the file is readable. */
NATIVE(jint, signVerifyFile)(JNIEnv *env, jclass cls, jbyteArray handle, jstring signedFile)
{
	const char *path;
	FILE *f;
	jint ret;

	if (handle == NULL || signedFile == NULL)
		return E_ARG;
	path = (*env)->GetStringUTFChars(env, signedFile, NULL);
	if ((f = fopen(path, "rb")) == NULL) {
		ret = E_READ;
	} else {
		fclose(f);
		ret = give(env, handle, path, (int)strlen(path) + 1);
	}
	(*env)->ReleaseStringUTFChars(env, signedFile, path);
	return ret < 0 ? ret : 0;
}

/* Copies the file kept by signVerifyFile to outFile; 1 on success. */
NATIVE(jint, getOrgSignfile)(JNIEnv *env, jclass cls, jbyteArray handle, jstring outFile)
{
	const char *out;
	char *path;
	int len;
	jint ret = E_ARG;

	if (outFile == NULL || (path = (char *)take(env, handle, -1, &len)) == NULL)
		return E_ARG;
	if (*path != '\0' && strlen(path) < (size_t)len) {
		out = (*env)->GetStringUTFChars(env, outFile, NULL);
		ret = copy_file(out, path);
		(*env)->ReleaseStringUTFChars(env, outFile, out);
	}
	free(path);
	return ret < 0 ? ret : 1;
}

/* The signer certificate of the signed file, as DER, written to the 2nd
   argument (the Java caller reads it from there): the signCert setting's file,
   else the server certificate. */
NATIVE(jint, getCertSignfile)(JNIEnv *env, jclass cls, jbyteArray handle, jbyteArray out)
{
	jint ret = conf_file(env, out, "signCert", 1);

	return ret == E_NOKEY ? conf_file(env, out, "serverCert", 1) : ret;
}

NATIVE(jint, signRSA)(JNIEnv *env, jclass cls, jstring sn8, jstring file, jbyteArray cert, jint certLen) { return 0; }

/* ------------------------------------------ signatures (checked, cms_check) */

/* Checks the CMS SignedData's signature (what 0: returns 0), and writes its
   encapsulated content (what 1) or its signed messageDigest attribute, i.e. the
   PDF hash, falling back to the content (what 2). 0 when there is none. */
static jint cms_out(JNIEnv *env, jbyteArray out, jbyteArray in, jint inLen, int what)
{
	const unsigned char *a, *v, *cert;
	unsigned char *buf;
	int al, vl, certLen;
	struct cms c;
	jint ret = cms_verify(env, in, inLen, NULL, 0, &buf, &c, &cert, &certLen);

	if (ret == 0 && what == 2 && signer_attrs(&c, 0xa0, &a, &al) == 0
	    && attr_value(a, al, OID_MESSAGE_DIGEST, sizeof OID_MESSAGE_DIGEST, &v, &vl) == 0)
		ret = give(env, out, v, vl);
	else if (ret == 0 && what > 0 && c.content != NULL)
		ret = give(env, out, c.content, c.content_len);
	free(buf);
	return ret;
}

NATIVE(jint, verify)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen)
	{ return cms_out(env, out, signedData, signedLen, 1); }
NATIVE(jint, verify_1smartBank)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen)
	{ return cms_out(env, out, signedData, signedLen, 1); }
NATIVE(jint, verify_1PDF_1PSS)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen)
	{ return cms_out(env, out, signedData, signedLen, 2); }
NATIVE(jint, verify_1adobePDF)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen)
	{ return cms_out(env, out, signedData, signedLen, 2); }

/* Detached signature, checked over the content given: 0 when it verifies.
   Nothing is written: the declaration has no output array. */
NATIVE(jint, verifywithNoContent)(JNIEnv *env, jclass cls, jbyteArray signedData, jint signedLen,
	jbyteArray content, jint contentLen)
{
	const unsigned char *cert;
	unsigned char *buf;
	int certLen;
	struct cms c;
	jint ret = cms_verify(env, signedData, signedLen, content, contentLen, &buf, &c, &cert, &certLen);

	free(buf);
	return ret;
}

/* Identity: 0 when the VID is H(H(HashContent)) of the idn and random given, else E_VID. */
NATIVE(jint, verifyIdv)(JNIEnv *env, jclass cls, jbyteArray vid, jint vidLen, jbyteArray random, jint randomLen,
	jstring idn)
{
	unsigned char *v = take(env, vid, vidLen, NULL), *r = take(env, random, randomLen, NULL), hc[128];
	const char *id;
	jint ret = E_ARG;

	if (v != NULL && r != NULL && idn != NULL) {
		id = (*env)->GetStringUTFChars(env, idn, NULL);
		ret = hash_content(id, (int)strlen(id), r, randomLen, hc);
		(*env)->ReleaseStringUTFChars(env, idn, id);
		ret = ret < 0 ? ret : vid_check(env, v, vidLen, hc, ret);
	}
	free(v);
	free(r);
	return ret;
}

/* The end of verifySignIdv(W): ret, when not an error, is the length of the
   HashContent hc, checked against the signer certificate's VID; then the content. */
static jint idv_out(JNIEnv *env, jbyteArray out, const struct cms *c, const unsigned char *cert, int certLen,
		    const unsigned char *hc, jint ret)
{
	if (ret >= 0)
		ret = cert_idv(env, cert, certLen, hc, ret);
	if (ret == 0 && c->content != NULL)
		ret = give(env, out, c->content, c->content_len);
	return ret;
}

/* The CMS check, then the identity: the signer certificate's VID against the idn
   given and the random of the SignedData's VID attribute (where vidRandom is read). */
NATIVE(jint, verifySignIdv)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen,
	jbyteArray idn, jint idnLen)
{
	const unsigned char *cert, *a, *r;
	unsigned char *buf, *id = take(env, idn, idnLen, NULL), hc[128];
	int certLen, al, rl;
	struct cms c;
	jint ret = cms_verify(env, signedData, signedLen, NULL, 0, &buf, &c, &cert, &certLen);

	if (ret == 0)
		ret = id == NULL || signer_attrs(&c, 0xa1, &a, &al) != 0 || find_tag(a, al, 0x03, &r, &rl) != 0 || rl < 2
		      ? E_VID : hash_content((const char *)id, idnLen, r + 1, rl - 1, hc);
	ret = idv_out(env, out, &c, cert, certLen, hc, ret);
	free(id);
	free(buf);
	return ret;
}

/* The CMS check, then the identity: the DER HashContent given must hold idn, and
   H(H(HashContent)) must be the signer certificate's VID. */
NATIVE(jint, verifySignIdvW)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen,
	jbyteArray hashContent, jint hashContentLen, jstring idn)
{
	const unsigned char *cert, *p, *v;
	unsigned char *buf, *hc = take(env, hashContent, hashContentLen, NULL);
	const char *id;
	int certLen, len = hashContentLen, vl;
	struct cms c;
	jint ret = cms_verify(env, signedData, signedLen, NULL, 0, &buf, &c, &cert, &certLen);

	if (ret == 0 && (hc == NULL || idn == NULL))
		ret = E_ARG;
	if (ret == 0) {
		id = (*env)->GetStringUTFChars(env, idn, NULL);
		p = hc;
		ret = expect(&p, &len, 0x30, &v, &vl) != 0 || expect(&v, &vl, 0x13, &p, &len) != 0
		      || len != (int)strlen(id) || memcmp(p, id, len) != 0 ? E_VID : hashContentLen;
		(*env)->ReleaseStringUTFChars(env, idn, id);
	}
	ret = idv_out(env, out, &c, cert, certLen, hc, ret);
	free(hc);
	free(buf);
	return ret;
}

/* PKCS#1: the RSA signature over msg with the key of cert (DER or PEM), SHA-256;
   alg 2 (rsaPSS) is RSASSA-PSS, else v1.5. 0, or E_SIG. */
static jint pkcs1(JNIEnv *env, jbyteArray sig, jint sigLen, jbyteArray msg, jint msgLen, jbyteArray cert, jint certLen,
		  int alg)
{
	int sl, ml, cl;
	unsigned char *s = take(env, sig, sigLen, &sl), *m = take(env, msg, msgLen, &ml), *c = take(env, cert, certLen, &cl);
	jint ret = s == NULL || m == NULL || c == NULL ? E_ARG
		   : alg == 2 ? jverify(env, "RSASSA-PSS", PSS_SHA256, sizeof PSS_SHA256, c, cl, m, ml, s, sl)
		   : jverify(env, "SHA256withRSA", NULL, 0, c, cl, m, ml, s, sl);

	free(s);
	free(m);
	free(c);
	return ret;
}

NATIVE(jint, verifyPKCS1)(JNIEnv *env, jclass cls, jbyteArray content, jint contentLen, jbyteArray sig, jint sigLen,
	jbyteArray cert, jint certLen) { return pkcs1(env, sig, sigLen, content, contentLen, cert, certLen, 0); }
/* alg as KSBiz_v2.verifyPKCS1/verifyPKCS1m give it: 0 default, 1 "|rsaEncryption", 2 "|rsaPSS". */
NATIVE(jint, verifyPKCS1WithAlg)(JNIEnv *env, jclass cls, jbyteArray sig, jint sigLen, jbyteArray msg, jint msgLen,
	jbyteArray cert, jint certLen, jint alg) { return pkcs1(env, sig, sigLen, msg, msgLen, cert, certLen, alg); }
/* RSASSA-PSS over the data given (verifyPKCS1m_PDF_PSS: the hex-decoded set). */
NATIVE(jint, verifyPKCS1WithAlg_1PDF_1PSS)(JNIEnv *env, jclass cls, jbyteArray sig, jint sigLen, jbyteArray data,
	jint dataLen, jbyteArray cert, jint certLen, jint alg)
	{ return pkcs1(env, sig, sigLen, data, dataLen, cert, certLen, 2); }

/* SEQUENCE { <tag> input, PrintableString signId } */
static jint pdf_attr(JNIEnv *env, jbyteArray out, jbyteArray in, jint inLen, jstring signId, int tag)
{
	struct der d;
	unsigned char *p;
	const char *id;
	int len;

	if (signId == NULL || (p = take(env, in, inLen, &len)) == NULL)
		return E_ARG;
	if (der_open(env, out, &d) != 0) {
		free(p);
		return E_ARG;
	}
	id = (*env)->GetStringUTFChars(env, signId, NULL);
	der_add(&d, tag, p, len);
	der_add(&d, 0x13, id, (int)strlen(id));
	der_wrap(&d, 0x30);
	(*env)->ReleaseStringUTFChars(env, signId, id);
	free(p);
	return der_close(env, out, &d);
}

/* The input is the 32-byte PDF hash (OCTET STRING), or UTF-8 text for _str (UTF8String). */
NATIVE(jint, makePDFauthAttr)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray hash, jint hashLen, jstring signId)
	{ return pdf_attr(env, out, hash, hashLen, signId, 0x04); }
NATIVE(jint, makePDFauthAttr_1str)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray text, jint textLen,
	jstring signId) { return pdf_attr(env, out, text, textLen, signId, 0x0c); }

/* A field of the signed data, by name (case ignored): subjectDN, issuerDN,
   subjectCN/O/OU/C, issuerCN/O/OU/C (text, from the first certificate),
   serialNumber (hex), vidRandom (the first BIT STRING in the first signer's
   unsigned attributes, as bytes; the caller Base64-encodes it). */
NATIVE(jint, getCertInfo)(JNIEnv *env, jclass cls, jbyteArray out, jbyteArray signedData, jint signedLen, jstring name)
{
	static const struct { const char *name; int field, type; } attrs[] = {   /* field 1 issuer, 2 subject */
		{ "subjectCN", 2, 3 }, { "subjectC", 2, 6 }, { "subjectO", 2, 10 }, { "subjectOU", 2, 11 },
		{ "issuerCN", 1, 3 }, { "issuerC", 1, 6 }, { "issuerO", 1, 10 }, { "issuerOU", 1, 11 },
	};
	const unsigned char *f[3], *v, *a;
	int fl[3], vl, al, i, cap;
	unsigned char *buf, *res = NULL;
	const char *nm;
	struct cms c;
	jint ret;

	if (out == NULL || name == NULL)
		return E_ARG;
	if ((ret = cms_take(env, signedData, signedLen, &buf, &c)) != 0)
		return ret;
	nm = (*env)->GetStringUTFChars(env, name, NULL);
	cap = (*env)->GetArrayLength(env, out);
	ret = E_NOTFOUND;
	if (strcasecmp(nm, "vidRandom") == 0) {
		if (signer_attrs(&c, 0xa1, &a, &al) == 0 && find_tag(a, al, 0x03, &v, &vl) == 0 && vl > 1)
			ret = give(env, out, v + 1, vl - 1);
	} else if (c.cert == NULL) {
		ret = E_NOTFOUND;
	} else if (cert_fields(c.cert, c.cert_len, f, fl) != 0) {
		ret = E_DER;
	} else if ((res = malloc((size_t)cap + 1)) == NULL) {
		ret = E_SPACE;
	} else if (strcasecmp(nm, "subjectDN") == 0 || strcasecmp(nm, "issuerDN") == 0) {
		i = strcasecmp(nm, "subjectDN") == 0 ? 2 : 1;
		ret = name_text(f[i], fl[i], (char *)res, cap);
		ret = ret < 0 ? ret : give(env, out, res, ret);
	} else if (strcasecmp(nm, "serialNumber") == 0) {
		for (i = fl[0] > 1 && f[0][0] == 0 ? 1 : 0, vl = 0; i < fl[0] && vl + 2 <= cap; i++)
			vl += sprintf((char *)res + vl, "%02x", f[0][i]);
		ret = i < fl[0] ? E_SPACE : give(env, out, res, vl);
	} else {
		for (i = 0; i < (int)(sizeof attrs / sizeof attrs[0]); i++)
			if (strcasecmp(nm, attrs[i].name) == 0
			    && name_value(f[attrs[i].field], fl[attrs[i].field], attrs[i].type, &v, &vl) == 0)
				ret = give(env, out, v, vl);
	}
	(*env)->ReleaseStringUTFChars(env, name, nm);
	free(res);
	free(buf);
	return ret;
}

/* ------------------------------------------------------------ key exchange */

/* Old protocol: a random 32-byte client message; the server message is the client's; clientFinal accepts. */
NATIVE(jint, clientInit)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out) { return random_out(env, out, 32, 0); }

NATIVE(jint, serverFinal)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out, jbyteArray msg, jint msgLen)
	{ return pass(env, out, msg, msgLen); }
NATIVE(jint, clientFinal)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray msg, jint msgLen)
	{ return (msg == NULL || msgLen <= 0) ? E_ARG : 0; }

/* New protocol, ServerRandom: the 37-byte ClientRandom echoed. */
NATIVE(jint, genServerValueMsg)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out,
	jbyteArray clientRandom, jint n) { return pass(env, out, clientRandom, n); }

/* New protocol, ServerFinished: the client's 229-byte key-exchange message
   repeated or cut to the 133 bytes the caller allocates; the channel key goes into ctx. */
NATIVE(jint, genServerFinishedMsg)(JNIEnv *env, jclass cls, jbyteArray ctx, jbyteArray out,
	jbyteArray clientKef, jint n)
{
	unsigned char *p, msg[133];
	int len, i;

	if ((p = take(env, clientKef, n, &len)) == NULL)
		return E_ARG;
	for (i = 0; i < 133; i++)
		msg[i] = p[i % len];
	free(p);
	if (ctx != NULL && (*env)->GetArrayLength(env, ctx) >= (jsize)sizeof CHANNEL_KEY)
		(*env)->SetByteArrayRegion(env, ctx, 0, (jsize)sizeof CHANNEL_KEY - 1, (const jbyte *)CHANNEL_KEY);
	return give(env, out, msg, 133);
}

/* -------------------------------------------------------- MyData and UCPID */

/* 0 when the consent and the person-info request are both SignedData. */
NATIVE(jint, verify_1mydata)(JNIEnv *env, jclass cls, jbyteArray consent, jint consentLen, jstring consentNonce,
	jbyteArray request, jint requestLen, jbyteArray ucpidNonce, jint ucpidNonceLen)
{
	jint ret = cms_out(env, NULL, consent, consentLen, 0);

	return ret < 0 ? ret : cms_out(env, NULL, request, requestLen, 0);
}

/* The first certificate of the consent, and (when caNameOut is given) the CA
   name taken from that certificate's issuer O= (yessign, SignKorea, KICA or
   CrossCert; anything else gives "yessign"), NUL-padded to the array's end. */
static jint mydata_cert(JNIEnv *env, jbyteArray certOut, jbyteArray caNameOut, jbyteArray consent, jint consentLen,
			jbyteArray request, jint requestLen)
{
	static const char *cas[] = { "yessign", "SignKorea", "KICA", "CrossCert" };
	const unsigned char *f[3], *v;
	int fl[3], vl, i, n;
	unsigned char *buf = NULL;
	const char *ca = cas[0];
	char *name;
	struct cms c;
	jint ret = cms_out(env, NULL, request, requestLen, 0);

	if (ret == 0 && (ret = cms_take(env, consent, consentLen, &buf, &c)) == 0)
		ret = c.cert == NULL ? E_NOTFOUND : give(env, certOut, c.cert, c.cert_len);
	if (ret >= 0 && caNameOut != NULL) {
		if (cert_fields(c.cert, c.cert_len, f, fl) == 0 && name_value(f[1], fl[1], 10, &v, &vl) == 0)
			for (i = 0; i < 4; i++)
				if ((int)strlen(cas[i]) == vl && strncasecmp((const char *)v, cas[i], vl) == 0)
					ca = cas[i];
		n = (*env)->GetArrayLength(env, caNameOut);
		if (n <= (int)strlen(ca) || (name = calloc((size_t)n, 1)) == NULL) {
			ret = E_SPACE;
		} else {
			give(env, caNameOut, strcpy(name, ca), n);
			free(name);
		}
	}
	free(buf);
	return ret;
}

NATIVE(jint, verify_1mydata_1return_1cert)(JNIEnv *env, jclass cls, jbyteArray certOut, jbyteArray consent,
	jint consentLen, jstring consentNonce, jbyteArray request, jint requestLen, jbyteArray ucpidNonce, jint ucpidNonceLen)
	{ return mydata_cert(env, certOut, NULL, consent, consentLen, request, requestLen); }
NATIVE(jint, verify_1mydata_1return_1cert_1caName)(JNIEnv *env, jclass cls, jbyteArray certOut, jbyteArray caNameOut,
	jbyteArray consent, jint consentLen, jstring consentNonce, jbyteArray request, jint requestLen,
	jbyteArray ucpidNonce, jint ucpidNonceLen, jstring cpCode, jstring cpRequestNumber, jstring ucpidNonceText)
	{ return mydata_cert(env, certOut, caNameOut, consent, consentLen, request, requestLen); }

/* UCPIDRequest stand-in: SEQUENCE { INTEGER version (2), INTEGER type (1),
   UTF8String cpCode, OCTET STRING ucpidNonce, UTF8String cpRequestNumber,
   OCTET STRING ispKmCert, OCTET STRING personInfoReq, OCTET STRING ispSignCert,
   OCTET STRING userSignCert }. Nothing is signed, so the ISP signing key and
   its password are left out. */
NATIVE(jint, encodeUCPIDRequest)(JNIEnv *env, jclass cls, jbyteArray out, jstring cpCode, jint version, jint type,
	jbyteArray nonce, jint nonceLen, jstring cpRequestNumber, jbyteArray kmCert, jint kmCertLen,
	jbyteArray request, jint requestLen, jbyteArray signCert, jint signCertLen, jbyteArray signKey, jint signKeyLen,
	jbyteArray passwd, jint passwdLen, jbyteArray userCert, jint userCertLen)
{
	jbyteArray arr[5] = { nonce, kmCert, request, signCert, userCert };
	jint lens[5] = { nonceLen, kmCertLen, requestLen, signCertLen, userCertLen };
	unsigned char *p[5] = { NULL };
	int len[5], i;
	struct der d;
	const char *code, *num;
	jint ret = E_ARG;

	for (i = 0; i < 5; i++)
		if ((p[i] = take(env, arr[i], lens[i], &len[i])) == NULL)
			goto done;
	if (cpCode == NULL || cpRequestNumber == NULL || der_open(env, out, &d) != 0)
		goto done;
	code = (*env)->GetStringUTFChars(env, cpCode, NULL);
	num = (*env)->GetStringUTFChars(env, cpRequestNumber, NULL);
	der_int(&d, version);
	der_int(&d, type);
	der_add(&d, 0x0c, code, (int)strlen(code));
	der_add(&d, 0x04, p[0], len[0]);
	der_add(&d, 0x0c, num, (int)strlen(num));
	for (i = 1; i < 5; i++)
		der_add(&d, 0x04, p[i], len[i]);
	der_wrap(&d, 0x30);
	(*env)->ReleaseStringUTFChars(env, cpCode, code);
	(*env)->ReleaseStringUTFChars(env, cpRequestNumber, num);
	ret = der_close(env, out, &d);
done:
	for (i = 0; i < 5; i++)
		free(p[i]);
	return ret;
}

/* A KSBiz_PersonInfo filled from the reply, a JSON text whose members have the
   names of the class's public fields ("Name":"..", "statusCode":0, ...).
   Keys, nonce and certificates are not used. NULL for an empty reply. */
NATIVE(jobject, ResponseParsingEx)(JNIEnv *env, jclass cls, jbyteArray reply, jint replyLen, jbyteArray userCert,
	jint userCertLen, jbyteArray kmKey, jint kmKeyLen, jstring kmKeyPasswd, jstring ucpidNonce, jint caType)
{
	static const struct { const char *name; int is_int; } fields[] = {
		{ "UCPIDVersion", 1 }, { "gender", 1 }, { "nationalInfo", 1 }, { "ciupdate", 1 }, { "statusCode", 1 },
		{ "UCPIDNonce", 0 }, { "Name", 0 }, { "Ci", 0 }, { "Ci2", 0 }, { "di", 0 }, { "certDn", 0 },
		{ "requestNumber", 0 }, { "pBirthDate", 0 }, { "RealName", 0 }, { "CpCode", 0 },
		{ "statusMsg", 0 }, { "internalErr", 0 }, { "statusErrMsg", 0 },
	};
	jclass pc;
	jmethodID init;
	jobject info = NULL;
	jfieldID fid;
	jstring str;
	jchar *text = NULL;
	const char *v;
	char *js;
	int len, i, n;

	if ((js = (char *)take(env, reply, replyLen, &len)) == NULL)
		return NULL;
	if ((pc = (*env)->FindClass(env, "com/dalleria/ksbiz/KSBiz_PersonInfo")) != NULL
	    && (init = (*env)->GetMethodID(env, pc, "<init>", "()V")) != NULL
	    && (info = (*env)->NewObject(env, pc, init)) != NULL
	    && (text = malloc(sizeof(jchar) * ((size_t)len + 1))) != NULL) {
		for (i = 0; i < (int)(sizeof fields / sizeof fields[0]) && !(*env)->ExceptionCheck(env); i++) {
			if ((v = json_value(js, len, fields[i].name)) == NULL || strncmp(v, "null", 4) == 0)
				continue;
			if (fields[i].is_int) {
				if ((fid = (*env)->GetFieldID(env, pc, fields[i].name, "I")) != NULL)
					(*env)->SetIntField(env, info, fid, (jint)strtol(v + (*v == '"'), NULL, 10));
			} else if (*v == '"' && (n = json_string(v, js + len, text)) >= 0
				   && (fid = (*env)->GetFieldID(env, pc, fields[i].name, "Ljava/lang/String;")) != NULL
				   && (str = (*env)->NewString(env, text, n)) != NULL) {
				(*env)->SetObjectField(env, info, fid, str);
				(*env)->DeleteLocalRef(env, str);
			}
		}
	}
	free(text);
	free(js);
	return info;
}

/* Not used by any caller: the text comes back unchanged. */
NATIVE(jstring, asnOIDEncode)(JNIEnv *env, jclass cls, jstring in) { return in; }
NATIVE(jstring, asnOIDDecode)(JNIEnv *env, jclass cls, jstring in) { return in; }
