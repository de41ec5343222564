/*
 * Loads an XML configuration file into a DOM with external entity and external DTD loading turned
 * off, keeps the parsed document in the static doc field, and copies each configured value into
 * static setters of KSBizFLogger and KSBizOcspProfile, logging each one. read must run before the
 * one-argument setNode, which looks values up in doc. Within read, the three log settings are
 * applied and a KSBizFLogger is constructed before any value is printed, since print writes
 * through that logger.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handling Config xml file
 * 
 * @see KSBizFLogger
 * @see KSBizOcspProfile
 */
public class KSBizXmlConfig {
  private static final Logger logger = Logger.getLogger(KSBizXmlConfig.class.getName());

  /**
   * Shared parsed document; it stays null until read succeeds, and each successful read replaces
   * it.
   */
  public static Document doc;

  /**
   * 설정 파일을 읽어 오는 함수
   * 
   * @param strConfFile
   *            설정 파일
   * @exception KSBizException
   *                파일 경로, 파일 내용 등의 오류시
   */
  public static void read(String strConfFile) throws KSBizException {
    DocumentBuilderFactory docBuilderFactory = null;
    DocumentBuilder docBuilder = null;

    try {
      docBuilderFactory = DocumentBuilderFactory.newInstance();
      // 외부 엔티티 및 외부 DTD 로딩 차단
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      docBuilderFactory.setExpandEntityReferences(false);
      docBuilder = docBuilderFactory.newDocumentBuilder();
      Document document = docBuilder.parse(new File(strConfFile));

      // normalize merges adjacent text nodes, so an element's whole text becomes its single first
      // child, which is what both setNode forms read.
      document.getDocumentElement().normalize();
      // Assigned only after a successful parse, so a malformed file leaves any previously loaded
      // document in place.
      doc = document;
      KSBizLogger.log("Config File : \"" + strConfFile + "\"");

      KSBizFLogger.setLogDir(setNode(document, "logDir"));
      KSBizFLogger.setLogExt(setNode(document, "logExt"));
      KSBizFLogger.setLogLevel(setNode(document, "logLevel"));
      // Created only after logDir, logExt and logLevel have been set; the print calls below come
      // after it.
      new KSBizFLogger();
      print("logDir", KSBizFLogger.getLogDir());
      print("logExt", KSBizFLogger.getLogExt());
      print("logLevel", KSBizFLogger.getLogLevel());

      String signCertName = setNode(document, "signCertName");
      KSBizOcspProfile.setSignCert(signCertName);
      print("signCertName", signCertName);

      String signPrikeyName = setNode(document, "signPrikeyName");
      KSBizOcspProfile.setSignPrikey(signPrikeyName);
      print("signPrikeyName", signPrikeyName);

      String signPassCode = setNode(document, "signPassCode");
      KSBizOcspProfile.setSignPassCode(signPassCode);
      // The real pass code is stored in the profile, but only a fixed mask is written to the log.
      print("signPassCode", "********");

      String issuerNameHash = setNode(document, "issuerNameHash");
      KSBizOcspProfile.setIssuerNameHash(issuerNameHash);
      print("issuerNameHash", issuerNameHash);

      String issuerKeyHash = setNode(document, "issuerKeyHash");
      KSBizOcspProfile.setIssuerKeyHash(issuerKeyHash);
      print("issuerKeyHash", issuerKeyHash);

      String caIp = setNode(document, "caIp");
      KSBizOcspProfile.setCaIp(caIp);
      print("caIp", caIp);

      String caPort = setNode(document, "caPort");
      KSBizOcspProfile.setCaPort(caPort);
      print("caPort", caPort);

      String myPort = setNode(document, "myPort");
      KSBizOcspProfile.setMyPort(myPort);
      print("myPort", myPort);

      // The element read is named timoutMilisec, and the same name is used in the log line.
      String timeoutMilisec = setNode(document, "timoutMilisec");
      KSBizOcspProfile.setTimeoutMilisec(timeoutMilisec);
      print("timoutMilisec", timeoutMilisec);
    } catch (ParserConfigurationException e) {
      // Each parse failure is rethrown as a KSBizException carrying only the original message;
      // KSBizExceptions from setNode are not caught here and reach the caller directly.
      throw new KSBizException("ParserConfigurationException occured : " + e.getMessage());
    } catch (SAXException e) {
      throw new KSBizException("SAXException occured : " + e.getMessage());
    } catch (IOException e) {
      throw new KSBizException("IOException occured : " + e.getMessage());
    }
  }

  /**
   * 설정 파일 내용을 로그에 기록하는 함수
   * 
   * @param tag
   *            설정 tag 이름
   * @param value
   *            설정 tag 값
   */
  public static void print(String tag, String value) {
    // For example, tag "caPort" with value "8080" gives "<caPort> = 8080".
    String msg = "<" + tag + "> = " + value;
    // setLogger is called before every message, not once per read.
    KSBizFLogger.setLogger();
    logger.info(msg);
  }

  /**
   * doc 필드에서 tag 값을 읽는 set Node
   * 
   * @param tag
   *            설정 tag 이름
   * @exception KSBizException
   *                tag 값이 텍스트가 아닌 경우
   */
  public static String setNode(String tag) throws KSBizException {
    Node nd = null;
    NodeList nl = null;
    nl = doc.getElementsByTagName(tag);
    nd = nl.item(0);
    // If doc is null, the tag is absent or the element is empty, a NullPointerException escapes
    // here rather than a KSBizException.
    nd = nd.getFirstChild();

    // Only a plain text first child passes; an element, comment or CDATA section is rejected, and
    // an accepted value is logged before being returned.
    if (nd.getNodeType() != Node.TEXT_NODE)
      throw new KSBizException("Invalid Config Type : " + tag);
    else
      KSBizLogger.log(tag + " = " + nd.getNodeValue());

    return nd.getNodeValue();
  }

  /**
   * KSBizXmlConfig.read함수용 set Node
   * 
   * @param doc
   *            설정 문서
   * @param tag
   *            설정 tag 이름
   * @exception KSBizException
   *                값 없음, tag 없음, 잘못된 값 형식 등 오류시
   */
  public static String setNode(Document doc, String tag) throws KSBizException {
    Node nd = null;
    NodeList nl = null;
    try {
      nl = doc.getElementsByTagName(tag);
      nd = nl.item(0);
      // item(0) is null when the tag is absent, and getFirstChild is null for an empty element;
      // either NullPointerException becomes the "No tag name or value" KSBizException below.
      nd = nd.getFirstChild();

      // This KSBizException is not caught by the NullPointerException handler, so it reaches the
      // caller unchanged; for example, <caIp><x/></caIp> fails here.
      if (nd.getNodeType() != Node.TEXT_NODE)
        throw new KSBizException("Invalid Config Type : \"" + tag + "\"");
    } catch (NullPointerException e) {
      throw new KSBizException("No tag name or value : \"" + tag + "\"");
    }

    // The text is returned exactly as written, without trimming, so "<caPort> 8080 </caPort>"
    // yields " 8080 ".
    return nd.getNodeValue();
  }
}
