package com.dalleria.ksbiz;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class KSBiz_v2 implements Serializable {
    private byte[] a = null;		// encodeFileW() 에서 사용하는 키
    private static boolean e = false;
    private int p = 0;				// 에러 코드
    private String q = "Success";	// 에러 메시지
    private int C = -1;				// 라이센스 체크 결과 (-1 : 체크 안됨)
    private boolean D = false;		// 라이센스 체크 여부

    /** 
     * 함수 정의 : 파일 이중화 암호화 해제
     * 파라미터 1 : 복호화 결과 경로, 파일명
     * 파라미터 2 : 암호화된 파일 경로, 파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : RSA 개인키
     * 파라미터 6 : Kyber 개인키
     * 파라미터 7 : RSA 비밀번호
     * 파라미터 8 : Kyber 비밀번호
     */
    public void decodeEnvFile_H(String out_file, String env_file, byte[] byte_rsacert, byte[] byte_kybercert, 
    							byte[] byte_rsapriv, byte[] byte_kyberpriv, String rsapasswd, String kyberpasswd) {    	
        int nReturn = 0;
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFile_H() : RSLicense Check is failed";
        	return;
        }
        if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
            this.q = "decodeEnvFile_H() : outputFileName is null";
            return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
            this.q = "decodeEnvFile_H() : inputFileName is null";
            return;
        } else if (byte_rsacert == null || byte_rsacert.length == 0) {
        	this.p = -10025;
            this.q = "decodeEnvFile_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
        	this.p = -10025;
            this.q = "decodeEnvFile_H() : kyber_cert is null";
            return;
        } else if (byte_rsapriv == null || byte_rsapriv.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFile_H() : rsa_key is null";
            return;
        } else if (byte_kyberpriv == null || byte_kyberpriv.length == 0) {
            this.p = -10026;
            this.q = "decodeEnvFile_H() : kyber_key is null";
            return;
        } else if (rsapasswd == null || rsapasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFile_H() : rsa_passwd is null";
            return;
        } else if (kyberpasswd == null || kyberpasswd.length() == 0) {
            this.p = -10027;
            this.q = "decodeEnvFile_H() : kyber_passwd is null";
            return;
        }

        nReturn = KSBiz_v2_Native.decodeEnvFile_H(out_file, env_file,
                    	byte_rsacert, byte_rsacert.length, 
                    	byte_kybercert, byte_kybercert.length,
                    	byte_rsapriv, byte_rsapriv.length,
                    	byte_kyberpriv, byte_kyberpriv.length,
                    	rsapasswd,
                    	kyberpasswd
        				);

        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFile_H() : KSB_DeEnvelope_File_H() returned : " + nReturn;
            return;
        }
    }
    
    /**
     * 함수 정의 : X509 인증서를 이용하여 파일을 암호화
     * 파라미터 1 : 암호화 결과 경로/파일명
     * 파라미터 2 : 암호화 대상 경로/파일명
     * 파라미터 3 : X509인증서
     */
    public void encodeEnvFileX(String out_file, String env_file, byte[] byte_cert) {
        int nReturn = 0;

    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
        	this.q = "encodeEnvFileX() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10021;
        	this.q = "encodeEnvFileX() : inputFileName is null";
        	return;
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10022;
        	this.q = "encodeEnvFileX() : cert is null";
            return;
        }
       
        nReturn = KSBiz_v2_Native.encodeEnvFileX(out_file, env_file, byte_cert, byte_cert.length);
        if (nReturn < 0) {
        	this.p = nReturn;
        	this.q = "encodeEnvFileX() : KSB_Envelope_FileX() returned : " + nReturn;
            return;
        }
    }
    
    /* 
     * 함수 정의 : 파일을 X509 인증서를 이용하여 Legacy, KCMVP, Modern 알고리즘으로 암호화
     * 파라미터 1 : 파일 암호화 결과 경로/파일명
     * 파라미터 2 : 평문 입력된 경로/파일명
     * 파라미터 3 : X509인증서
     * 파라미터 4 : Algo 선택자(Legacy : 1 , KCMVP : 2, Modern : 3, 미입력시 Legacy)
     */
    public void encodeEnvFileX(String out_file, String env_file, byte[] byte_cert, int encAlg) {
    	int nReturn = 0;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
    		this.q = "encodeEnvFileX() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10021;
    		this.q = "encodeEnvFileX() : inputFileName is null";
    		return;
    	} else if (byte_cert == null || byte_cert.length == 0) {
    		this.p = -10022;
    		this.q = "encodeEnvFileX() : cert is null";
    		return;
    	}
    	// 선택자를 네이티브 알고리즘 코드로 변환
    	int nEnc_alg = 10;
    	if (encAlg == 1) {
    		nEnc_alg = 10;
    	} else if (encAlg == 2) {
    		nEnc_alg = 12;
    	} else if (encAlg == 3) {
    		nEnc_alg = 13;
    	}
    	
    	nReturn = KSBiz_v2_Native.encodeEnvFileX_withencAlg(out_file, env_file, byte_cert, byte_cert.length, nEnc_alg);
    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "encodeEnvFileX() : KSB_Envelope_FileX() returned : " + nReturn;
    		return;
    	}
    }
    
    /* 
     * 함수 정의 : 파일을 Legacy, KCMVP, Modern 알고리즘으로 암호화
     * 파라미터 1 : 파일 암호화 결과 경로/파일명
     * 파라미터 2 : 평문 입력된 경로/파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : Algo 선택자(Legacy : 1 , KCMVP : 2, Modern : 3, 미입력시 Legacy)
     */
    public void encodeEnvFileX_H(String out_file, String env_file, byte[] byte_rsacert, byte[] byte_kybercert, int encAlg) {
    	int nReturn = 0;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX_H() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
    		this.q = "encodeEnvFileX_H() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10021;
    		this.q = "encodeEnvFileX_H() : inputFileName is null";
    		return;
    	} else if (byte_rsacert == null || byte_rsacert.length == 0) {
            this.p = -10022;
            this.q = "encodeEnvFileX_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
            this.p = -10022;
            this.q = "encodeEnvFileX_H() : kyber_cert is null";
            return;
        }
    	// 선택자를 네이티브 알고리즘 코드로 변환
    	int nEnc_alg = 10;
    	if (encAlg == 1) {
    		nEnc_alg = 10;
    	} else if (encAlg == 2) {
    		nEnc_alg = 12;
    	} else if (encAlg == 3) {
    		nEnc_alg = 13;
    	}
    	
		nReturn = KSBiz_v2_Native.encodeEnvFileX_withencAlg_H(out_file, env_file, byte_rsacert, byte_rsacert.length, byte_kybercert, byte_kybercert.length, nEnc_alg);
		    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "encodeEnvFileX_H() : KSB_Envelope_FileX_H() returned : " + nReturn;
    		return;
    	}
    }
    
    /**
     * 함수 정의 : X509 인증서를 이용하여 버퍼를 암호화한다.
     * 파라미터 1 : 암호화 대상 버퍼
     * 파라미터 2 : 비밀번호
     * 파라미터 3 : X509 인증서
     */
    public byte[] encodeEnvBufX(byte[] in_buf, String passwd, byte[] byte_cert) {
        byte[] out_buf = null;
        int nReturn = 0;
        byte[] byte_passwd = null;
     
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "encodeEnvBufX() : RSLicense Check is failed";
        	return null;
        } else if (in_buf == null || in_buf.length == 0) {
        	this.p = -10378;
            this.q = "encodeEnvBufX() : input is null";
            return "".getBytes();
        } else if (passwd == null) {
        	this.p = -10378;
            this.q = "encodeEnvBufX() : input is null";
            return "".getBytes();
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10379;
            this.q = "encodeEnvBufX() : cert is null";
            return "".getBytes();
        }
        try {
            byte_passwd = passwd.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10386;
            this.q = "encodeEnvBufX() : UnsupportedEncodingException";
            return "".getBytes();
        }

        out_buf = new byte[in_buf.length + 1024];
        nReturn = KSBiz_v2_Native.encodeEnvBufX(out_buf, in_buf, in_buf.length, byte_passwd, byte_passwd.length, byte_cert, byte_cert.length);
        if (nReturn > 0) {
            try {
                byte[] byte_tmp = new byte[nReturn];
                System.arraycopy(out_buf, 0, byte_tmp, 0, nReturn);
                return byte_tmp;
            } catch (Exception e) {
            	this.p = -10380;
                this.q = "encodeEnvBufX() : arraycopy failed : " + e.getMessage();
                return "".getBytes();
            }
        } else {
        	this.p = nReturn;
            this.q = "encodeEnvBufX() : KSB_encodeEnvBufX() returned : " + nReturn;
            return "".getBytes();
        }
       
        
    }

    /**
     * 함수 정의 : X509인증서와 비밀번호를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : X509 인증서
     * 파라미터 4 : 개인키
     * 파리미터 5 : 비밀번호
     */
    public void decodeEnvFileX(String out_file, String env_file, byte[] byte_cert, byte[] byte_key, String passwd) {
        byte[] byte_envpath = null;
        byte[] byte_outputpath = null;
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileX() : RSLicense Check is failed";
        	return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
        	this.q = "decodeEnvFileX() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
        	this.q = "decodeEnvFileX() : inputFileName is null";
        	return;
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10025;
        	this.q = "decodeEnvFileX() : cert is null";
        	return;
        } else if (byte_key == null || byte_key.length == 0) {
        	this.p = -10026;
        	this.q = "decodeEnvFileX() : key is null";
        	return;
        } else if (passwd == null || passwd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX() : passwd is null";
            return;
        }
        try {
            byte_envpath = env_file.getBytes("euc-kr");
            byte_outputpath = out_file.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10361;
        	this.q = "decodeEnvFileX() : UnsupportedEncodingException";
        	return;
        }
        
        nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
        if(nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFileX() : KSB_DeEnvelope_FileX() returned : " + nReturn;
            return;
        }
    }
    

    /**
     * 함수 정의 : X509인증서와 비밀번호를 이용하여 파일을 이중화 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : RSA 개인키
     * 파라미터 6 : Kyber 개인키
     * 파라미터 7 : RSA 비밀번호
     * 파리미터 8 : Kyber 비밀번호
     */
    public void decodeEnvFileX_H(String out_file, String env_file,
    							byte[] byte_rsacert, byte[] byte_kybercert,
    							byte[] byte_rsakey, byte[] byte_kyberkey,
    							String rsapasswd, String kyberpasswd) {
        byte[] byte_envpath = null;
        byte[] byte_outputpath = null;
        int nReturn = 0;
        
        this.p = 0;
    	if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileX_H() : RSLicense Check is failed";
            return;
    	} else if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
        	this.q = "decodeEnvFileX_H() : outputFileName is null";
        	return;
    	} else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
        	this.q = "decodeEnvFileX_H() : inputFileName is null";
        	return;
    	} else if (byte_rsacert == null || byte_rsacert.length == 0) {
            this.p = -10025;
            this.q = "decodeEnvFileX_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
        	this.p = -10025;
        	this.q = "decodeEnvFileX_H() : kyber_cert is null";
        	return;
        } else if (byte_rsakey == null || byte_rsakey.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFileX_H() : rsa_key is null";
            return;
        } else if (byte_kyberkey == null || byte_kyberkey.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFileX_H() : kyber_key is null";
            return;
        } else if (rsapasswd == null || rsapasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX_H() : rsa_passwd is null";
            return;
        } else if (kyberpasswd == null || kyberpasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX_H() : kyber_passwd is null";
            return;
        }
        try {
            byte_envpath = env_file.getBytes("euc-kr");
            byte_outputpath = out_file.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10361;
        	this.q = "decodeEnvFileX_H() : UnsupportedEncodingException";
        	return;
        }
        
    	nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul_H(byte_outputpath, byte_outputpath.length, byte_envpath, 
    												byte_envpath.length, 
													byte_rsacert, byte_rsacert.length, 
													byte_kybercert, byte_kybercert.length, 
													byte_rsakey, byte_rsakey.length, 
													byte_kyberkey, byte_kyberkey.length, 
													rsapasswd, kyberpasswd
    												);


    	if(nReturn < 0) {
    		this.p = nReturn;
    		this.q = "[test] decodeEnvFileX_H() : KSB_DeEnvelope_FileX_H() returned : " + nReturn;
    		return;
    	}
    }
    
    
    /**
     * 함수 정의 : X509인증서와 비밀번호 이용하여 버퍼를 복호화 한다.
     * 파라미터 1 : 암호화된 버퍼
     * 파라미터 2 : X509 인증서
     * 파리미터 3 : 개인키
     * 파라미터 4 : 비밀번호
     */
    public byte[] decodeEnvBufX(byte[] env_buf, byte[] byte_cert, byte[] byte_key, String passwd) {
        byte[] out_buf = null;
        int nReturn;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvBufX() : RSLicense Check is failed";
        	return null;
        } else if (env_buf == null || env_buf.length == 0) {
        	this.p = -10381;
        	this.q = "decodeEnvBufX() : input is null";
        	return "".getBytes();
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10382;
        	this.q = "decodeEnvBufX() : cert is null";
        	return "".getBytes();
        } else if (byte_key == null || byte_key.length == 0) {
        	this.p = -10383;
        	this.q = "decodeEnvBufX() : key is null";
        	return "".getBytes();
        } else if (passwd == null || passwd.length() == 0) {
        	this.p = -10384;
            this.q = "decodeEnvBufX() : passwd is null";
            return "".getBytes();
        }
        out_buf = new byte[env_buf.length];
        nReturn = KSBiz_v2_Native.decodeEnvBufX(out_buf, env_buf, env_buf.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
        if(nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvBufX() : KSB_DeEnvelope_BufX() returned : " + nReturn;
            return "".getBytes();
        }
        byte[] byte_tmp = new byte[nReturn];
        try{
        	System.arraycopy(out_buf, 0, byte_tmp, 0, nReturn);
        }catch(Exception e){
        	this.p = -10385;
            this.q = "decodeEnvBufX() : arraycopy failed : " + e.getMessage();
        	return "".getBytes();
        }
        return byte_tmp;
    }
    
    /**
     * 함수 정의 : X509인증서와 개인키, 비밀번호를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : 인증서(X509)
     * 파라미터 4 : 개인키
     * 파라미터 5 : 비밀번호
     * 파라미터 6 : 경로 문자셋 선택자 (1 : EUC-KR, 2 : UTF-8, 그 외 : 기본 문자셋)
     */
    public void decodeEnvFileX(String out_file, String env_file, byte[] byte_cert, byte[] byte_key, String passwd, int encAlg) {
    	byte[] byte_envpath = null;
    	byte[] byte_outputpath = null;
    	int nReturn;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "decodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10023;
    		this.q = "decodeEnvFileX() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10024;
    		this.q = "decodeEnvFileX() : inputFileName is null";
    		return;
    	} else if (byte_cert == null || byte_cert.length == 0) {
    		this.p = -10025;
    		this.q = "decodeEnvFileX() : cert is null";
    		return;
    	} else if (byte_key == null || byte_key.length == 0) {
    		this.p = -10026;
    		this.q = "decodeEnvFileX() : key is null";
    		return;
    	} else if (passwd == null || passwd.length() == 0) {
    		this.p = -10027;
    		this.q = "decodeEnvFileX() : passwd is null";
    		return;
    	}
    	if (encAlg == 1) {
        	try {
        		byte_envpath = env_file.getBytes("EUC-KR");
        		byte_outputpath = out_file.getBytes("EUC-KR");
        	} catch (UnsupportedEncodingException use) {
        		this.p = -10361;
        		this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
        		return;
        	}
    	} else if (encAlg == 2) {
    		try {
    			byte_envpath = env_file.getBytes("UTF-8");
    			byte_outputpath = out_file.getBytes("UTF-8");
    		} catch (UnsupportedEncodingException use) {
    			this.p = -10361;
    			this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
    			return;
    		}
    	} else {
    		byte_envpath = env_file.getBytes();
    		byte_outputpath = out_file.getBytes();
    	}
    	
    	nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
    	if(nReturn < 0) {
    		this.p = nReturn;
    		this.q = "decodeEnvFileX() : KSB_DeEnvelope_File() returned : " + nReturn;
    		return;
    	}
    }

    /**
     * 함수 정의 : 설정된 키(a)를 이용하여 파일을 암호화한다.
     * 파리미터 1 : 암호화 결과 경로/파일명
     * 파리미터 2 : 평문 입력 경로/파일명
     */
    public void encodeFileW(String out_file, String env_file) {
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "encodeFileW() : RSLicense Check is failed";
            return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10028;
        	this.q = "encodeFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10029;
        	this.q = "encodeFileW() : inputFileName is null";
        	return;
        }

        nReturn = KSBiz_v2_Native.encodeFileW(this.a, out_file, env_file);
        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "encodeEnvFileW() : KSB_Envelope_FileW() returned : " + nReturn;
            return;
        }
    }

    /**
     * 함수 정의 : 라이브러리에 등록되어 있는 키를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     */
    public void decodeEnvFileW(String out_file, String env_file) {
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileW() : RSLicense Check is failed";
            return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10030;
        	this.q = "decodeEnvFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10031;
        	this.q = "decodeEnvFileW() : inputFileName is null";
        	return;
        }

        nReturn = KSBiz_v2_Native.decodeEnvFileW(out_file, env_file);
        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFileW() : KSB_DeEnvelope_FileW() returned : " + nReturn;
            return;
        }
    }

    /**
     * 함수 정의 : 라이브러리에 등록되어 있는 키를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : 경로 문자셋 선택자 (1 : EUC-KR, 2 : UTF-8, 그 외 : 기본 문자셋)
     */
    public void decodeEnvFileW(String out_file, String env_file, int encAlg) {
    	int nReturn = 0;
    	
        this.p = 0;
    	if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileW() : RSLicense Check is failed";
    		return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10030;
        	this.q = "decodeEnvFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10031;
        	this.q = "decodeEnvFileW() : inputFileName is null";
        	return;
        }

    	byte[] byte_envpath = null;
    	byte[] byte_outputpath = null;
    	if (encAlg == 1) {
        	try {
        		byte_envpath = env_file.getBytes("EUC-KR");
        		byte_outputpath = out_file.getBytes("EUC-KR");
        	} catch (UnsupportedEncodingException use) {
        		this.p = -10361;
        		this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
        		return;
        	}
    	} else if (encAlg == 2) {
    		try {
    			byte_envpath = env_file.getBytes("UTF-8");
    			byte_outputpath = out_file.getBytes("UTF-8");
    		} catch (UnsupportedEncodingException use) {
    			this.p = -10361;
    			this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
    			return;
    		}
    	} else {
    		byte_envpath = env_file.getBytes();
    		byte_outputpath = out_file.getBytes();
    	}
    	
		nReturn = KSBiz_v2_Native.decodeEnvFileW_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length);
    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "decodeEnvFileW() : KSB_DeEnvelope_FileW() returned : " + nReturn;
    		return;
    	}
    }
   
    
    /**
     * 함수 정의 : 서명검증.
     * 파라미터 1 : 서명 수신 스트림
     * 파라미터 2 : 서명 거래를 위한 개인정보가 담긴 스트림
     */
    public byte[] verifySignIdv(byte[] in_buffer, byte[] in_buffer2) {
        byte[] out_buffer = null;
        int nReturn = 0;

        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "verifySignIdv() : RSLicense Check is failed";
            return null;
        } else if (in_buffer == null || in_buffer.length == 0) {
        	this.p = -10035;
        	this.q = "verifySignIdv() : input is null";
        	return "".getBytes();
        } else if (in_buffer2 == null || in_buffer2.length == 0) {
        	this.p = -10036;
        	this.q = "verifySignIdv() : vid is null";
        	return "".getBytes();
        }
        
        out_buffer = new byte[in_buffer.length];
        nReturn = KSBiz_v2_Native.verifySignIdv(out_buffer, in_buffer, in_buffer.length, in_buffer2, in_buffer2.length);
        if (nReturn > 0) {
            try {
                byte[] byte_tmp = new byte[nReturn];
                System.arraycopy(out_buffer, 0, byte_tmp, 0, nReturn);
                return byte_tmp;
            } catch (Exception e) {
            	this.p = -10066;
                this.q = "verifySignIdv() arraycopy failed : " + e.getMessage();
                return "".getBytes();
            }
        } else {
        	this.p = nReturn;
            this.q = "verifySignIdv() : KSB_SignIDV_Verify() returned : " + nReturn;
            return "".getBytes();
        }
    }
}
