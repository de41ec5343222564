package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.IOException;
import java.util.StringTokenizer;

public class KSBizPem {

	/**
	 * 
	 * PEM 포맷 인코딩
	 * 
	 * 
	 * @param pemheader
	 *            PEM 포맷 head
	 * @param input
	 *            raw data
	 * @return PEM 포맷 문자열
	 * @throws KSBizException
	 */
	public static String encode(String pemheader, byte[] input)
			throws KSBizException {
		// 입력 데이터 유효성 검사
		if (input == null) {
			throw new KSBizException("input is null.");
		}
		if (pemheader == null) {
			throw new KSBizException("pemheader is null.");
		}

		String output = "-----BEGIN ";
		output += pemheader;
		output += "-----";
		output += "\r\n";
		byte[] b64dec = new byte[48];

		// input을 48byte 단위로 Base64 encode
		int i = 0;
		int j = 0;
		for (i = 0; i < (input.length / 48); i++) {
			System.arraycopy(input, i * 48, b64dec, 0, 48);

			byte[] b64enc = KSBizBase64.encode(b64dec);

			output += new String(b64enc);
			output += "\r\n";
		}

		// 나머지 byte 인코딩
		if ((input.length % 48) > 0) {
			j = input.length % 48;
			byte[] b64mod = new byte[j];
			System.arraycopy(input, i * 48, b64mod, 0, j);

			byte[] b64enc = KSBizBase64.encode(b64mod);

			output += new String(b64enc);
			output += "\r\n";
		}

		// footer 추가
		output += "-----END ";
		output += pemheader;
		output += "-----";
		output += "\r\n";

		return output;
	}

	/**
	 * PEM 포맷 디코딩
	 * 
	 * @param input
	 *            PEM 포맷 인코딩 문자열
	 * @return 디코딩된 데이터
	 * @throws Exception
	 */
	public static byte[] decode(String input) throws Exception {
		// 입력 데이터 유효성 검사
		if (input == null) {
			throw new KSBizException("input is null.");
		}

		String target = "";
		StringTokenizer st = new StringTokenizer(input, "\r\n");

		// header 파싱
		st.nextToken();

		// body 파싱
		while (st.countTokens() > 1) {
			target += st.nextToken();
		}

		// 파싱된 body Base64 디코딩
		byte[] b64dec = KSBizBase64.decode(target);

		return b64dec;
	}

	/**
	 * 
	 * PEM 포맷 인코딩
	 * 
	 * 
	 * @param filename
	 *            포맷 인코딩할 파일명
	 * @param pemheader
	 *            PEM 포맷 head
	 * @return PEM 포맷 문자열
	 * @throws KSBizException
	 */
	public static String encodePemFile(String filename, String pemheader)
			throws KSBizException, IOException {
		// 입력 데이터 유효성 검사
		if (filename == null) {
			throw new KSBizException("file name is null.");
		}
		if (pemheader == null) {
			throw new KSBizException("pemheader is null.");
		}

		return encode(pemheader, KSBizUtil.readFile(filename));
	}

	/**
	 * PEM 포맷 디코딩 파일 저장
	 * 
	 * @param filename
	 *            파일명
	 * @param input
	 *            PEM 포맷 인코딩 문자열
	 * @throws Exception
	 */
	public static void decodePemFile(String filename, String input)
			throws Exception {
		if (filename == null) {
			throw new KSBizException("file name is null.");
		}
		if (input == null) {
			throw new KSBizException("input cert is null.");
		}

		KSBizUtil.saveFile(filename, decode(input));
	}
}
