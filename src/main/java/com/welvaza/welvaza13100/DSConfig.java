/*
 * Holds one configuration entry, a name and a value, and fills in the value lazily by asking
 * AppSettings.getConfigInfo for the set name. setName must be called before getValue; otherwise
 * the lookup uses the initial empty name.
 */
package com.welvaza.welvaza13100;

//This class is used to obtain the value of the key - value
public class DSConfig {

	public static final String CONFIG_NAME_CLIENTNUM = "ClientNum";

	public static final String CONFIG_NAME_BRAND = "Brand";

	public static final String CONFIG_NAME_SERVICEPROVIDER = "ServiceProvider";

	public static final String CONFIG_NAME_IPADDRESS = "IPAddress";

	public static final String CONFIG_NAME_PORT = "Port";

	public static final String CONFIG_NAME_ACCOUNTNUM = "AccountNum";

	public static final String CONFIG_NAME_PRIVATEKEY = "PrivateKey";

	public static final String CONFIG_NAME_ACCOUNTKEY = "AccountKey";

	public static final String CONFIG_NAME_WIFI = "Wifi";
	
	public static final String CONFIG_NAME_DBVERSION = "DB_VERSION";
        

	public static final String CONFIG_NAME_LOGINSTATUS = "LoginStatus";
	
	public static final String CONFIG_NAME_MAXGENS = "MaxGens";

	private String name = new String();
	private String value = new String();

	public void setValue() {
		this.value = AppSettings.getConfigInfo(name);
	}

	public String getValue() {
		// An empty cached value counts as not loaded, so if the lookup returns an empty string,
		// every later getValue call repeats it.
		if (this.value.equals("")) {
			setValue();
		}
		return this.value;
	}

	public void setName(String strName) {
		this.name = strName;
	}
}
