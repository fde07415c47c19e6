/*
 * A closed set of client device kinds, from phones and tablets to TVs, sync agents and the web.
 * The constants carry no data.
 */
package com.solritra.persistence.model.enumeration;

public enum DeviceType {

	ANDROID,
	ANDROID_TABLET,
	IPAD,
	IPHONE,
	IPOD,
	WINDOWS_PHONE,
	WINDOWS_TABLET,
	BLACKBERRY,
	WINDOWS_SYNC_AGENT,
	MAC_SYNC_AGENT,
	ROKU,
	APPLE_TV,
	SAMSUNG_TV,
	LG_TV,
	PANASONIC_TV,
	SONY_TV,
	VIZIO_TV,
	OPERA_TV,
	J2ME,
	WEB,
	WINDOWS_STORE;

}
