package com.solritra.controller.response;

public class GetAudiobookPlaybackUrlResponse extends CommonResponse {

  /**
   * Absolute URL of the audio file. It stays null until set.
   */
  private String url;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public GetAudiobookPlaybackUrlResponse() {
    super();
  }
}
