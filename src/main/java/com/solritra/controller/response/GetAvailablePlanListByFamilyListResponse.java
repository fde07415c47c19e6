/*
 * Adds no members to GetAvailablePlanListResponse and inherits everything from it.
 */
package com.solritra.controller.response;

public class GetAvailablePlanListByFamilyListResponse extends GetAvailablePlanListResponse {

  public GetAvailablePlanListByFamilyListResponse() {
    super();
  }
}
