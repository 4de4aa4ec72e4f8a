package br.com.midatec.afv.novidades;

/**
 * URL_NEWS and URL_NEWS_CHECK append paths to URL, so changing URL moves both.
 */
public interface NovidadesInfo {
    //Url para novidades
    String URL = System.getProperty("afv.novidades.url", "http://127.0.0.1") + "/category/afv";

    //URL da página de novidades
    String URL_NEWS = URL+"/novidades";

    //Url que retorna a publicação mais recente
    String URL_NEWS_CHECK = URL+"/wp-json/wp/v2/posts?per_page=1";

}
