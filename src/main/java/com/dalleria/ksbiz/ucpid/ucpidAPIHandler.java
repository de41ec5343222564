/*
 * Sends identity-verification HTTP requests and keeps their results in static fields. api_call
 * joins a server address and an API path into requestUrl. It turns the path into a method name by
 * replacing '.', '/' and '-' with '_', then invokes that static method by reflection: paths
 * containing "ocsp" get the URL string, and others get an opened HttpURLConnection. The token
 * method must succeed first, because every other endpoint method returns early while accessToken
 * is empty. All state is static and shared, so results stay visible until a later call overwrites
 * them.
 */
package com.dalleria.ksbiz.ucpid;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class ucpidAPIHandler {

	// API Access Token
	private static String accessToken = "";		// 인증 토큰 저장

	// UCPID API Rsponse Storage
	public static String UCPID_Response_api_tran_id = "";	// 거래 고유번호
	/**
	 * The fields below are written only by _v1_ucpid_ucpid_info, and only on a 200 response.
	 */
	public static String UCPID_Response_dn = "";			// DN
	public static String UCPID_Response_ci = "";			// CI
	public static String UCPID_Response_ci2 = "";			// CI2
	public static int UCPID_Response_ci_update = 0;			// CI UPDATE
	public static String UCPID_Response_di = "";			// DI
	public static String UCPID_Response_real_name = "";		// 이름
	public static int UCPID_Response_gender = 0;			// 성별
	public static int UCPID_Response_national_info = 0;		// 내국인/외국인
	public static String UCPID_Response_birth_date = "";	// 생년월일
	
	/**
	 * Reset to 0 before the token and ucpid_info responses are read, then set from the err_code
	 * string on a non-200 status. The other endpoints leave it unchanged.
	 */
	public static int UCPID_Response_errorCode = 0;			// 에러코드

	// Common
	private static String requestUrl;

	/**
	 * A single shared instance whose print_error receives the parsed response whenever an endpoint
	 * returns a non-200 status.
	 */
	private static final ucpidAPIError apiError = new ucpidAPIError();

	/* 기본틀 함수 */
	// API 경로를 메서드 이름으로 바꿔 리플렉션으로 호출
	public static void api_call(String svr_ip, String api_path, HashMap<String, String> body_args) throws IOException {

		// Kept in a static field because the reflected endpoint methods read requestUrl for their
		// request and response summaries instead of taking it as a parameter.
		requestUrl = svr_ip + api_path;

		try {

			// Example: "/v1/ocsp/cert-status" becomes "_v1_ocsp_cert_status", which takes the URL
			// string and opens its own GET connection. "/oauth/2.0/api/token" becomes
			// "_oauth_2_0_api_token", which is handed a connection opened here.
			if (api_path.contains("ocsp")) {
				Method method = ucpidAPIHandler.class.getMethod(api_path.replaceAll("[./-]", "_"), String.class, HashMap.class);
				method.invoke(null, requestUrl, body_args);
			} else {
				URL url = new URL(requestUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// If no public static method matches the derived name, NoSuchMethodException is
				// only printed, so api_call returns without sending a request.
				Method method = ucpidAPIHandler.class.getMethod(api_path.replaceAll("[./-]", "_"), HttpURLConnection.class, HashMap.class);
				method.invoke(null, conn, body_args);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// 무시
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the endpoint arrive wrapped. An IOException is rethrown as
			// itself, and anything else (a JSON or number-format error, for example) is wrapped in
			// a new IOException, so callers only see IOException.
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw new IOException(e.getCause());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	// OAuth 2.0 / 인증 토큰 발급 API
	public static void _oauth_2_0_api_token(HttpURLConnection conn, HashMap<String, String> body_args)
			throws IOException, NoSuchAlgorithmException {

		String body_data = "";
		JSONObject response = null;

		// 요청 메시지 설정
		body_data = ucpidAPIUtils.body_url_encoder(body_args);

		// Connection 설정
		conn.setRequestMethod("POST");
		// This body is form-encoded, while the other endpoints all send JSON bodies.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

		// Body 입력
		conn.setDoOutput(true);
		// writeBytes keeps only the low byte of each char, which is enough because URL encoding
		// leaves only ASCII characters.
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.writeBytes(body_data);
		dos.close();

		// Response 수신
		response = ucpidAPIUtils.summary_response("OAuth Token 응답", requestUrl, conn);

		// 에러코드 초기화
		UCPID_Response_errorCode = 0;

		// HttpURLConnection caches the status already read inside summary_response, so no second
		// request is made. On 200 the token is kept for later calls; otherwise err_code must be a
		// numeric string or parseInt throws.
		if (conn.getResponseCode() == 200) {
			accessToken = response.getString("access_token");
		} else {
			UCPID_Response_errorCode = Integer.parseInt(response.getString("err_code"));
		}

	}

	// 인증서 기반 본인확인 서비스 API
	// 전자서명 검증 API
	public static void _v1_verification_signed_data_cms(HttpURLConnection conn, HashMap<String, String> body_args)
			throws IOException, NoSuchAlgorithmException {

		String body_data = "";
		JSONObject response = null;

		// Access 토큰 확인
		if (accessToken.length() == 0) {
			// Returns before anything is written, so no request goes out and the stored response
			// fields keep their previous values.
			System.out.println("API에서 사용할 토큰이 존재하지 않습니다.");
			return;
		}

		// 요청 메시지 설정
		body_data = ucpidAPIUtils.body_json_encoder(body_args);

		// Connection 설정
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		// Uses the token stored by the earlier OAuth call.
		conn.setRequestProperty("Authorization", "Bearer " + accessToken);

		// Body 입력
		conn.setDoOutput(true);
		
		// Request 정보 출력
		ucpidAPIUtils.summary_request("전자서명 검증 요청", requestUrl, conn, body_data);

		// summary_request runs before the body is written because it reads request properties, and
		// HttpURLConnection refuses that once writing has opened the connection.
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.writeBytes(body_data);
		dos.close();

		// Response 수신
		response = ucpidAPIUtils.summary_response("전자서명 검증 응답", requestUrl, conn);

		// On 200 the response is only printed by summary_response; nothing is stored.
		if (conn.getResponseCode() != 200)
		{
			apiError.print_error(response);
		}
	}

	// 인증서 기반 본인확인 서비스 API
	// 원문없는 전자서명 검증 API
	public static void _v1_verification_signed_data_cms_without_content(HttpURLConnection conn,
			HashMap<String, String> body_args) throws IOException, NoSuchAlgorithmException {

		String body_data = "";
		JSONObject response = null;

		// Access 토큰 확인
		if (accessToken.length() == 0) {
			System.out.println("API에서 사용할 토큰이 존재하지 않습니다.");
			return;
		}

		// 요청 메시지 설정
		body_data = ucpidAPIUtils.body_json_encoder(body_args);

		// Connection 설정
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Authorization", "Bearer " + accessToken);

		// Body 입력
		conn.setDoOutput(true);

		// Request 정보 출력
		ucpidAPIUtils.summary_request("원문없는 전자서명 검증 요청", requestUrl, conn, body_data);

		// Same order as the signed-data endpoint: summary first, then the body write.
		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.writeBytes(body_data);
		dos.close();

		// Response 수신
		response = ucpidAPIUtils.summary_response("원문없는 전자서명 검증 응답", requestUrl, conn);

		// Non-200 responses go to the error printer and do not change UCPID_Response_errorCode.
		if (conn.getResponseCode() != 200)
		{
			apiError.print_error(response);
		}
		
	}

	// 인증서 기반 본인확인 서비스 API
	// 실시간 인증서 상태 조회 API
	public static void _v1_ocsp_cert_status(String svr_ip, HashMap<String, String> body_args) {

		// Here svr_ip receives the full requestUrl from api_call, not just a host.
		String body_data = "";
		JSONObject response = null;

		// Access 토큰 확인
		if (accessToken.length() == 0) {
			System.out.println("API에서 사용할 토큰이 존재하지 않습니다.");
			return;
		}

		// The JSON body is built only to pull serial_no and ca_type back out for the query string.
		// If either field is missing, getString throws and the catch below prints it.
		try {

			// 요청 메시지 설정
			body_data = ucpidAPIUtils.body_json_encoder(body_args);

			// Body_data JSON 파싱
			JSONObject json_body = new JSONObject(body_data);

			// 요청 URL 설정(Get)
			String statusUrl = svr_ip + "?serial_no=" + json_body.getString("serial_no") + "&ca_type=" + json_body.getString("ca_type");

			URL url = new URL(statusUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Connection 설정
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Authorization", "Bearer " + accessToken);

			// Body 입력
			conn.setDoOutput(true);

			// Request 정보 출력
			ucpidAPIUtils.summary_request("실시간 인증서 상태 조회 요청", statusUrl, conn, body_data);

			// Response 수신
			response = ucpidAPIUtils.summary_response("실시간 인증서 상태 조회 응답", statusUrl, conn);

			if (conn.getResponseCode() == 200) {

				// Tests run in this order and the first substring found wins; a status matching
				// none of the three prints nothing.
				if (response.getString("status").contains("valid")) {
					System.out.println("인증서 상태 : 유효한 인증서");
				} else if (response.getString("status").contains("revoked")) {
					System.out.println("인증서 상태 : 폐지된 인증서");
				} else if (response.getString("status").contains("unknown")) {
					System.out.println("인증서 상태 : 알 수 없는 인증서");
				}

			} else {
				apiError.print_error(response);
			}

		} catch (Exception e) {
			// Every exception, I/O included, is printed and swallowed here, so api_call never sees
			// a failure from this endpoint.
			e.printStackTrace();
		}
	}

	// 기관별 인증서 기반 본인확인 서비스 API
	public static void _v1_ucpid_ucpid_info(HttpURLConnection conn, HashMap<String, String> body_args)
			throws IOException, NoSuchAlgorithmException {

		String body_data = "";
		JSONObject response = null;

		// Access 토큰 확인
		if (accessToken.length() == 0) {
			System.out.println("API에서 사용할 토큰이 존재하지 않습니다.");
			return;
		}

		// 요청 메시지 설정
		body_data = ucpidAPIUtils.body_json_encoder(body_args);

		// Connection 설정
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Authorization", "Bearer " + accessToken);

		// Body 입력
		conn.setDoOutput(true);

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.writeBytes(body_data);
		dos.close();

		// 에러코드 초기화
		UCPID_Response_errorCode = 0;
		
		// Response 수신
		response = ucpidAPIUtils.summary_response("인증서 기반 본인확인 서비스 응답", requestUrl, conn);
		
		// On error, err_code is also stored. A missing or non-numeric err_code throws, which
		// api_call turns into an IOException.
		if (conn.getResponseCode() != 200) {
			apiError.print_error(response);
			UCPID_Response_errorCode = Integer.parseInt(response.getString("err_code"));
		}
		else {
			// Every stored field is cleared before the new values are read, so a field absent or
			// null in this response reads as "" or 0 instead of keeping an earlier result.
			UCPID_Response_api_tran_id = "";
			UCPID_Response_dn = "";
			UCPID_Response_ci = "";
			UCPID_Response_ci2 = "";
			UCPID_Response_ci_update = 0;
			UCPID_Response_di = "";
			UCPID_Response_real_name = "";
			UCPID_Response_gender = 0;
			UCPID_Response_national_info = 0;
			UCPID_Response_birth_date = "";
			// has plus isNull skips both missing keys and JSON null. The String cast throws if the
			// server sends a non-string value.
			if (response.has("api_tran_id") && !response.isNull("api_tran_id")) {
				UCPID_Response_api_tran_id = (String) response.get("api_tran_id");
			}
			if (response.has("dn") && !response.isNull("dn")) {
				UCPID_Response_dn = (String) response.get("dn");
			}
			if (response.has("ci") && !response.isNull("ci")) {
				UCPID_Response_ci = (String) response.get("ci");
			}
			if (response.has("ci2") && !response.isNull("ci2")) {
				UCPID_Response_ci2 = (String) response.get("ci2");
			}
			if (response.has("ci_update") && !response.isNull("ci_update")) {
				// org.json getInt also accepts a numeric string such as "1".
				UCPID_Response_ci_update = response.getInt("ci_update");
			}
			if (response.has("di") && !response.isNull("di")) {
				UCPID_Response_di = (String) response.get("di");
			}
			if (response.has("real_name") && !response.isNull("real_name")) {
				UCPID_Response_real_name = (String) response.get("real_name");
			}
			if(response.has("gender") && !response.isNull("gender")) {
				UCPID_Response_gender = response.getInt("gender");
			}
			if(response.has("national_info") && !response.isNull("national_info")) {
				UCPID_Response_national_info	= response.getInt("national_info");
			}
			if(response.has("birth_date") && !response.isNull("birth_date")) {
				UCPID_Response_birth_date = (String) response.get("birth_date");
			}
		}
		
	}

	// 공통 서비스 API
	// 시점확인 토큰(TimeStampToken) 생성 API
	public static void _v1_tsa_time_stamp_token(HttpURLConnection conn, HashMap<String, String> body_args)
			throws IOException, NoSuchAlgorithmException {

		String body_data = "";
		JSONObject response = null;

		// Access 토큰 확인
		if (accessToken.length() == 0) {
			System.out.println("API에서 사용할 토큰이 존재하지 않습니다.");
			return;
		}

		// 요청 메시지 설정
		body_data = ucpidAPIUtils.body_json_encoder(body_args);

		// Connection 설정
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Authorization", "Bearer " + accessToken);

		// Body 입력
		conn.setDoOutput(true);

		// Request 정보 출력
		ucpidAPIUtils.summary_request("시점확인토큰(TimeStampToken) 생성 요청", requestUrl, conn, body_data);

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		dos.writeBytes(body_data);
		dos.close();

		// Response 수신
		response = ucpidAPIUtils.summary_response("시점확인토큰(TimeStampToken) 생성 응답", requestUrl, conn);

		// The token itself is not stored; a 200 response only appears in the printed summary.
		if (conn.getResponseCode() != 200) {
			apiError.print_error(response);
		}
	}

}
