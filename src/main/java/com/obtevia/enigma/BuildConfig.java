package com.obtevia.enigma;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obtevia.fireplus_typev_easy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Fireplus_typeV_EASY";
  public static final int VERSION_CODE = 30004;
  public static final String VERSION_NAME = "3.0.04";
  public static final String ANY_CONNECT_CODE = ".[Fv]..";
  public static final boolean COMM_V2 = true;
  public static final boolean FIREPLUS = true;
  public static final boolean HAS_LC = true;
  public static final boolean SEMIFULL_MANAGER_NAME_FIX = false;
  public static final boolean USE_TEMPLATE_DEFAULT = false;
  public static final String RSAKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgEptlGFq1Bjbhp3gV4Zmj13duN8nVEFGumQUJ9MJYTYf49SbNSnJGE";
  public static final String RSAKey2 = "L8ZyF/8Pfh16V2dnscoaY96diRWkESv3quILmb4ICX08L7ithMyScYVLVCKE/AstELNKtESXmCbKBxW+zX6fJ7mkYjHG9Ppcsq";
  public static final String RSAKey3 = "PO+vvOoDVrpAnLa4OiwcB6Vah1YIAO4SuoiUwlHRakF/0pqW82gbKYAFklq7Qs7KDBWT2eSht1N4Zygj+lJTTcGA/opjFhivkh";
  public static final String RSAKey4 = "Onc/NZvM892F9GvtQZxzX1KGDfRfCBrJqXOG+UAOZTSKqsQcj7821xV8T/dOZcOx0NTGZG77h8+5oRL0O1HkHHbcTqoQIDAQAB";
  public static final boolean SUBFULL = false;
  public static final int NORMAL_ICON = R.mipmap.ic_launcher_easy;
  public static final int TYPELC_ICON = R.mipmap.ic_launcher_easy;
  public static final boolean PROMODE = false;
}
