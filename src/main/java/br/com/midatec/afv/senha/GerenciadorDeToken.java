package br.com.midatec.afv.senha;

import br.com.midatec.sinc.TokenSincronizacao;
import br.com.midatec.util.StringUtils;

/**
 * Token é usado para preencher automaticamente os campos de conexão e representante.
 */

public final class GerenciadorDeToken {

    private static volatile GerenciadorDeToken INSTANCE = null;

    private GerenciadorDeToken() {
    }

    public static GerenciadorDeToken getInstance() {

        // Every call takes the class lock, so two threads racing on the first call still end up
        // sharing one instance.
        synchronized (GerenciadorDeToken.class) {

            if (INSTANCE == null) {
                INSTANCE = new GerenciadorDeToken();
            }

            return INSTANCE;
        }
    }

    /**
     * Gera um token baseado na ordem dos campos de configuração
     * <p>
     * <ol>
     *     <li> Empresa
     *     <li> Representante
     *     <li> Preposto
     *     <li> FTP
     *     <li> Porta
     *     <li> Usuário
     *     <li> Senha
     *     <li> Pasta de Envio
     *     <li> Pasta de Download
     * </ol>
     */
    public String gerar(String... fields) throws TokenException.ConexaoIncompletaException, TokenException.TokenNaoGeradoException {

        // Any null or empty value aborts before encryption, so a token is only built from a
        // complete set.
        for (String s : fields)
            if (StringUtils.isNullOrEmpty(s))
                throw new TokenException.ConexaoIncompletaException();

        // Values are joined with ';' in the order received, so callers must pass them in the order
        // documented above.
        String token = AESUtils.criptografar(StringUtils.join(";", fields));

        // An empty encryption result is reported as a failure instead of being returned.
        if (StringUtils.isNullOrEmpty(token))
            throw new TokenException.TokenNaoGeradoException();

        return token;
    }

    /**
     * Reverte o token para texto
     */
    public TokenSincronizacao reverter(String token) throws TokenException.TokenInvalidoException {
        // Only null or empty input is rejected here; any other text goes straight to decryption.
        if (StringUtils.isNullOrEmpty(token))
            throw new TokenException.TokenInvalidoException();

        return TokenSincronizacao.from(AESUtils.descriptografar(token));
    }

    public static class TokenException extends Exception {

        public TokenException(String message) {
            super(message);
        }

        static class TokenNaoGeradoException extends TokenException {

            public TokenNaoGeradoException() {
                super("O Token não foi gerado corretamente. Tente novamente ou verifique os logs.");
            }
        }

        static class ConexaoIncompletaException extends TokenException {

            public ConexaoIncompletaException() {
                super("Não foi possível gerar o token! Os dados da conexão estão incompletos.");
            }
        }

        static class TokenInvalidoException extends TokenException {
            public TokenInvalidoException() {
                super("O Token inserido é inválido!");
            }
        }
    }
}
