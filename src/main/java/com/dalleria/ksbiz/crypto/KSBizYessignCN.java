package com.dalleria.ksbiz.crypto;

/**
 * 금결원 인증서의 CN 레코드를 가져오는 클래스
 * 
 */
public class KSBizYessignCN {
  private String kName = null;
  private String eName = null;
  private String orgCode = null;
  private String id = null;

  public KSBizYessignCN(String cn) {
    int index = cn.lastIndexOf(')');
    // At least four characters must follow the last ')'; otherwise every field stays null. A null
    // cn throws NullPointerException.
    if (index == -1 || cn.length() < index + 5) {
      return;
    }

    // "Hong(HONG)0011123": ')' is at 9, orgCode "0011", id "123", kName "Hong", eName "HONG".
    orgCode = cn.substring(index + 1, index + 5);
    id = cn.substring(index + 5);

    index = cn.lastIndexOf('(');
    // Without '(', only orgCode and id are set.
    if (index == -1) {
      return;
    }
    kName = cn.substring(0, index);
    eName = cn.substring(index + 1, cn.lastIndexOf(')'));

  }// end of KSBizYessignCN()

  /**
   * CN의 한글 영역인 kName을 반환하는 함수
   * 
   * @return 한글 formal name
   */
  public String getKName() {
    return kName;
  }// end of getKName()

  /**
   * CN의 영문 영역인 eName을 반환하는 함수
   * 
   * @return 영문 formal name
   */
  public String getEName() {
    return eName;
  }// end of getEName()

  /**
   * CN의 organization code를 반환하는 함수
   * 
   * @return orgCode
   */
  public String getOrgCode() {
    return orgCode;
  }// end of getOrgCode()

  /**
   * CN의 ID 영역을 반환하는 함수
   * 
   * @return 사업자 등록 번호 or 주민번호
   */
  public String getId() {
    return id;
  }// end of getID()

}
