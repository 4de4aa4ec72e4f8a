/*
 * S3 target for images: a fixed bucket, public-read permission and a path built from the company
 * identifier given to the constructor and the image kind.
 */
package br.com.midatec.afv.dados;

import br.com.midatec.util.StringUtils;

import com.amazonaws.services.s3.model.CannedAccessControlList;

public class S3ConexaoImagens implements S3Conexao{

    public static enum TipoImagem {
        COMPANY, PRODUCTS;

        @Override
        public String toString() {
            // Lowercases the constant name, so the path segment is company or products.
            return this.name().toLowerCase();
        }
    }

    private final TipoImagem tipoImagem;
    private final String cnpjEmpresa;

    public S3ConexaoImagens(String cnpjEmpresa, TipoImagem tipoImagem){
        this.cnpjEmpresa = StringUtils.justAlphanumeric(cnpjEmpresa);
        this.tipoImagem = tipoImagem;
    }

    @Override
    public String getBucketName(){
        return "afv-images";
    }

    @Override
    public CannedAccessControlList getPermission() {
        return CannedAccessControlList.PublicRead;
    }

    @Override
    public String getPath(){
        // The enum's toString fills the second placeholder, so PRODUCTS gives
        // customers/<cnpjEmpresa>/products.
        return String.format("customers/%s/%s", cnpjEmpresa, tipoImagem);
    }

}
