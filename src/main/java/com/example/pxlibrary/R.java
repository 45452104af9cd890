package com.example.pxlibrary;

public final class R {
  private R() { }
  public static final class string {
    private string() {}
    public static final int facebook_app_id = 0x7f0e004a;
    public static final int facebook_client_token = 0x7f0e004b;
    public static final int fb_login_protocol_scheme = 0x7f0e004c;
    public static final int fb_provider_authorities = 0x7f0e004d;
    public static final int sf_appsflyer_dev_key = 0x7f0e0051;
    public static final int sf_sdk_app_id = 0x7f0e00d6;
    public static final int sf_sdk_app_key = 0x7f0e00d7;
    public static final int sf_sdk_app_orientation = 0x7f0e00d8;
    public static final int sf_sdk_domain_config = 0x7f0e00d9;
    public static final int sf_thinkingdata_app_id = 0x7f0e00dc;
    public static final int sf_thinkingdata_server_url = 0x7f0e00dd;
  }
}
