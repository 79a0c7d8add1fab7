/*
 * Holds an app download URL and its version name.
 */
package com.wellavo.data;

public class Version {
	
	public String  appUrl ; //下载地址
	
	public String  versionName;  //版本号
	
}
