/*
 * Month constants that each carry a two-digit code, which toString returns, so JAN prints as "01".
 * getMonth maps such a code back to its constant.
 */
package com.solritra.persistence.model.enumeration;

public enum Month {

	JAN("01"),
	FEB("02"),
	MAR("03"),
	APR("04"),
	MAY("05"),
	JUN("06"),
	JUL("07"),
	AUG("08"),
	SEP("09"),
	OCT("10"),
	NOV("11"),
	DEC("12");

	private final String month;

	private Month(final String month) {
		this.month = month;
	}

	@Override
	public String toString() {
		return month;
	}

	/**
	 * Matches the text exactly. Months 1 to 9 accept either form ("1" or "01"), while 10 to 12
	 * accept only two digits. Anything else, including null, " 10" or "13", returns null.
	 */
	public static Month getMonth(String day) {
		Month month = null;
		if("01".equals(day) || "1".equals(day)) {
			month = JAN;
		} else if("02".equals(day) || "2".equals(day)) {
			month = FEB;
		} else if("03".equals(day) || "3".equals(day)) {
			month = MAR;
		} else if("04".equals(day) || "4".equals(day)) {
			month = APR;
		} else if("05".equals(day) || "5".equals(day)) {
			month = MAY;
		} else if("06".equals(day) || "6".equals(day)) {
			month = JUN;
		} else if("07".equals(day) || "7".equals(day)) {
			month = JUL;
		} else if("08".equals(day) || "8".equals(day)) {
			month = AUG;
		} else if("09".equals(day) || "9".equals(day)) {
			month = SEP;
		} else if("10".equals(day)) {
			month = OCT;
		} else if("11".equals(day)) {
			month = NOV;
		} else if("12".equals(day)) {
			month = DEC;
		}
		return month;
	}
}
