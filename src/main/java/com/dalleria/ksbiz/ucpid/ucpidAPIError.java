/*
 * Turns an API error object into console output. The constructor fills a per-instance table that
 * maps six-digit error code strings to a short hint on how to handle each one. print_error then
 * reads err_code and err_msg from the JSON and prints both, followed by the hint looked up by that
 * code. The table is built once in the constructor and is only read afterwards.
 */
package com.dalleria.ksbiz.ucpid;

import java.util.HashMap;

import org.json.JSONObject;

public class ucpidAPIError {

	/**
	 * Keyed by the err_code string exactly as the API sends it, so lookups are exact: "900001 "
	 * with a trailing space finds no hint.
	 */
	private HashMap<String, String> errorDescriptions;
	
	/**
	 *
	 * API에서 발생한 에러에 대한 설명을 출력한다.
	 * @param obj 에러 정보가 포함된 JSONObject 객체
	 */
	public void print_error(JSONObject obj)
	{
		// getString throws a JSONException when the key is absent, so an object without err_code
		// prints nothing at all.
		System.out.println("오류 코드 : " + obj.getString("err_code"));
		// If err_msg is absent, the exception comes after the code line has already been written,
		// so output stops part-way.
		System.out.println("오류 메시지 : " + obj.getString("err_msg"));
		// A code with no entry makes get return null, and string concatenation prints that as the
		// text null. For example, err_code "123456" yields a hint line ending in null rather than
		// an exception.
		System.out.println("처리 방법 : " + errorDescriptions.get(obj.getString("err_code")));
	}
	
	public ucpidAPIError()
	{
		// Created fresh for each instance, so separate ucpidAPIError objects never share a table
		// or see changes to each other's.
		errorDescriptions = new HashMap<String, String>();
		// Entries are grouped by leading digit (9, 1, 2, 5, then 4). HashMap ignores insertion
		// order, so the grouping has no effect on lookup except where a key is put more than once.
		errorDescriptions.put("900001", "헤더 Authorization 필드에 \"Bearer [Access Token]\" 포함");
		errorDescriptions.put("900002", "결제원에게 문의");
		errorDescriptions.put("900003", "API 신청 시 발급받은 Client ID 확인");
		errorDescriptions.put("900004", "Client ID 활성화 처리");
		errorDescriptions.put("900005", "API 신청 시 발급받은 Client ID/Secret 확인");
		errorDescriptions.put("900006", "명세서의 지원 scope 확인");
		errorDescriptions.put("900007", "명세서의 지원 grant_type 확인");
		errorDescriptions.put("900011", "명세서의 요청 파라미터 확인");
		errorDescriptions.put("900012", "요청 파라미터 중복 확인");
		errorDescriptions.put("900013", "파라미터 확인");
		errorDescriptions.put("900101", "발급받은 Access Token 인지 확인");
		errorDescriptions.put("900102", "Access Token 다시 발급하여 요청");
		errorDescriptions.put("900105", "Access Token 발급 시 설정한 Scope인지 확인");
		errorDescriptions.put("900108", "Client ID/Secret 확인");
		errorDescriptions.put("900201", "명세서의 API URI 확인");
		errorDescriptions.put("900202", "결제원에 IP 등록 요청");
		errorDescriptions.put("900203", "초당 API 요청 한도 초과");
		errorDescriptions.put("900204", "일일 API 요청 한도 초과");
		errorDescriptions.put("900205", "이용기관의 과도한 API 호출");
		errorDescriptions.put("900301", "명세서의 API URI 확인");
		errorDescriptions.put("900401", "결제원에게 문의");
		errorDescriptions.put("900402", "결제원에게 문의");
		errorDescriptions.put("100001", "결제원에게 문의하여 API 사용을 위한 기관코드 등록");
		errorDescriptions.put("100002", "명세서를 참고하여 요청에 signature 파라미터 추가");
		errorDescriptions.put("100003", "명세서를 참고하여 올바른 signature 값 추가");
		errorDescriptions.put("100004", "명세서를 참고하여 signature 값을 BASE64 URL SAFE 인코딩하여 요청");
		errorDescriptions.put("100005", "명세서를 참고하여 요청에 hash_algorithm 파라미터 추가");
		errorDescriptions.put("100006", "명세서를 참고하여 올바른 hash_algorithm 값 추가");
		errorDescriptions.put("100007", "명세서를 참고하여 요청에 hashed_plain 파라미터 추가");
		errorDescriptions.put("100008", "명세서를 참고하여 hashed_plain 값을 BASE64 URL SAFE 인코딩하여 요청");
		errorDescriptions.put("100009", "명세서를 참고하여 요청 헤더에 올바른 Content-Type 값으로 요청");
		errorDescriptions.put("100010", "명세서를 참고하여 요청에 signature 파라미터 추가/유효한 인증서로 전자서명문 생성 필요");
		errorDescriptions.put("100011", "유효한 인증서로 전자서명문 생성 필요");
		errorDescriptions.put("100122", "유효기간이 만료되지 않은 인증서로 전자서명문 생성 필요");
		errorDescriptions.put("100128", "인증서의 정책 확인 필요 (허용정책 : 은행/카드/보험용, 범용, 금융 인증서)");
		errorDescriptions.put("100131", "전자서명문의 ASN.1 포맷 확인");
		errorDescriptions.put("100132", "전자서명문의 ASN.1에서 허용하는 OID확인");
		errorDescriptions.put("100133", "전자서명문의 서명값와 해시값 확인");
		errorDescriptions.put("100134", "전자서명문 생성 시 서명자 정보");
		errorDescriptions.put("100137", "(현재 본인확인 정보를 확인하지 않음)");
		errorDescriptions.put("100138", "(현재 본인확인 정보를 확인하지 않음)");
		errorDescriptions.put("100140", "전자서명문이 올바른지 확인 후 결제원에게 문의");
		errorDescriptions.put("100200", "상세로그에 있는 OCSP API 오류코드를 보고 결제원에게 문의");
		// A put on a key already in the map replaces its value. For 100140, which is put several
		// times here, the map keeps only the text from the last put, and that is the one
		// print_error shows.
		errorDescriptions.put("100140", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("100140", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("100140", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("100140", "결제원에게 문의");
		errorDescriptions.put("200001", "결제원에게 문의하여 API 사용을 위한 기관코드 등록");
		errorDescriptions.put("200002", "명세서를 참고하여 serial_no 파라미터 추가");
		errorDescriptions.put("200003", "인증서 일련번호가 10진수가 맞는지 확인");
		errorDescriptions.put("200004", "명세서를 참고하여 허용하는 ca_type 값으로 요청");
		errorDescriptions.put("200100", "결제원에게 문의");
		errorDescriptions.put("200105", "결제원에게 문의");
		errorDescriptions.put("200110", "결제원에게 문의");
		errorDescriptions.put("200111", "결제원에게 문의");
		errorDescriptions.put("200120", "결제원에게 문의");
		errorDescriptions.put("200130", "결제원에게 문의");
		errorDescriptions.put("200150", "결제원에게 문의");
		errorDescriptions.put("200160", "결제원에게 문의");
		errorDescriptions.put("200170", "결제원에게 문의");
		errorDescriptions.put("200200", "결제원에게 문의");
		errorDescriptions.put("200201", "결제원에게 문의");
		errorDescriptions.put("200202", "결제원에게 문의");
		errorDescriptions.put("200203", "결제원에게 문의");
		errorDescriptions.put("200204", "결제원에게 문의");
		errorDescriptions.put("200300", "결제원에게 문의");
		errorDescriptions.put("200400", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("200401", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("200402", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("200403", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("200404", "나중에 다시 시도하거나 결제원에게 문의");
		errorDescriptions.put("200900", "결제원에게 문의");
		errorDescriptions.put("500001", "요청 메시지 포맷 확인");
		errorDescriptions.put("500002", "요청 JSON의 ucpid_request_info 확인");
		errorDescriptions.put("500003", "요청 JSON의 ucpid_request_info 확인");
		errorDescriptions.put("500004", "요청 JSON의 cp_code 확인");
		errorDescriptions.put("500005", "요청 JSON의 ucpid_nonce 확인");
		errorDescriptions.put("500006", "SDK에서 생성한 ucpid_request_info 서명문의 nonce와 요청 JSON의 nonce가 일치하는지 확인 필요");
		errorDescriptions.put("500007", "요청 JSON의 cp_code를 12자리로 설정");
		errorDescriptions.put("500900", "금융결제원에 문의");
		errorDescriptions.put("500200", "금융결제원에 문의");
		errorDescriptions.put("500201", "고객에게 금융결제원에 문의하여 본인확인 서비스 이용제한 해제하도록 안내");
		errorDescriptions.put("500202", "금융결제원에 문의하여 신용평가사 처리 확인");
		errorDescriptions.put("500203", "금융결제원에 등록된 모듈 정보로 요청");
		errorDescriptions.put("500204", "유효한 인증서로 본인확인 요청");
		errorDescriptions.put("500300", "금융결제원에 문의");
		errorDescriptions.put("400001", "금융결제원에 문의");
		errorDescriptions.put("400002", "금융결제원에 문의");
		errorDescriptions.put("400003", "금융결제원에 문의");
		errorDescriptions.put("400004", "금융결제원에 문의");
		errorDescriptions.put("400005", "금융결제원에 문의");
		errorDescriptions.put("400006", "금융결제원에 문의");
		errorDescriptions.put("400100", "전자서명 알고리즘 SHA256 여부 확인");
		errorDescriptions.put("400101", "관리자에게 문의");
		errorDescriptions.put("400102", "관리자에게 문의");
		errorDescriptions.put("400103", "관리자에게 문의");
		errorDescriptions.put("400104", "관리자에게 문의");
		errorDescriptions.put("400106", "관리자에게 문의");
		errorDescriptions.put("400107", "관리자에게 문의");
		errorDescriptions.put("400199", "관리자에게 문의");
		errorDescriptions.put("400400", "나중에 다시 시도하거나 관리자에게 문의");
		errorDescriptions.put("400401", "나중에 다시 시도하거나 관리자에게 문의");
		errorDescriptions.put("400402", "나중에 다시 시도하거나 관리자에게 문의");
		errorDescriptions.put("400403", "나중에 다시 시도하거나 관리자에게 문의");
		errorDescriptions.put("400404", "나중에 다시 시도하거나 관리자에게 문의");
		// Last entry. A new code needs one more put here, and a put with a key already listed
		// above would silently replace that earlier text.
		errorDescriptions.put("400900", "관리자에게 문의");
		
	}
	
}
