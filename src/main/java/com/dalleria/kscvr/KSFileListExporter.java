/*
 * Searches a directory tree of certificate files. getFileCount recurses through every file under
 * src and parses each one with KSX509Util. When a file's subject DN matches dn (ignoring case) and
 * its subject key identifier equals keyID, it stores a copy of that certificate in caCertDer and
 * increments totalCount. The count is an instance field, so it accumulates across calls on the
 * same object. export starts listTree at the root path given to the constructor.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KSFileListExporter
{
	private StringBuffer buffer 			= new StringBuffer();
	private SimpleDateFormat dateFormat 	= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	private String rootPath;
	public byte[] caCertDer = null;
	public int totalCount = 0;
	
	public KSFileListExporter(){};
	public KSFileListExporter(String path) {
		this.rootPath = path;
	}
	
	public void export() throws IOException, KSException {
		int depth = 0;
		listTree(new File(rootPath), depth);
	}

	public int getFileCount(File src, String dn, byte[] keyID) throws IOException, KSException
	{
		if (src.isDirectory())
		{
			String[] child = src.list();
			for (int i=0; i<child.length; i++)
			{
				// Each recursive call returns the shared totalCount, so assigning it keeps the
				// running total. When several files match, caCertDer ends up holding the last one
				// found.
				totalCount = getFileCount(new File(src, child[i]), dn, keyID);
			}
		}
		else
		{
			byte[] derCert = KSBizUtil.readFile(src.getAbsolutePath());
			KSX509Util x509 = new KSX509Util(derCert);
			
			String subjectDN = x509.getSubjectDn();
			byte[] subjectKeyIdentifier = x509.getSubjectKeyIdentifier();
			
			if(subjectDN.equalsIgnoreCase(dn) && sameBytes(keyID, subjectKeyIdentifier))
			{
				caCertDer = new byte[derCert.length];
				System.arraycopy(derCert, 0, caCertDer, 0, derCert.length);
				totalCount++;
			}
		}
		
		return totalCount;
	}

	/**
	 * Compares lengths first, then bytes. Both arrays must be non-null because their lengths are
	 * read.
	 */
	private static boolean sameBytes(byte[] expected, byte[] actual)
	{
		boolean equal = true;
		int len = expected.length;
		if(len != actual.length)
		{
			equal = false;
		}
		else
		{
			for(int i=0; i<len; i++)
			{
				if(expected[i] != actual[i]) 
				{
					equal = false;
					break;
				}
			}
		}
		return equal;
	}
	/**
	 * Calls listFiles only for the filter's side effects; the returned array is not kept. Each
	 * directory entry recurses with depth + 1, and each file is parsed and tested against one
	 * fixed subject DN. A KSException is printed and does not stop the walk.
	 */
	private void listTree(File dir, final int depth) {
		dir.listFiles(new FileFilter() {
			public final boolean accept(File file) {
				boolean isAccept = false;
				dateFormat.format(new Date(file.lastModified()));
				
				for (int k = 0; k < depth; k++) {
					buffer.append("\t");
				}
				if (!file.isDirectory()) {
					try {
						byte[] derCert = KSBizUtil.readFile(file.getAbsolutePath());
						KSX509Util x509 = new KSX509Util(derCert);
						
						String subjectDN = x509.getSubjectDn();
						if(subjectDN.equalsIgnoreCase("cn=CA131000002,ou=GPKI,o=Government of Korea,c=KR"))
						{
							return true;
						}
					}
					catch (KSException e)
					{
						e.printStackTrace();
					}
					return false;
				}
				listTree(file, depth + 1);
				return isAccept;
			}
		});
	}
}
