package com.dalleria.ksbiz.servlet;

import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.ksbiz.data.KSBizLinkedList;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * HTTP 요청을 감싸서 암호화된 파라미터를 복호화하여 제공한다.
 */
public class KSBizHttpServletRequest extends HttpServletRequestWrapper
{
	/** 실제 요청에 대한 레퍼런스 */
	public HttpServletRequest req = null;

	/** KSBiz obj */
	protected KSBiz_v2 ksobj = null;

	/** multi form parameter */
	protected Hashtable  formParms = null;

	/** QUERY_STRING */
	protected String query_string = null;

	/** POSTING DATA 원문 */
	protected String posting_data = null;

	/** session ID */
	protected String sid;

	/** 복호화 캐릭터셋 */
	protected String decCharset = "UTF-8";

	protected String encParamName = "ksbizEnc";

	/**
	 * KS EXT ServletRequest 객체 생성자
	 * @param req HttpServletRequest
	 */
	public KSBizHttpServletRequest( HttpServletRequest req) 
	{
	    // getSession() creates a session if the request has none. A missing KSBIZ_SID attribute
	    // passes a null sid.
	    this(req, (String)req.getSession().getAttribute("KSBIZ_SID"), null);
	}

	/**
	 * KS EXT ServletRequest 객체 생성자
	 * @param req HttpServletRequest
	 * @param sid SessionId
	 */
	public KSBizHttpServletRequest( HttpServletRequest req, String sid) 
	{
		this( req, sid, null);
	}

	/**
	 * KS EXT ServletRequest 객체 생성자
	 * @param req HttpServletRequest
	 * @param sid SessionId
	 * @param decCharset 복호화 캐릭터셋
	 */
	public KSBizHttpServletRequest( HttpServletRequest req, String sid, String decCharset) 
	{
		super( req);

		try
		{
			this.req = req;
			this.sid = sid;
			this.formParms = new Hashtable();
			this.ksobj = new KSBiz_v2();
			this.ksobj.libInit();
			if(decCharset != null) this.decCharset = decCharset.toUpperCase();

			// A non-blank name from the library replaces the default ksbizEnc name, so this must
			// run before the encrypted parameter is read below.
			String paramName = this.ksobj.getParamName().trim();
			if(!"".equals(paramName))
				this.encParamName = paramName;

			this.ksobj.setCharset( this.decCharset);
		}
		catch(Exception e)
		{
			KSBizLogger.log( e);
		}

		// Read from the wrapped request, because this class's own getParameter only sees decoded
		// values, which are still empty here.
		String ksbizEnc = super.getParameter( this.encParamName);

		// URL 인코딩 미사용
		this.ksobj.setURLEncoding( false);
		String dec_data = this.ksobj.decodeEnv( ksbizEnc, this.sid);

		// QUERY_STRING parsing
		try
		{
			if(dec_data.length() > 0)
				parseQuery( dec_data);
		}
		catch( UnsupportedEncodingException e)
		{
			KSBizLogger.log( e);
		}
	}

	/**
	 * Query string parsing 메소드
	 * @param data QUERY STRING 원문
	 * @throws UnsupportedEncodingException
	 */
	private void parseQuery( String data) throws UnsupportedEncodingException
	{
		// Empty tokens and tokens with no name are skipped. A token without '=' or ending in '='
		// gets an empty value.
		String[] token = data.split( "&");
		String[] sub = null;
		String value = null;

		for(int i = 0; i < token.length; i++)
		{
			sub = token[i].split( "=");

			if(sub[0] != null && !"".equals(sub[0]))
			{
				// Hashtable에 Parameter가 없으면.. 새 linked List 만들기..
				if(!this.formParms.containsKey(sub[0]))
				{
					KSBizLinkedList lnkfld = new KSBizLinkedList();
					this.formParms.put( sub[0], lnkfld);
				}

				// Repeated names are appended in arrival order, so the first value is the first
				// occurrence.
				KSBizLinkedList lnkfld = (KSBizLinkedList)this.formParms.get(sub[0]);
				value = "";
				if(sub.length == 2)
					value = sub[1];

				// URL-ENCODED 해제
				if(decCharset != null)
					lnkfld.append( URLDecoder.decode(value, decCharset));
				else
					lnkfld.append( URLDecoder.decode(value));
			}
		}
	}

	public int getContentLength()
	{
		if(posting_data != null)
			return posting_data.length();
		else
			return super.getContentLength();
	}

	public String getParameter( String parm_id)
	{
		return getParameterValue( parm_id);
		// multi arg 지원을 위해 별도 정의
	}

	/**
	 * 파라미터의 첫 번째 값을 반환한다.
	 * @param parm_id 파라미터 name
	 * @return
	 */
	public String getParameterValue( String parm_id)
	{
		String retval = null;
		KSBizLinkedList lnkfld = null;

		// With no decoded parameters, every name yields null. The wrapped request's own parameters
		// are never consulted.
		if(formParms.size() > 0)
		{
			// 이미 Hashtable이 채워져 있으면.. linked List 에서 첫 번째 값을 읽어 온다.
			lnkfld = (KSBizLinkedList)formParms.get( parm_id);
			// 없는 multi-Value 배열 요청시에 null 반환
			if(lnkfld == null) return null;

			if(lnkfld.size() > 0)
			{
				// Rewinds the list's shared cursor so each call returns the first value, which
				// means reading changes the list's state.
				lnkfld.reset();
				retval = (String)lnkfld.nextElement();
			}
			else
			{
				retval = null;  // string null
			}    
		}

		return retval;
	}

	public Enumeration getParameterNames()
	{
		return formParms.keys();
	}

	/**
	 * 파라미터의 모든 값을 배열로 반환한다.
	 * @param parm_id 파라미터 name
	 * @return
	 */
	public String[] getParameterValues( String parm_id)
	{
		KSBizLinkedList lnkfld = null;
		String[] retval = null;

		if(formParms.size() > 0)
		{
			lnkfld = (KSBizLinkedList)formParms.get( parm_id);
			// 없는 multi-Value 배열 요청시에 null 반환
			if(lnkfld == null) return null;

			if(lnkfld.size() > 0)
			{
				retval = new String[lnkfld.size()];
				lnkfld.reset();

				for(int j = 0; j < lnkfld.size(); j++)
					retval[j] = (String)lnkfld.nextElement();
			}
			else
			{
				retval = null;  // string null
			}
		}

		return retval;
	}

	/**
	 * 요청 파라미터의 Map을 반환한다.
	 * @return 요청 파라미터 Map. 넘어온 요청 파라미터가 없으면 size=0인 Map 반환
	 */
	public Map getParameterMap()
	{
		// Each call builds a new map whose values are String arrays, one entry per decoded name.
		Hashtable map = new Hashtable();
		Enumeration eParamNames = this.getParameterNames();
		String paramName = null;
		String[] paramValues = null;

		while(eParamNames.hasMoreElements())
		{
			paramName = (String)eParamNames.nextElement();
			paramValues = this.getParameterValues( paramName);
			if(paramValues == null) continue;
			
			if(!map.containsKey( paramName))
			{
				map.put( paramName, paramValues);
			}
		}

		return map;
	}
	
	/**
	 * KSBIZ 설정
	 * @param ksobj
	 */
	public void setKSBiz_v2( KSBiz_v2 ksobj)
	{
		this.ksobj = ksobj;
	}

	/**
	 * KSBIZ 반환
	 * @return KSBIZ Object
	 */
	public KSBiz_v2 getKSBiz_v2()
	{
		return this.ksobj;
	}

	/**
	 * 복호화 캐릭터셋 설정
	 * @param charset 복호화 캐릭터셋
	 */
	public void setDecCharset( String charset)
	{
		// Affects only later decoding. Values decoded in the constructor are not redone, and
		// unlike the constructor this does not upper-case the name.
		this.decCharset = charset;
	}

	/**
	 * 설정된 복호화 캐릭터셋 반환
	 * @return 복호화 캐릭터셋
	 */
	public String getDecCharset()
	{
		return this.decCharset;
	}
}
