/*
 * Static helpers used by the handler. Two encoders turn a parameter map into a form or JSON body,
 * summary_request prints a request with its Authorization value masked, and summary_response reads
 * the whole response body. summary_response parses that body as JSON only when the Content-Type
 * says so. Request printing has to happen before the body is written, because it reads the
 * connection's request properties.
 */
package com.dalleria.ksbiz.ucpid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ucpidAPIUtils {

	/* 공통 함수 */
	// application/x-www-form-urlencoded 형태로 요청 BODY값을 인코딩하는 함수
	public static String body_url_encoder(HashMap<String, String> args) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		StringBuilder sbParams = new StringBuilder();
		String beforeKey = "";

		for (Map.Entry<String, String> param : args.entrySet()) {

			String entryKey = param.getKey();
			String entryValue = param.getValue();

			// Entries with a null value are skipped, key included.
			if (null != entryValue) {

				// 중복된 Key 처리
				if (beforeKey.equals(entryKey)) {
					// Taken when a key equals the previous one: the trailing '&' is replaced by
					// '+' and the value appended, so a=1& followed by a=2 becomes a=1+2&.
					sbParams = sbParams.deleteCharAt(sbParams.length() - 1).append("+");
					sbParams.append(URLEncoder.encode(entryValue, "UTF-8"));
				} else {
					sbParams.append(URLEncoder.encode(entryKey, "UTF-8"));
					sbParams.append("=");
					sbParams.append(URLEncoder.encode(entryValue, "UTF-8"));
				}
				
				sbParams.append("&");
				beforeKey = entryKey;
			}
		}

		// Drops the final '&'. For example, {x:"a b"} builds "x=a+b&" and returns "x=a+b".
		return sbParams.substring(0, sbParams.length() - 1);
	}

	// application/json 형태로 요청 BODY값을 인코딩하는 함수
	public static String body_json_encoder(HashMap<String, String> args) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		JSONObject tmp_json = new JSONObject();

		for (Map.Entry<String, String> param : args.entrySet()) {
		
			String entryKey = param.getKey();
			String entryValue = param.getValue();

			// Example: a value "a/b" is stored as "a%2Fb", so the server receives encoded text
			// inside the JSON.
			if (null != entryValue) {

				// Key/Value를 URL Encoding 후 저장
				tmp_json.put(URLEncoder.encode(entryKey, "UTF-8"), URLEncoder.encode(entryValue, "UTF-8"));
			}
				
		}

		// Null values are left out, so a map whose values are all null yields "{}".
		return tmp_json.toString();
	}

	// application/x-www-form-urlencoded or application/json 형태로 요청 SUMMAURY 출력 함수
	public static void summary_request(String msg, String uri, HttpURLConnection conn, String body) {

		// Request Body JSON
		JSONObject body_json;

		System.out.println("\n\n<< " + msg + " >>");
		System.out.println("==============================================================");

		System.out.println("\n-------------------- [ Request Header ] --------------------");

		System.out.println("[Request URL] " + uri);
		System.out.println("[Request Method] " + conn.getRequestMethod());

		for (Map.Entry<String, List<String>> entry : conn.getRequestProperties().entrySet()) {
			String k = entry.getKey();
			List<String> v = entry.getValue();

			// 인증 토큰은 마스킹하여 출력
			if ("Authorization".equalsIgnoreCase(k)) {
				System.out.println("\"" + k + "\": ********");
				continue;
			}

			// Only the first value of each header is printed.
			System.out.println("\"" + k + "\": " + v.get(0));
		}

		// Body 출력
		System.out.println("\n--------------------- [ Request Body ] ---------------------");
		// Relies on Content-Type being set, which each caller does before calling here. JSON
		// bodies are re-parsed and printed with four-space indentation.
		if (conn.getRequestProperty("Content-Type").contains("json")) {
			body_json = new JSONObject(body);
			System.out.println(body_json.toString(4));
		} 
		else {
			System.out.println(body);
		}

		System.out.println("\n============================================================\n");

	}

	// 응답 데이터를 읽어 JSON 응답인 경우 JSONObject로 반환하는 함수
	public static JSONObject summary_response(String msg, String uri, HttpURLConnection conn) throws IOException {

		// Response 읽기용 변수
		BufferedReader br;

		// 응답 데이터 저장 변수
		StringBuffer response;
		String inputLine;

		// Response JSON
		JSONObject response_json;

		// Below 400 the normal stream is read. 4xx and 5xx bodies come from the error stream, so
		// error JSON still reaches the caller.
		if (conn.getResponseCode() < 400) {
			br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		} else {
			br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
		}

		response = new StringBuffer();

		// readLine drops line breaks, so a multi-line body is joined into one string before
		// parsing.
		while ((inputLine = br.readLine()) != null) {
			response.append(inputLine);
		}

		// JSON 응답만 파싱
		if (conn.getHeaderField("Content-Type").contains("json")) {
			response_json = new JSONObject(response.toString());
		}
		else {
			response_json = null;
		}
		
		return response_json;
	}

}
