package com.solritra.controller.response;

import com.solritra.controller.model.Plan;

public class GetGiftDetailsResponse extends CommonResponse {

  /**
   * The sender's message, the gifted plan and the sender's name. Each stays null until set.
   */
  private String message;
  private Plan plan;
  private String from;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Plan getPlan() {
    return plan;
  }

  public void setPlan(Plan plan) {
    this.plan = plan;
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public GetGiftDetailsResponse() {
    super();
  }
}
