/*
 * Stores and reads budget transfers between representatives in GUA_MOVIMENTACAOVERBA, through one
 * shared instance that uses the application object as context. Rows are listed whole, or narrowed
 * by a Filtro. The filter's status, date range and representative each add an AND-joined condition
 * with matching bound arguments. bind builds each MovimentacaoVerba and then fetches its origin
 * and destination representatives. insert writes with replace-on-conflict and delete removes by
 * code. getById always returns null and update always returns false.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.afv.verba.movimentacao.Filtro;
import br.com.midatec.afv.verba.movimentacao.MovimentacaoStatus;
import br.com.midatec.db.Repository;
import br.com.midatec.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class MovimentacaoVerbaRep extends Repository<MovimentacaoVerba> {

	private static MovimentacaoVerbaRep sInstance;

	public static synchronized MovimentacaoVerbaRep getInstance() {
		if (sInstance == null) {
			sInstance = new MovimentacaoVerbaRep();
		}
		return sInstance;
	}

	// nome da tabela a ser utilizada
	private static final String TABLE = "GUA_MOVIMENTACAOVERBA";

	// nome de cada coluna da tabela
	private static final String KEY_CODIGO = "MOV_CODIGO";
	private static final String KEY_CODREPORIGEM = "MOV_CODREPORIGEM";
	private static final String KEY_CODREPDESTINO = "MOV_CODREPDESTINO";
	private static final String KEY_DATA = "MOV_DATA";
	private static final String KEY_VALOR = "MOV_VALOR";
	private static final String KEY_ENVIADO = "MOV_ENVIADO";
	private static final String KEY_HISTORICO = "MOV_HISTORICO";

	// nome e ordem das colunas a ser utilizadas na tabela GUA_MOVIMENTACAOVERBA
	public static final String[] COLUMNS = new String[] {KEY_CODIGO, KEY_CODREPORIGEM, KEY_CODREPDESTINO, KEY_HISTORICO, KEY_VALOR, KEY_DATA, KEY_ENVIADO};

	@Override public List<MovimentacaoVerba> getAll() {
		List<MovimentacaoVerba> list = new ArrayList<MovimentacaoVerba>();
		Cursor cursor = null;
		try {
			// Sorts newest calendar day first, then by MOV_ENVIADO ascending within a day, then
			// most recently inserted first by rowid.
			cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, "date("+KEY_DATA+") desc, " + KEY_ENVIADO + " asc, rowid desc");
			while (cursor.moveToNext()) {
				list.add(bind(cursor));
			}
		}
		finally {
			close(cursor);
		}
		return list;
	}

	/**
	 * A null filter, or one with nothing set, gives an empty where and no arguments, so all rows
	 * return in getAll's order.
	 */
	public List<MovimentacaoVerba> getAllByFiltro(Filtro filtro) {
		List<MovimentacaoVerba> list = new ArrayList<MovimentacaoVerba>();
		List<String> selectionArgs = new ArrayList<>();
		StringBuilder where = new StringBuilder();
		Cursor cursor = null;

		try {
			if (filtro != null) {

				// TODAS adds no condition. Any other status is matched by its toString text as the
				// single argument paired with that clause.
				if (filtro.getStatus() != null && !MovimentacaoStatus.TODAS.equals(filtro.getStatus())) {
					where.append(getWhereClause(KEY_ENVIADO));
					selectionArgs.add(filtro.getStatus().toString());
				}

				if (filtro.getDataInicial() != null) {
					// AND is added only when a condition already exists, which keeps selectionArgs
					// in the same order as the question marks.
					if (where.length() > 0) {
						where.append(" AND ");
					}

					where.append(KEY_DATA)
							.append(">=")
							.append("?");
					// Dates are compared as the text DataUtil.toString produces, and both bounds
					// include the boundary date.
					selectionArgs.add(DataUtil.toString(filtro.getDataInicial()));
				}

				if (filtro.getDataFinal() != null) {
					if (where.length() > 0) {
						where.append(" AND ");
					}

					where.append(KEY_DATA)
							.append("<=")
							.append("?");
					selectionArgs.add(DataUtil.toString(filtro.getDataFinal()));
				}

				// The representative may be on either side of a transfer, so the same code is
				// added twice, once for each placeholder.
				if (filtro.getSaldoVerbaRep() != null) {

					if (where.length() > 0) {
						where.append(" AND ");
					}

					where.append("(")
							.append(KEY_CODREPORIGEM)
							.append(" = ")
							.append("?")
							.append(" OR ")
							.append(KEY_CODREPDESTINO)
							.append(" = ")
							.append("?")
							.append(")");
					selectionArgs.add(filtro.getSaldoVerbaRep().getCodigoRepresentante());
					selectionArgs.add(filtro.getSaldoVerbaRep().getCodigoRepresentante());
				}

			}

			cursor = getReadDb().query(TABLE, COLUMNS, where.toString(), selectionArgs.toArray(new String[0]), null, null,
					"date("+ KEY_DATA +") desc, " + KEY_ENVIADO + " asc, rowid desc");
			while (cursor.moveToNext()) {
				list.add(bind(cursor));
			}
		} finally {
			close(cursor);
		}
		return list;
	}


	@Override
	public MovimentacaoVerba getById(String id) {
		return null;
	}

	@Override
	protected Context getContext() {
		return GuaApp.getInstance();
	}

	@Override
	public boolean update(MovimentacaoVerba verba) {
		return false;
	}

	private ContentValues bindValues(MovimentacaoVerba verba) {
		ContentValues values = new ContentValues();

		values.put(KEY_CODIGO, verba.getCodigo());
		values.put(KEY_CODREPORIGEM, verba.getCodigoRepresentanteOrigem());
		values.put(KEY_CODREPDESTINO, verba.getCodigoRepresentanteDestino());
		values.put(KEY_DATA, verba.getData());
		values.put(KEY_VALOR, verba.getValor());
		values.put(KEY_ENVIADO, verba.getEnviado());
		values.put(KEY_HISTORICO, getValidString(verba.getHistorico()));

		return values;
	}

	@Override
	protected MovimentacaoVerba bind(Cursor cursor) {

		MovimentacaoVerba verba = new MovimentacaoVerba(getString(cursor, KEY_CODREPORIGEM),
				getString(cursor, KEY_CODREPDESTINO), getString(cursor, KEY_DATA),
				getString(cursor, KEY_HISTORICO), getString(cursor, KEY_CODIGO),
				getDouble(cursor, KEY_VALOR), getString(cursor, KEY_ENVIADO));

		// Every row read costs two more lookups, one for each representative code.
		RepresentanteRep repository = RepresentanteRep.getInstance();

		verba.setRepresentanteOrigem(repository.getRepresentante(verba.getCodigoRepresentanteOrigem()));
		verba.setRepresentanteDestino(repository.getRepresentante(verba.getCodigoRepresentanteDestino()));

		return verba;
	}

	@Override public boolean delete(MovimentacaoVerba verba) {
		if (verba == null) {
			return false;
		}
		int result;
		try {
			// SQLiteDatabase.delete returns the number of rows removed, so a code with no row
			// gives 0 and the method still returns true. An exception returns false.
			result = getWriteDb().delete(TABLE, getWhereClause(KEY_CODIGO), new String[] { verba.getCodigo() });
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return result != -1;
	}

	@Override public boolean insert(MovimentacaoVerba movimentacaoVerba) {
		long result;
		try {
			// CONFLICT_REPLACE removes any row that clashes on a unique or primary key before
			// writing the new one. insertWithOnConflict returns -1 on failure.
			result = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(movimentacaoVerba),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return result != -1;
	}
}
