package br.com.midatec.comunicator.dados;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.Repository;
import br.com.midatec.db.persistence.UsuarioEmail;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsável pela leitura do cadastro de usuários de email.
 */
public class UsuariosEmailRep extends Repository<UsuarioEmail> {

    public static final String TABLE = "GUA_USUARIOSEMAIL";

    public static final String KEY_NOME = "USU_NOME";
    public static final String KEY_EMAIL = "USU_EMAIL";

    public static final String[] COLUMNS = {KEY_NOME, KEY_EMAIL};

    private static UsuariosEmailRep sInstance;

    private Context mContext;

    /**
     * Obtém a instância única do repositório.
     */
    public static synchronized UsuariosEmailRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UsuariosEmailRep(context.getApplicationContext());
        }
        return sInstance;
    }

    private UsuariosEmailRep(Context context) {
        mContext = context;
    }

    /**
     * Obtém o context associado ao repositório.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Realiza o bind dos campos da tabela para o objeto UsuarioEmail.
     */
    @Override
    protected UsuarioEmail bind(Cursor cursor) {
        UsuarioEmail usuarioEmail = new UsuarioEmail();
        usuarioEmail.setNome(getString(cursor, KEY_NOME));
        usuarioEmail.setEmail(getString(cursor, KEY_EMAIL));

        return usuarioEmail;
    }

    /**
     * Obtém todos os usuários de email persistidos no banco.
     */
    @Override
    public List<UsuarioEmail> getAll() {
        Cursor cursor = null;

        try {
            // No filter or ordering is given, so rows come back in the order the database returns
            // them.
            cursor = getReadDb().query(TABLE, COLUMNS,
                    null, null, null, null, null);
            final List<UsuarioEmail> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(bind(cursor));
            }
            return result;
        } finally {
            // Runs even when the query or bind throws. cursor is still null here if the query
            // itself failed.
            close(cursor);
        }
    }

    /**
     * Este repositório não possui métodos de busca por id, inserção, exclusão ou atualização.
     */
    @Override
    public UsuarioEmail getById(String id) {
        return null;
    }

    @Override
    public boolean insert(UsuarioEmail usuarioEmail) {
        return false;
    }

    @Override
    public boolean update(UsuarioEmail usuarioEmail) {
        return false;
    }

    @Override
    public boolean delete(UsuarioEmail usuarioEmail) {
        return false;
    }
}
