package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizFLogger;

import java.util.StringTokenizer;

/*!
  OCSP 클라이언트 설정

  로그 설정은 고정값으로, OCSP 관련 설정은 KSBIZCONF_ 로 시작하는 환경변수에서 읽어 들인다.
 */
public class KSXmlConfig
{
    /*!
      @brief 로그 설정과 OCSP 설정을 읽어 KSLogger, KSOcspProfile 에 저장한다.
      
      **<등록 설정 값>**
      <table>
      <tr><td>로그 파일 경로 (KSLogger).setLogDir             </td><td>  String </td></tr>
      <tr><td>로그 레벨 (KSLogger).setLogLevel          </td><td>  String </td></tr>
      <tr><td>로그 파일 확장자 (KSLogger).setLogExt          </td><td> String </td></tr>
      </table>
     */
    public static void read() throws KSException
    {
        String env;
            
        try {
            KSBizFLogger.setLogDir("current");
            KSBizFLogger.setLogExt("log");
            KSBizFLogger.setLogLevel("info");

            KSBizFLogger.info("<logDir> = " + KSBizFLogger.getLogDir());
            KSBizFLogger.info("<logExt> = " + KSBizFLogger.getLogExt());
            KSBizFLogger.info("<logLevel> = " + KSBizFLogger.getLogLevel());

            // OCSP 요청 시 클라이언트 서명 유무 설정
            KSOcspProfile.setOCSPClientSign("on");
           
            if (KSOcspProfile.getOCSPClientSign().equals("on"))
            {
                // OCSP 클라이언트의 서명을 위한 인증서
                env = System.getenv("KSBIZCONF_OCSPCERT");
                KSOcspProfile.setSignCert_ENV(env);
                KSBizFLogger.info("<signCertName> = " + env);

                // OCSP 클라이언트의 서명을 위한 개인키
                env = System.getenv("KSBIZCONF_OCSPPRIKEY");
                KSOcspProfile.setSignPrikey_ENV(env);
                KSBizFLogger.info("<signPrikeyName> = " + env);

                // 개인키의 비밀번호
                env = System.getenv("KSBIZCONF_OCSPPRIKEYCODE");
                KSOcspProfile.setSignPassCode(env);
                // The password value itself is never logged, only a mask.
                KSBizFLogger.info("<signPassCode> = ****");

                // OCSP 클라이언트의 서명을 위한 인증서
                env = System.getenv("KSBIZCONF_OCSPCERT_YESSIGNFINANCE");
                KSOcspProfile.setSignCert_YessignFinance_ENV(env);
                KSBizFLogger.info("<signCertName_YessignFinance> = " + env);

                // OCSP 클라이언트의 서명을 위한 개인키
                env = System.getenv("KSBIZCONF_OCSPPRIKEY_YESSIGNFINANCE");
                KSOcspProfile.setSignPrikey_YessignFinance_ENV(env);
                KSBizFLogger.info("<signPrikeyName_YessignFinance> = " + env);

                // 개인키의 비밀번호
                env = System.getenv("KSBIZCONF_OCSPPRIKEYCODE_YESSIGNFINANCE");
                KSOcspProfile.setSignPassCode_YessignFinance(env);
                KSBizFLogger.info("<signPassCode_YessignFinance> = ****");

            }

            // OCSP 서버 IP
            env = System.getenv("KSBIZCONF_OCSPCAIP");
            // ip[0] is the host and ip[1] is the path that follows it.
            String[] ip = parseUrl(env);

            KSOcspProfile.setCaIp(ip[0]);
            KSOcspProfile.setCaIpRemainder(ip[1]);

            KSBizFLogger.info("<caIp> = " + ip[0]);
            KSBizFLogger.info("<caIpRemainder> = " + ip[1]);
 
            // OCSP 서버 Port
            env = System.getenv("KSBIZCONF_OCSPCAPORT");
            KSOcspProfile.setCaPort(env);

            KSBizFLogger.info("<caPort> = " + env);

            // yessign 금융 OCSP 서버 IP
            env = System.getenv("KSBIZCONF_OCSPCAIP_YESSIGNFINANCE");
            // Only the host is kept for the second server, and its path part is discarded.
            ip = parseUrl(env);

            KSOcspProfile.setCaIp_YessignFinance(ip[0]);

            KSBizFLogger.info("<caIp_YessignFinance> = " + ip[0]);
 
            // yessign 금융 OCSP 서버 Port
            env = System.getenv("KSBIZCONF_OCSPCAPORT_YESSIGNFINANCE");
            KSOcspProfile.setCaPort_YessignFinance(env);

            KSBizFLogger.info("<caPort_YessignFinance> = " + env);

            // 사용자 OCSP 통신 포트
            KSOcspProfile.setMyPort("10019");

            KSBizFLogger.info("<myPort> = 10019");

            // 공인인증서 관련 모든 사용자 TimeOut 시간 (5초)
            KSOcspProfile.setTimeoutMilisec("5000");

            KSBizFLogger.info("<timoutMilisec> = 5000");

            // 수신 데이터에 대한 TimeOut 시간 (1초)
            KSOcspProfile.setOCSPServertimoutMilisec("1000");

            KSBizFLogger.info("<OCSPServertimoutMilisec> = 1000");

            // OCSP 프록시서버 ON, OFF 스위치
            env = System.getenv("KSBIZCONF_OCSPPROXYSWITCH");
            KSOcspProfile.setProxySwitch(env);

            KSBizFLogger.info("<proxySwitch> = " +env);

            // OCSP 프록시서버 IP
            env = System.getenv("KSBIZCONF_OCSPPROXYSERVERIP");
            KSOcspProfile.setProxyserverIp(env);

            KSBizFLogger.info("<proxyserverIp> = " +env);

            // OCSP 프록시서버 Port
            env = System.getenv("KSBIZCONF_OCSPPROXYSERVERPORT");
            KSOcspProfile.setProxyserverPort(env);

            KSBizFLogger.info("<proxyserverPort> = " +env);
    
            //  인증서폐지 상태 점검을 on/off
            KSOcspProfile.setcertStatusisgoodSwitch("off");
            
            KSBizFLogger.info("<certStatusisgoodSwitch> = off");
        }

        catch (KSException e) {
            // KSException passes through as is, and any other exception is wrapped, so callers
            // only see KSException.
            throw e;
        }

        catch (Exception e) {
            throw new KSException(e);
        }

    }

    /*!
      @brief URL 문자열을 Host, File 로 나눈다.
       
      @param url       URL 문자열
      @return          Host, File 명을 String Array에 담아 리턴
     */
    public static String[] parseUrl(String url)
    {
        StringTokenizer st = new StringTokenizer(url, "/");
        String[] tmp = new String[2];

        tmp[0] = st. nextToken();
        tmp[1] = "";

        if (st.countTokens() == 0) {
            tmp[1] = "/";
        }

        while (st.hasMoreElements()) {
            tmp[1] = tmp[1] + "/" + st.nextToken();
        }  

        return tmp;
    }
}
