package com.solritra.controller.response;

public class CreateFindawaySessionResponse extends AccountResponse {

  /**
   * Session key for the audio engine. It stays null until set.
   */
  private String sessionKey;

  public String getSessionKey() {
    return sessionKey;
  }

  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  public CreateFindawaySessionResponse() {
    super();
  }
}
