package br.com.midatec.afv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.midatec.afv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 957;
  public static final String VERSION_NAME = "4.129.0";
  // Link para documentos de versionamento
  public static final String VERSION_LINK_DOC = "https://wiki.example/pages/Notas+de+Vers+o+AFV";
}
