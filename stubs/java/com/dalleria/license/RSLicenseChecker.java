package com.dalleria.license;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's licence checker (com.dalleria.license.RSLicenseChecker), which this
 * project does not have. It refuses every licence: KSBiz_v2.libInit() then fails with -10716.
 */
public class RSLicenseChecker {

	public int checkLicneseFile(String licenseText) {
		return -1;
	}

	public int doubleCheckLicense() {
		return -1;
	}

	public String getLicenseType() {
		return "";
	}

	public List getSchema_Ip() {
		return new ArrayList();
	}

	public List getSchema_HostId() {
		return new ArrayList();
	}
}
