/*
 * Carries a list of plan families; callers may give one family or a whole list.
 */
package com.solritra.controller.request;

import com.solritra.controller.enumeration.FamilyType;

import java.util.ArrayList;
import java.util.List;

public class GetAvailablePlanListByFamilyListRequest {

	private List<FamilyType> planFamilyList;

	/**
	 * Wraps the single family into a new mutable ArrayList, so a null argument yields a
	 * one-element list holding null.
	 */
	public GetAvailablePlanListByFamilyListRequest(FamilyType planFamily) {
		this.planFamilyList = new ArrayList<FamilyType>();
		planFamilyList.add(planFamily);
	}

	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public GetAvailablePlanListByFamilyListRequest(List<FamilyType> planFamilyList) {
		this.planFamilyList = planFamilyList;
	}

	public List<FamilyType> getPlanFamilyList() {
		return planFamilyList;
	}

	public void setPlanFamilyList(List<FamilyType> planFamilyList) {
		this.planFamilyList = planFamilyList;
	}

}
