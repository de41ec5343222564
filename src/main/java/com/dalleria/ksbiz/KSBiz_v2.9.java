package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import java.io.Serializable;

public class KSBiz_v2 implements Serializable {

    // native context used by the key exchange and encrypt/decrypt calls
    private byte a[] = null;

    // native handle for the signed file
    private byte b[] = null;

    private static boolean e = false;

    // set once signVerifyFile() succeeds
    private boolean j = false;

    // last error code
    private int p = 0;

    // last error message
    private String q = "Success";

    // license check result
    private int C = -1;

    // license check passed
    private boolean D = false;

    public byte[] verifySignIdvW(byte data[], byte i_pReSignIDV[], String idn){
        int result = 0;

        p = 0;
        
        if(C == -1 && !D){
            p = -10715;
            q = "verifySignIdvW() : RSLicense Check is failed";
            return null;
        }

        if(data == null || data.length == 0){
            p = -10037;
            q = "verifySignIdvW() : input is null";
            return "".getBytes();
        }

        if(i_pReSignIDV == null || i_pReSignIDV.length == 0){
            p = -10038;
            q = "verifySignIdvW() : hashContent is null";
            return "".getBytes();
        }

        if(idn == null || idn.length() == 0){
            p = -10039;
            q = "verifySignIdvW() : idn is null";
            return "".getBytes();
        }

        byte org[] = new byte[data.length];

        if((result = KSBiz_v2_Native.verifySignIdvW(org, data, data.length, i_pReSignIDV, i_pReSignIDV.length, idn)) <= 0){
            p = result;
            q = "verifySignIdvW() : KSB_SignIDV_VerifyW() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(org,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10067;
            q = "verifySignIdvW() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    public void signFile(String outputFileName,String inputFileName, byte cert[], byte priv_key[], String password){
        int result = 0;

        p = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "signFile() : RSLicense Check is failed";
            return;
        }

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10040;
            q = "signFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10041;
            q = "signFile() : inputFileName is null";
            return;
        }

        if(cert == null || cert.length == 0){
            p = -10042;
            q = "signFile() : cert is null";
            return;
        }

        if(priv_key == null || priv_key.length == 0){
            p = -10043;
            q = "signFile() : key is null";
            return;
        }

        if(password == null || password.length() == 0){
            p = -10044;
            q = "signFile() : passwd is null";
            return;
        }

        if((result = KSBiz_v2_Native.signFile(outputFileName, inputFileName, cert, cert.length, priv_key, priv_key.length,password)) < 0){
            p = result;
            q = "signFile() : KSB_Sign_File() returned : " + result;
            return;
        }
    }

    public void signVerifyFile(String inputFileName){
        int result = 0;

        p = 0;
        j = false;

        if(C == -1 && !D){
            p = -10715;
            q = "signVerifyFile() : RSLicense Check is failed";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10045;
            q = "signVerifyFile() : inputFileName is null";
            return;
        }

        if((result = KSBiz_v2_Native.signVerifyFile(b, inputFileName)) < 0){
            p = result;
            q = "signVerifyFile() : KSB_SignVerify_File() returned : "+ result;
            return;
        }
        else{
            j = true;
        }
    }

    public void getOrgSignfile(String fileName){
        int result = 0;

        p = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "getOrgSignfile() : RSLicense Check is failed";
            return;
        }

        if(j == false){
            p = -10083;
            q = "getOrgSignfile() : signflag is false";
            return;
        }

        if((result = KSBiz_v2_Native.getOrgSignfile(b, fileName)) <= 0){
            p = result;
            q = "getOrgSignfile() : getOrgSignfile() returned : " + result;
            return;
        }
    }

    public byte[] getCertSignfile(){
        int result = 0;
        
        p = 0;

        byte temp[] = new byte[4096];

        if(C == -1 && !D){
            p = -10715;
            q = "getCertSignfile() : RSLicense Check is failed";
            return null;
        }

        if((result = KSBiz_v2_Native.getCertSignfile(b, temp)) <= 0){
            p = result;
            q = "getCertSignfile() : getCertSignfile() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10063;
            q = "getCertSignfile() : arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    public void compressFile(String outputFileName, String inputFileName){
        int result = 0;

        p = 0;

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10046;
            q = "compressFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10047;
            q = "compressFile() : inputFileName is null";
            return;
        }

        if((result = KSBiz_v2_Native.compressFile(outputFileName, inputFileName)) < 0){
            p = result;
            q = "compressFile() : KSB_Compress_File() returned : " + result;
            return;
        }
    }

    public void decompressFile(String outputFileName, String inputFileName){
        int result = 0;

        p = 0;

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10048;
            q = "decompressFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10049;
            q = "decompressFile() : inputFileName is null";
            return;
        }
        
        if((result = KSBiz_v2_Native.decompressFile(outputFileName, inputFileName)) < 0){
            p = result;
            q = "decompressFile() : KSB_UnCompress_File() returned : " + result;
            return;
        }
    }

    public int getErrorCode(){
        return p;
    }

    public String getErrorMsg(){
        return q;
    }

    public void sidCheckOn(){
        KSBiz_v2_Native.sidCheckOn();
    }

    public void sidCheckOff(){
        KSBiz_v2_Native.sidCheckOff();
    }

    public String clientInit(){

        p = 0;
        int result = 0;

        byte temp[] = new byte[4096];

        if((result = KSBiz_v2_Native.clientInit(a, temp)) < 0){
            p = result;
            q = "clientInit() : returned : " + result;
            return "";
        }

        byte temp1[] = new byte[result];
        try{
            System.arraycopy(temp,0,temp1,0,temp1.length);
        }catch(Exception e){
            p = -10090;
            q = "clientInit() arraycopy failed : " + e.getMessage();
            return "";
        }

        byte temp2[];
        try{
            temp2 = KSBizBase64.encode(temp1);
        }catch(Exception e){
            p = -10091;
            q = "clientInit() base64encode failed : " + e.getMessage();
            return "";
        }

        String res = new String(temp2);

        return res;
    }

    public String serverFinal(String input){
        byte temp1[];
        int result = 0;

        p = 0;

        if(input == null || input.length() == 0){
            p = -10092;
            q = "serverFinal() input is null";
            return "";
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10093;
            q = "serverFinal() Base64decode failed : " + e.getMessage();
            return "";
        }
        
        byte temp2[] = new byte[8096];
        if((result = KSBiz_v2_Native.serverFinal(a, temp2, temp1, temp1.length)) < 0){
            p = result;
            q = "serverFinal() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try{
            System.arraycopy(temp2,0,temp3,0,temp3.length);
        }catch(Exception e){
            p = -10094;
            q = "serverFinal() arraycopy failed : " + e.getMessage();
            return "";
        }

        byte temp4[];
        try{
            temp4 = KSBizBase64.encode(temp3);
        }catch(Exception e){
            p = -10095;
            q = "serverFinal() base64encode failed : " + e.getMessage();
            return "";
        }

        String res = new String(temp4);

        return res;
    }

    public void clientFinal(String input){

        p = 0;
        byte temp1[];
        int result = 0;

        if(input == null || input.length() == 0){
            p = -10096;
            q = "clientFinal() input is null";
            return;
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10097;
            q = "clientFinal() Base64decode failed : " + e.getMessage();
            return;
        }

        if((result = KSBiz_v2_Native.clientFinal(a, temp1, temp1.length)) < 0){
            p = result;
            q = "clientFinal() : returned : " + result;
            return;
        }

        p = result;
    }

    public String encrypt(String input){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encrypt() : RSLicense Check is failed";
            return "";
        }

        if(input == null || input.length() == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }

        byte temp1[] = new byte[input.length() + 100];

        if((result = KSBiz_v2_Native.encrypt(a, temp1, input.getBytes(), input.getBytes().length)) < 0){
            p = result;
            q = "encrypt() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encrypt() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    public String decrypt(String input){

        p = 0;
        byte temp1[];
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "decrypt() : RSLicense Check is failed";
            return "";
        }

        if(input == null || input.length() == 0){
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10103;
            q = "decrypt() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        if((result = KSBiz_v2_Native.decrypt(a, temp2, temp1, temp1.length)) < 0){
            p = result;
            q = "decrypt() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try{
            System.arraycopy(temp2,0,temp3,0,temp3.length);
        }catch(Exception e){
            p = -10104;
            q = "decrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        String res;
        try{
            res = a(temp3);
        }catch(KSBizException e){
            p = e.getErrorCode();
            q = "decrypt() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }

    public String encryptMsg(String msg,byte symKey[],byte recvCert[],int mode){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encryptMsg() : RSLicense Check is failed";
            return "";
        }

        if(msg == null || msg.length() == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }
        
        if(symKey == null || symKey.length == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }
        
        if(recvCert == null || recvCert.length == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }

        byte temp1[] = new byte[msg.length() + 100];
        
        if((result = KSBiz_v2_Native.encryptMsg(temp1, msg.getBytes(), msg.getBytes().length, 
                symKey, symKey.length, recvCert, recvCert.length, mode)) < 0){
            p = result;
            q = "encrypt() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encrypt() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    public String decryptMsg(String msg, byte symKey[], byte recvCert[], int mode) {
        p = 0;
        byte temp1[];
        int result = 0;

        if (C == -1 && !D) {
            p = -10715;
            q = "decryptMsg() : RSLicense Check is failed";
            return "";
        }

        if (msg == null || msg.length() == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }
        
        if (symKey == null || symKey.length == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }
        
        if (recvCert == null || recvCert.length == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }

        try {
            temp1 = KSBizBase64.decode(msg);
        } catch (Exception e) {
            p = -10103;
            q = "decrypt() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        if ((result = KSBiz_v2_Native.decryptMsg(temp2, temp1, temp1.length, 
                symKey, symKey.length, recvCert, recvCert.length, mode)) < 0) {
            p = result;
            q = "decrypt() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try {
            System.arraycopy(temp2, 0, temp3, 0, temp3.length);
        } catch (Exception e) {
            p = -10104;
            q = "decrypt() arraycopy failed : " + e.getMessage();
            return "";
        }

        String res;
        try {
            res = a(temp3);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "decrypt() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }

    
    public String encryptSym(String msg,byte symKey[],byte IV[],int mode){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encryptSym() : RSLicense Check is failed";
            return "";
        }

        if(msg == null || msg.length() == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }
        
        if(symKey == null || symKey.length == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }
        
        if(IV == null || IV.length == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }

        byte temp1[] = new byte[msg.length() + 100];
        
        if((result = KSBiz_v2_Native.encryptSym(temp1, msg.getBytes(), msg.getBytes().length, 
                symKey, symKey.length, IV, IV.length, mode)) < 0){
            p = result;
            q = "encryptSym() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encryptSym() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encryptSym() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    public String decryptSym(String msg, byte symKey[], byte IV[], int mode) {
        p = 0;
        byte temp1[];
        int result = 0;

        if (C == -1 && !D) {
            p = -10715;
            q = "decryptSym() : RSLicense Check is failed";
            return "";
        }

        if (msg == null || msg.length() == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }
        
        if (symKey == null || symKey.length == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }
        
        if (IV == null || IV.length == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }

        try {
            temp1 = KSBizBase64.decode(msg);
        } catch (Exception e) {
            p = -10103;
            q = "decryptSym() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        if ((result = KSBiz_v2_Native.decryptSym(temp2, temp1, temp1.length, 
                symKey, symKey.length, IV, IV.length, mode)) < 0) {
            p = result;
            q = "decryptSym() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try {
            System.arraycopy(temp2, 0, temp3, 0, temp3.length);
        } catch (Exception e) {
            p = -10104;
            q = "decryptSym() arraycopy failed : " + e.getMessage();
            return "";
        }

        String res;
        try {
            res = a(temp3);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "decryptSym() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }
    
    public byte[] digest(byte input[], int mode){
        int result = 0;
        
        if(C == -1 && !D){
            p = -10715;
            q = "digest() : RSLicense Check is failed";
            return null;
        }
        
        if(input == null || input.length == 0){
            p = -10105;
            q = "decrypt() input is null";
            return "".getBytes();
        }
        
        byte temp1[] = new byte[32];
        if((result = KSBiz_v2_Native.digest(temp1, input, input.length, mode)) < 0){
            p = result;
            q = "digest() : returned : " + result;
            return "".getBytes();
        }
        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp1,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10106;
            q = "digest() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    public byte[] envenc(byte content[], byte cert[]){
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "envenc() : RSLicense Check is failed";
            return null;
        }

        if(content == null || content.length == 0){
            p = -10014;
            q = "envenc() : input is null";
            return "".getBytes();
        }

        if(cert == null || cert.length == 0){
            p = -10015;
            q = "envenc() : cert is null";
            return "".getBytes();
        }

        byte temp[] = new byte[content.length + 2048];
        if((result = KSBiz_v2_Native.envenc(temp, content, content.length, cert, cert.length)) <= 0){
            p = result;
            q = "envenc() : KSB_Envelope() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10064;
            q = "envenc() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }
}
