/*
 * Stores and reads the sync module's data in the app's SQLite database through one shared instance
 * of a RepositoryHelper subclass. It covers the GUA_PARAMETROS settings, deleting sent orders,
 * moving rows from an old client code to a new one, and checking connection dates against the
 * allowed period. It also opens other database files read-only by path to count and label them.
 * carregaParametrosGuarani(String, String) fills the static SincActivity.PARAMS_GUARANI_PROSYNC.
 * bindValues and salvarParametros read that same object back, so it must be loaded before
 * parameters are saved. Most writes run in their own transaction, which rolls back whenever
 * setTransactionSuccessful is not reached.
 */
package br.com.midatec.sinc.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.model.Banco;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.db.RepositoryHelper;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.model.ClienteAtualizacao;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Dlog;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SincRep extends RepositoryHelper {

    /**
     * Column names of GUA_PARAMETROS, used both as ContentValues keys in bindValues and as cursor
     * column names when reading rows back.
     */
    public static final String KEY_SERVIDOR = "PAR_SERVIDOR";
	public static final String KEY_PORTA = "PAR_PORTA";
	public static final String KEY_USUARIO = "PAR_USUARIO";
	public static final String KEY_SENHA = "PAR_SENHA";
	public static final String KEY_ENVIOFTP = "PAR_ENVIOFTP";
	public static final String KEY_RECEBIMENTOFTP = "PAR_RECEBIMENTOFTP";
	public static final String KEY_CNPJEMPRESA = "PAR_CNPJEMPRESA";
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static SincRep sInstance;
    /**
     * Written as PAR_CODIGO, PAR_EMPRESA and EMP_CODIGO by insertCNPJ; countDatabases uses it to
     * recognise bases created that way.
     */
    private static final String PROSYNC = "PROSYNC";

    /**
     * Compared ignoring case against PAR_MODULOFTP to set moduloFTPAtivo.
     */
    private static final String PAR_MODULOFTP_ATIVO = new String("Ativo");

    private Context mContext;

    private SincRep(Context context){
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the first caller's context
     * is kept, reduced to its application context, and later arguments are ignored.
     */
    public static synchronized SincRep getInstance(Context context){
        if (sInstance == null){
            sInstance = new SincRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Removes every parameter row; on an exception the error is logged and the delete is rolled
     * back because the transaction is never marked successful.
     */
    public void apagaParametros() {
		getWriteDb().beginTransaction();
		try {
			getWriteDb().execSQL("DELETE FROM GUA_PARAMETROS");
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: apagaParametros()", e);
		} finally {
			getWriteDb().endTransaction();
		}
	}
	
	/**
	 * Resolves the company order number of a sent header, then deletes its segregation items,
	 * items, extra discounts and the header itself, with the header last.
	 */
	public void deletaPedido(String codTpPedido, String numPedidoSfaSelecionado, String numPedidoEmp) {

		// The SFA number is bound twice because the query tests it in both OR branches; the four
		// values fill the four placeholders in order.
		String[] argsSql = {codTpPedido, numPedidoSfaSelecionado, numPedidoSfaSelecionado, numPedidoEmp};
		

		// A header matches when it has the given type, is marked sent, and either its SFA number
		// equals its own company number or both numbers equal the ones passed.
		Cursor cursor = getReadDb().rawQuery(" select HPC_NUMPEDIDOEMP from GUA_HISTPEDCAB where HPC_CODIGOTIPOPEDIDO = ? " +
				"and ( " +
				"      ( HPC_NUMPEDIDOSFA = ? AND HPC_NUMPEDIDOSFA = HPC_NUMPEDIDOEMP)" +
				"OR( HPC_NUMPEDIDOSFA = ?  AND HPC_NUMPEDIDOEMP = ? ))" +
				"and HPC_ENVIADO = 'S'", argsSql, null);
		// The argument is discarded so only a number read from a matching sent header can drive
		// the deletes; with no match nothing is removed.
		numPedidoEmp = null;
		
		// Only the first matching row is used.
		if(cursor.moveToNext()) {
			numPedidoEmp = cursor.getString(cursor.getColumnIndex("HPC_NUMPEDIDOEMP"));
		}
		
		close(cursor);
		
		Log.d("deletaPedido - ", "tipo: " + codTpPedido + ", numeroSFA: " + numPedidoSfaSelecionado + ", numPedidoEmp: " + numPedidoEmp);
		
		if (numPedidoEmp != null && numPedidoEmp.length() != 0) {
			argsSql = new String[] {codTpPedido, numPedidoEmp};
			getWriteDb().delete("GUA_HISTPEDITENSSEGREGACAO", " PIS_CODIGOTIPOPEDIDO = ? and PIS_NUMPEDIDO = ? ", argsSql);
			getWriteDb().delete("GUA_HISTPEDITENS", " HPI_CODIGOTIPOPEDIDO = ? and HPI_NUMPEDIDOEMP = ? ", argsSql);
			// Extra discounts are filtered by company order number alone, without the order type.
			getWriteDb().delete("GUA_DESCONTOSADICIONAIS", " DAD_NUMPEDIDOEMP = ? ", new String[] {numPedidoEmp});
			getWriteDb().delete("GUA_HISTPEDCAB", " HPC_CODIGOTIPOPEDIDO = ? and HPC_NUMPEDIDOEMP = ? ", argsSql);
			
		} else {
			Log.i("deletaPedido - ", "No matching record found for deletion");
		}
	
	}
	
	/**
	 * For each entry with both codes, deletes the old client row and points history headers,
	 * items, client opinions and additional data at the new code. Each client gets its own
	 * transaction, so a failure rolls back that client only and the loop carries on. Example: old
	 * "100", new "200" deletes client 100 and changes HPC_CODIGOCLIENTE 100 to 200. The map keys
	 * are not read.
	 */
	public void atualizaClientesNovos(HashMap<String, ClienteAtualizacao> mapClientes){
		
		ArrayList<ClienteAtualizacao> clientes = new ArrayList<ClienteAtualizacao>(mapClientes.values());
		for(ClienteAtualizacao c : clientes){
			// Entries from carregaCodCNPJCiente start with only the old code, so any entry never
			// given a new code is skipped here.
			if (c.codigoClienteNovo == null || c.codigoClienteAntigo == null){
				continue;
			}
			String tabCli = "GUA_CLIENTES";
			String tabCliParec = "GUA_CLIENTEPARECER";
			String tabHistPedCab = "GUA_HISTPEDCAB";
			String tabHistPedIt = "GUA_HISTPEDITENS";
			String tabDadosAdicionais = "GUA_DADOSADICIONAIS";
			

			String conClienteAntigo = " WHERE CLI_CODIGOCLIENTE = ?";
			MyLog.d("Atualizando cliente. Código antigo: "+c.codigoClienteAntigo+" - Código novo: "+c.codigoClienteNovo);
			getWriteDb().beginTransaction();
			try {
				// The old client row is deleted rather than renamed; only the dependent tables are
				// repointed.
				getWriteDb().execSQL("delete from " + tabCli + conClienteAntigo, new Object[] {c.codigoClienteAntigo});
				
				getWriteDb().execSQL(" update " + tabHistPedCab
						+ " SET HPC_CODIGOCLIENTE = ?"
						+ " "
						+ " where HPC_CODIGOCLIENTE = ?", new Object[] {c.codigoClienteNovo, c.codigoClienteAntigo});
				
				getWriteDb().execSQL(" update " + tabHistPedIt
						+ " SET HPI_CODIGOCLIENTE = ?"
						+ " "
						+ " where HPI_CODIGOCLIENTE = ?", new Object[] {c.codigoClienteNovo, c.codigoClienteAntigo});
				
				getWriteDb().execSQL(" update " + tabCliParec
						+ " SET CPA_CODIGOCLIENTE = ?"
						+ " "
						+ " where CPA_CODIGOCLIENTE = ?", new Object[] {c.codigoClienteNovo, c.codigoClienteAntigo});
				

				getWriteDb().execSQL(" update " + tabDadosAdicionais
						+ " SET CDA_CLIENTE = ?"
						+ " where CDA_CLIENTE = ?", new Object[] {c.codigoClienteNovo, c.codigoClienteAntigo});
				getWriteDb().setTransactionSuccessful();
			} catch (Exception e) {
				// The exception is logged without its details and the transaction ends unmarked,
				// rolling back this client's changes.
				MyLog.e("erro atualizaClientesNovos");
			} finally {
				getWriteDb().endTransaction();
			}
			
		}
	}
	
	/**
	 * Faz a atualização do nome das imagens do cliente, quando houve alteração de código do cliente.
	 * */
	private void atualizaNomeImagensCliente(final ClienteAtualizacao clienteAtualizacao) {
		// Runs only when both codes are non-empty.
		if(!(StringUtils.isNullOrEmpty(clienteAtualizacao.codigoClienteAntigo) || StringUtils.isNullOrEmpty(clienteAtualizacao.codigoClienteNovo))){
			
			File imgClientesDir = new File(ApplicationPath.getInstance().getPathImagensClientes());
			if(imgClientesDir.exists()){
				
				File[] imagensDiretorio = imgClientesDir.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String filename) {
						// Picks files whose names end in "jpg" and start with the old client code.
						if(filename.endsWith("jpg") && filename.startsWith(clienteAtualizacao.codigoClienteAntigo)){
							return true;
						}
						return false;
					}
				});
				if(imagensDiretorio != null && imagensDiretorio.length != 0){
					// One message with both codes is built once and reused in the success and
					// failure logs.
					String erroMessage = String.format("codigo antigo = %s | codigo novo = %s", clienteAtualizacao.codigoClienteAntigo, clienteAtualizacao.codigoClienteNovo);
					for (int i = 0; i < imagensDiretorio.length; i++) {
						// Keeps everything from the first underscore onward and swaps the prefix:
						// "100_1.jpg" with new code "200" becomes "200_1.jpg" in the same folder.
						File newFile = new File(imgClientesDir+"/"+clienteAtualizacao.codigoClienteNovo+ imagensDiretorio[i].getName().substring(imagensDiretorio[i].getName().indexOf("_")));
						
							// renameTo reports failure by returning false rather than throwing, so
							// each file's outcome is only logged.
							if(imagensDiretorio[i].renameTo(newFile)){
								MyLog.i(String.format("Imagem do cliente renomeada: %s", erroMessage));
							}else{
								MyLog.e(String.format("Erro ao renomear imagem do cliente: %s", erroMessage));
							}
						
					}
				}
			}
		}	
	}
	
    /**
     * Has no initializer, so it holds Java's default 0. The other values 1 to 7 equal
     * Calendar.SUNDAY through Calendar.SATURDAY. All of these fields are public, static and not
     * final.
     */
    public static int NAO_JUSTIFICA_TITULO;
	public static int JUSTIFICA_TITULO_DOMINGO = 1;
    public static int JUSTIFICA_TITULO_SEGUNDA = 2;
    public static int JUSTIFICA_TITULO_TERCA = 3;
    public static int JUSTIFICA_TITULO_QUARTA = 4;
    public static int JUSTIFICA_TITULO_QUINTA = 5;
    public static int JUSTIFICA_TITULO_SEXTA = 6;
    public static int JUSTIFICA_TITULO_SABADO = 7;

	
	/**
	 * Returns true only when the stored PAR_JUSTIFICATITATRASADO value names today's weekday.
	 * Example: value 2 on a Monday returns true, and the same value on a Tuesday returns false. An
	 * empty table leaves the value at 0, and values outside 1 to 7 also fall through to false.
	 */
	public boolean justificaTitulosAtrasadosHoje() {
		
		Calendar hoje = Calendar.getInstance();
		
		int diaSemana = hoje.get(Calendar.DAY_OF_WEEK);
		
		String selectJust = " SELECT PAR_JUSTIFICATITATRASADO FROM GUA_PARAMETROS ";
		boolean retornaTrue = false;
		Cursor cursor = null;
		try {
			
			cursor = getReadDb().rawQuery(selectJust, null);
			int justificaHoje = 0;
			
			// Only the first parameter row is consulted.
			if(cursor.moveToNext()){
				justificaHoje = cursor.getInt(0);
			}

			if(justificaHoje == NAO_JUSTIFICA_TITULO){
				retornaTrue = false;
			} else if(justificaHoje == JUSTIFICA_TITULO_DOMINGO && diaSemana == Calendar.SUNDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_SEGUNDA && diaSemana == Calendar.MONDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_TERCA && diaSemana == Calendar.TUESDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_QUARTA && diaSemana == Calendar.WEDNESDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_QUINTA && diaSemana == Calendar.THURSDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_SEXTA && diaSemana == Calendar.FRIDAY){
				retornaTrue = true;
			} else if(justificaHoje == JUSTIFICA_TITULO_SABADO && diaSemana == Calendar.SATURDAY){
				retornaTrue = true;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Read errors are logged and the method returns false.
			GeradorLog.InsereLog(null, "ERRO - justificaTitulosAtrasadosHoje", e);
		}finally {
			close(cursor);
		}
		
		
		
		return retornaTrue;
	}

	/**
	 * Normalises each order type's company list so items are separated by semicolons and end with
	 * one. Example: "01,02" becomes "01;02" and then "01;02;". Null and empty values are left as
	 * they are.
	 */
	public void atualizaTipoPedidoEmpresa() {

		getWriteDb().beginTransaction();

		try {
			// Commas must be replaced first; otherwise "01," would not yet end in ';' and would
			// gain an extra separator in the next step.
			getWriteDb().execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_EMPRESA = replace(TPP_EMPRESA, ',', ';');");
			getWriteDb().execSQL("UPDATE GUA_TIPOPEDIDO\n" +
					"SET TPP_EMPRESA = TPP_EMPRESA || ';'\n" +
					"WHERE TPP_CODIGO IN (SELECT TPP_CODIGO FROM GUA_TIPOPEDIDO WHERE (TPP_EMPRESA not LIKE ('%;') and TPP_EMPRESA != '' and TPP_EMPRESA not null));");
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			MyLog.e("erro atualizaTipoPedidoEmpresa");
		} finally {
			getWriteDb().endTransaction();
		}
	}

	/**
	 * Atualiza o título pela chave informada; se nenhum registro for atualizado, insere um novo.
	 */
	public int atualizaTitulos(String tabela, String[] chaves, ContentValues values) {
		// chaves must hold at least four values in the order client code, document number,
		// installment and document type; a shorter array throws ArrayIndexOutOfBoundsException.
		String[] whereArgs = {chaves[0], chaves[1], chaves[2], chaves[3]};

		getWriteDb().beginTransaction();
		int atualizados;
		try {
			atualizados = getWriteDb().update(tabela, values,
					" TIT_CODIGOCLIENTE = ? and TIT_NRODOCUMENTO = ? and TIT_NROPARCELA = ? and TIT_TIPODOCUMENTO = ? ",
					whereArgs);
			// When no row matched the key, the values are inserted and 1 is returned to count that
			// row.
			if (atualizados == 0) {
				getWriteDb().insert(tabela, null, values);
				getWriteDb().setTransactionSuccessful();
				return 1;
			}
			getWriteDb().setTransactionSuccessful();
		} finally {
			// There is no catch, so an exception propagates after endTransaction rolls back the
			// update or insert.
			getWriteDb().endTransaction();
		}
		return atualizados;
	}

	/**
	 * Builds a map from CLI_CGCCPF to an entry holding the current client code as the old code,
	 * for a later call to atualizaClientesNovos. If two clients share a CPF/CNPJ, the later row
	 * replaces the earlier one.
	 */
	public HashMap<String, ClienteAtualizacao> carregaCodCNPJCiente() {

		String tabCli = "GUA_CLIENTES";
		String[] colunas = {"CLI_CGCCPF", "CLI_CODIGOCLIENTE"};
		ClienteAtualizacao cliente;

		Cursor cursor = getReadDb().query(tabCli, colunas, null, null, null, null, null);

		HashMap<String, ClienteAtualizacao> clientes = new HashMap<>();

		while (cursor.moveToNext()) {

			cliente = new ClienteAtualizacao();
			cliente.codigoClienteAntigo = cursor.getString(cursor.getColumnIndex("CLI_CODIGOCLIENTE"));
			clientes.put(cursor.getString(cursor.getColumnIndex("CLI_CGCCPF")),cliente);

		}

		close(cursor);
		return clientes;

	}
	/**
	 * Returns 0, 1 or 2. It returns 2 when the clock is behind the stored verifier date. It
	 * returns 1 when the last sync plus the allowed period is still ahead of now. Otherwise it
	 * returns 0, including when there is no readable last-sync date.
	 */
	public int realizouConexao() {

        Cursor cursorConexao = null;
		int retorno = 0;
        String dataVerificador = "";
        Calendar dataUltimaSincronizacao = null;
        int aux = 0;
        boolean dias = true;
        try {
            String CONEXAO_COLUNA_DATAVERIFICADOR = "CNX_DATAVERIFICADOR";
			String CONEXAO_COLUNA_DATAULTIMASINCRONIZACAO = "CNX_DATAULTIMASINCRONIZACAO";
			// The max() aggregates over the join of GUA_CONEXAO with GUA_PARAMETROS collapse the
			// result to a single row, which also carries the period settings.
			cursorConexao = getReadDb().rawQuery(
                    " SELECT max(" + CONEXAO_COLUNA_DATAVERIFICADOR + ") as DATAVERIFICADOR, " + "max("+CONEXAO_COLUNA_DATAULTIMASINCRONIZACAO+") as DATAULTIMASINCRONIZACAO"
                            + ", PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO  FROM GUA_CONEXAO, GUA_PARAMETROS ",
                    null);

            if (cursorConexao.moveToNext()) {

                dataVerificador = getString(cursorConexao, "DATAVERIFICADOR");

                String strUltSinc = getString(cursorConexao, "DATAULTIMASINCRONIZACAO");
                dataUltimaSincronizacao = Utils.retornaDataComHora(strUltSinc);

                // With no value, the allowed period defaults to 0 and the unit to "D"; any unit
                // other than "D" (case ignored) is treated as hours.
                aux = getInt(cursorConexao, "PAR_DIASMAXCONEXAO", 0);
                String tipo = getString(cursorConexao, "PAR_TIPOUNIDADEDETEMPOCONEXAO", "D");
                dias = tipo.toUpperCase().equals("D");

            }

            close(cursorConexao);

			// Opened after the read cursor is closed; both verifier updates and the result share
			// this transaction, and an exception from this block propagates and rolls them back.
			getWriteDb().beginTransaction();

            // With no stored verifier date, it is set to now both in the table and locally, so the
            // comparison below starts from the current time.
            if (dataVerificador == null || dataVerificador.length() == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = new Date();
                dataVerificador = sdf.format(d);

				getWriteDb().execSQL("UPDATE GUA_CONEXAO SET "
                        + CONEXAO_COLUNA_DATAVERIFICADOR
                        + " = datetime('now', 'localtime')");
            }

            Calendar hoje = Calendar.getInstance();
            Calendar cDataVerificador = Utils.retornaDataComHora(dataVerificador);

            // In hour mode the current time is moved two minutes ahead before the comparison.
            if (!dias) {
                hoje.add(Calendar.MINUTE, 2);
            }

            // Per the branch below, a negative comparison means the clock is earlier than the
            // stored verifier date.
            if (Utils.comparaCalendar(hoje, cDataVerificador, dias) >= 0){
                // Atualiza data verificador para hoje
				getWriteDb().execSQL("UPDATE GUA_CONEXAO SET "
                        + CONEXAO_COLUNA_DATAVERIFICADOR
                        + " = datetime('now', 'localtime')");

                if(dataUltimaSincronizacao != null){

                    try {
                        // The period is added in days or hours. Example: last sync on the 10th
                        // with 3 days gives a limit of the 13th, so a check on the 12th returns 1
                        // and a check on the 14th stays 0.
                        int diaMesx = dias ? Calendar.DAY_OF_MONTH : Calendar.HOUR;

                        dataUltimaSincronizacao.add(diaMesx, aux);

                        if(Utils.comparaCalendar(dataUltimaSincronizacao, Calendar.getInstance(), dias) > 0
                                && Utils.comparaCalendar(dataUltimaSincronizacao, Calendar.getInstance(), dias) > 0){
                            retorno = 1; // realizou conexao dentro do período máximo permitido;
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        Dlog.log("ERRO- realizouConexao" + e.toString());
                        GeradorLog.InsereLog(null, "ERRO- realizouConexao", e);
                    }

                }


			}else{
				retorno = 2; // a data atual é menor que a data da tabela de verificação
			}
				getWriteDb().setTransactionSuccessful();
			}finally{
				getWriteDb().endTransaction();
			}

			return retorno;

		}

	/**
	 * Metodo para deletar linhas mantendo a estrutura e os dados da tabela.
	 * @param tabela
	 * @param nomeColunacondicao condição para deletar
	 */
	public void deleteLinhasCondicao(String tabela, String nomeColunacondicao){

		String sql = " delete from " + tabela;
		if(nomeColunacondicao != null){
			sql += (" WHERE " + nomeColunacondicao);
		}
		getWriteDb().execSQL(sql);

	}

	
	/**
	 * LIMIT 1 keeps the query cheap; the column names come from the statement, so they are
	 * returned even when the table is empty.
	 */
	public String[] retornaCamposTabela(String tabela){
		String sql = " SELECT * FROM "+tabela+" LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = getReadDb().rawQuery(sql, null);
			
			return cursor.getColumnNames();
		} finally {
			close(cursor);
		}
	}
	


	/**
	 * Returns true when the last sync date plus the given number of days compares as later than
	 * today by date alone. Negative days return false at once, and any exception is printed and
	 * yields false.
	 */
	public boolean realizouConexao(int dias){
		boolean retorno = false;
		
		if(dias < 0){
			return false;
		}
		
		Calendar hoje = Calendar.getInstance();

		Cursor cursor = null;
		try {
			
			cursor = getReadDb().rawQuery(
					" SELECT max(CNX_DATAULTIMASINCRONIZACAO) as DATAULTIMASINCRONIZACAO FROM GUA_CONEXAO ", null);
			
			String dataUltimaSinc = "";
			if(cursor.moveToNext()){
				dataUltimaSinc = cursor.getString(cursor.getColumnIndex("DATAULTIMASINCRONIZACAO"));
				dataUltimaSinc = DataUtil.recebeData(dataUltimaSinc);				
			}
			
			// With no last-sync row, the string stays empty or whatever recebeData returns, and a
			// null Calendar from this call leaves the result false.
			Calendar ultimaSinc = DataUtil.retornaDataCalendar(dataUltimaSinc);
			
			if(ultimaSinc != null){
				// Soma os dias informados na data da ultima sincronizacao
				ultimaSinc.add(Calendar.DAY_OF_MONTH, dias); 

				// Compara se a data hoje e menor ou igual, compara apenas data(dia,mes,ano) e nao compara horario(hora,minuto,segundo)
				if(DataUtil.comparaSomenteData(ultimaSinc, hoje) > 0){
					retorno = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		
		return retorno;
	}

	/**
	 * One flag drives three settings (maps, location and check-in), which are always written
	 * together as "S" or "N". The null where clause updates every parameter row.
	 */
	public void atualizaParametrosModuloRastreamento(boolean temAcessoModRast) {
		ContentValues values = new ContentValues();

		String modRastAtivo = temAcessoModRast ? "S" : "N";
		values.put("PAR_UTILIZAMAPAS", modRastAtivo);
		values.put("PAR_UTILIZALOCALIZACAO", modRastAtivo);
		values.put("PAR_UTILIZACHECKIN", modRastAtivo);

		getWriteDb().beginTransaction();

		try {
			getWriteDb().update("GUA_PARAMETROS", values, null, null);
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: atualizaParametrosModuloRastreamento()", e);
		} finally {
			getWriteDb().endTransaction();
		}
	}

	/**
	 * Writes "S" or "N" to MRO_STATUS on every row of GUA_MODULORASTREAMENTO.
	 */
	public void atualizaParametrosWS(boolean utilizaWebService) {
		ContentValues values = new ContentValues();

		String ativoWebService = utilizaWebService ? "S" : "N";
		values.put("MRO_STATUS", ativoWebService);

		getWriteDb().beginTransaction();

		try {
			getWriteDb().update("GUA_MODULORASTREAMENTO", values, null, null);
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: atualizaParametrosWS()", e);
		} finally {
			getWriteDb().endTransaction();
		}
	}

	/**
	 * COUNT() always yields one row, so the answer is whether at least one parameter row carries
	 * this CNPJ.
	 */
	public  boolean checkCNPJ(String cnpjEmpErp){
		Cursor cursor = null;
		int count = 0;

		try{
			cursor = getReadDb().rawQuery("SELECT COUNT() FROM GUA_PARAMETROS WHERE PAR_CNPJEMPRESA = ?",
					new String[]{cnpjEmpErp});
			if (cursor.moveToNext()){
				count = cursor.getInt(0);

			}else{
				return false;
			}
		}finally {
			close(cursor);
		}


		return count > 0;

	}
	
	/**
	 * Creates a parameter row and a default billing company, both keyed PROSYNC. PAR_EMPRESA then
	 * joins EMP_CODIGO, and EMP_EMPRESAPADRAO 'S' satisfies the first query of
	 * getDadosBaseConexao. Both inserts share one transaction.
	 */
	public void insertCNPJ(String cnpjEmpErp){
		ContentValues values = new ContentValues();

		values.put("PAR_CODIGO", PROSYNC);
		values.put(KEY_CNPJEMPRESA, cnpjEmpErp);
		values.put("PAR_EMPRESA", PROSYNC);

		ContentValues value = new ContentValues();

		value.put("EMP_CODIGO", PROSYNC);
		value.put("EMP_EMPRESAPADRAO", "S");

        getWriteDb().beginTransaction();

        try {
			getWriteDb().insert("GUA_PARAMETROS", null, values);
			getWriteDb().insert("GUA_EMPRESAFAT", null, value);
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: insertCNPJ()", e);
		} finally {
			getWriteDb().endTransaction();
		}
	}

	/**
	 * CONFLICT_REPLACE removes any row that clashes on a key or unique column before inserting.
	 * The result is false when the insert returns -1, and exceptions propagate after a rollback.
	 */
	public boolean insertReplace(String tabela, ContentValues values) {
		getWriteDb().beginTransaction();
		try {
			long id = getWriteDb().insertWithOnConflict(tabela, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			getWriteDb().setTransactionSuccessful();
			return id != -1L;
		} finally {
			getWriteDb().endTransaction();
		}
	}

	/**
	 * Copies connection and FTP fields from the shared static Parametros into ContentValues keyed
	 * by their column names, ready for salvarParametros.
	 */
	private ContentValues bindValues() {
		ContentValues values = new ContentValues();
		Parametros parametros = SincActivity.PARAMS_GUARANI_PROSYNC;

		values.put(KEY_SERVIDOR, parametros.servidor);
		values.put(KEY_PORTA, parametros.porta);
		values.put(KEY_USUARIO, parametros.usuario);
		values.put(KEY_SENHA, parametros.senha);
		values.put(KEY_RECEBIMENTOFTP, parametros.recebimentoFTP);
		values.put(KEY_ENVIOFTP, parametros.envioFTP);
		values.put(KEY_CNPJEMPRESA, parametros.cnpjEmpresa);

		return values;
	}
	/**
	 * Opens the database file at the given path read-only, separately from this repository's own
	 * database, and reads the first row. Rows whose company is marked default are preferred; if
	 * there are none, any row is used. A Parametros is always returned, with its fields left unset
	 * when the file cannot be read.
	 */
	public Parametros getDadosBaseConexao(String db){
		Parametros parametros = new Parametros();
		Cursor cursor = null;
		SQLiteDatabase localDb = null;
		try {
			localDb = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
			String sql = "SELECT PAR_CODIGO, PAR_CNPJEMPRESA, PAR_EMPRESA, EMP_NOME, EMP_EMPRESAPADRAO, PAR_SERVIDOR FROM GUA_PARAMETROS LEFT JOIN " 
					+ "GUA_EMPRESAFAT" +" ON PAR_EMPRESA = " + "EMP_CODIGO" +"     "
					+ "WHERE " + "EMP_EMPRESAPADRAO" + " = 'S'";
			
			cursor = localDb.rawQuery(sql, null);

            // Without a default-company row, the query is repeated without the WHERE filter, and
            // the first cursor is closed before it is replaced.
            if (cursor.getCount() == 0) {
                sql = "SELECT PAR_CODIGO, PAR_CNPJEMPRESA, PAR_EMPRESA, EMP_NOME, EMP_EMPRESAPADRAO, PAR_SERVIDOR FROM GUA_PARAMETROS LEFT JOIN "
                        + "GUA_EMPRESAFAT" + " ON PAR_EMPRESA = " + "EMP_CODIGO" + "     ";
                close(cursor);
                cursor = localDb.rawQuery(sql, null);
            }

			if(cursor.moveToFirst()){
				parametros.servidor = getString(cursor, KEY_SERVIDOR, "");
				parametros.codigoRepresentante = getString(cursor, "PAR_CODIGO", "");
				parametros.cnpjEmpresa = getString(cursor, KEY_CNPJEMPRESA, "");
				parametros.codigoEmpresa = getString(cursor, "PAR_EMPRESA", "");
				parametros.nomeEmpresa = getString(cursor, "EMP_NOME", "");
				parametros.empresaPadrao = getString(cursor, "EMP_EMPRESAPADRAO", "");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- getDadosBaseConexao", e);
		}finally {
			close(cursor);
			if (localDb != null && localDb.isOpen()){
				localDb.close();
			}
		}
		
		return parametros;
	}
	
	/**
	 * Returns one entry per parameter row joined with its billing company. Because the join is a
	 * LEFT JOIN, rows without a company keep "" for the EMP_ fields. Errors are logged and
	 * whatever was collected so far is returned.
	 */
	public List<Parametros> getListDadosBaseConexao() {
        List<Parametros> listParametros = new ArrayList<>();
        Cursor cursor = null;
        try {
			String sql = "SELECT PAR_CODIGO, PAR_CNPJEMPRESA, PAR_EMPRESA,"+"PAR_JUSTIFICATITATRASADO"+", EMP_NOME, EMP_EMPRESAPADRAO,"+"PAR_PASTAREPRESENTANTEPADRAO"+", PAR_UTILIZAGUARANIAFVPREPOSTO FROM GUA_PARAMETROS LEFT JOIN "
					+ "GUA_EMPRESAFAT" + " ON PAR_EMPRESA = " + "EMP_CODIGO" + "     ";

			cursor = getReadDb().rawQuery(sql, null);

			while(cursor.moveToNext()){
				Parametros parametros = new Parametros();
				parametros.codigoRepresentante = getString(cursor, "PAR_CODIGO", "");
				parametros.cnpjEmpresa = getString(cursor, KEY_CNPJEMPRESA, "");
				parametros.codigoEmpresa = getString(cursor, "PAR_EMPRESA", "");
				parametros.nomeEmpresa = getString(cursor, "EMP_NOME", "");
				parametros.empresaPadrao = getString(cursor, "EMP_EMPRESAPADRAO", "");
				parametros.justificaTitAtrasado = getInt(cursor, "PAR_JUSTIFICATITATRASADO", 0);
				parametros.pastaRepresentantePadrao = getString(cursor, "PAR_PASTAREPRESENTANTEPADRAO");
				parametros.utilizaAFVPreposto = getString(cursor, "PAR_UTILIZAGUARANIAFVPREPOSTO");
				listParametros.add(parametros);
			}
        } catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: getDadosBaseConexao()" + e, e);
		}finally {
			close(cursor);
		}
		
		return listParametros;
	}

	/**
	 * Returns 0 when the root folder is missing or has no root paths; the one-path and many-path
	 * branches make the same call.
	 */
	public int qtdDataBases() {
		File pastaBase = new File(ApplicationPath.ROOT_PATH);
		if(!pastaBase.exists()){
			return 0;
		}
		File[] rootPaths = ApplicationPath.getInstance().getRootPahts();
		int qtd = 0;
		if(rootPaths.length == 0){
			return qtd;
		}else if(rootPaths.length == 1){
			qtd = countDatabases(rootPaths);
		}else{
			qtd = countDatabases(rootPaths);

		}
		
		return qtd;
	}

	/**
	 * For each root folder, reads that folder's mobile database and calls selectPath with the
	 * folder name and its server, in folder order.
	 */
	private int countDatabases(File[] rootPaths) {
		// Monta um banco para cada pasta raiz encontrada e retorna a quantidade
		List<Banco> dbs = new ArrayList<>();
		for(File rootDir : rootPaths){
			Parametros p = getInstance(getContext()).getDadosBaseConexao(ApplicationPath.ROOT_PATH+rootDir.getName()+ApplicationPath.FOLDERS.BANCO+ApplicationPath.FOLDERS.BANCO_MOVEL);
			ApplicationPath.getInstance().selectPath(rootDir.getName(), p.servidor);
			// Chooses a label: the CNPJ for PROSYNC bases, otherwise the company name, falling
			// back to the folder name. Only the list's size is returned, which equals the number
			// of folders.
			if(PROSYNC.equals(p.codigoEmpresa)){
				dbs.add(new Banco(p.cnpjEmpresa,rootDir.getName()));
			}else{
				if(StringUtils.isNullOrEmpty(p.nomeEmpresa)){
					dbs.add(new Banco(rootDir.getName(),rootDir.getName()));
				}else{
					dbs.add(new Banco(p.nomeEmpresa,rootDir.getName()));
				}
			}
		}
		return dbs.size();
	}

	/**
	 * With both codes null, the query has no join and no filter, and the first parameter row is
	 * loaded.
	 */
	public boolean carregaParametrosGuarani() {
		return carregaParametrosGuarani(null, null);
	}

	/**
	 * Static, so it needs no instance; it opens the file at db read-only and closes both cursor
	 * and database in finally. Any exception is logged and gives false.
	 */
	public static boolean verificaCnpj(String db, String cnpj) {
		Cursor cursor = null;
		SQLiteDatabase localDb = null;
		String sql = "SELECT COUNT() AS AUX FROM GUA_PARAMETROS WHERE PAR_CNPJEMPRESA = ?";
		try {
			localDb = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
			cursor = localDb.rawQuery(sql, new String[] { cnpj });
			if (cursor.moveToNext()){
				return cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			GuaLog.getInstance().e("verificaCnpj", e);
		} finally {
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			if (localDb != null && localDb.isOpen()){
				localDb.close();
			}
		}

		return false;
	}

	/**
	 * Updates the parameter row whose code and company match the shared object, so that object
	 * must already be loaded. It returns false only on an exception; updating zero rows still
	 * returns true.
	 */
	public boolean salvarParametros() {
		boolean retorno = true;

		getWriteDb().beginTransaction();
		try {
			String whereClause = "PAR_CODIGO" + " = ? and " + "PAR_EMPRESA" + " = ?";
			String[] whereArgs = { SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante, SincActivity.PARAMS_GUARANI_PROSYNC.codigoEmpresa };
			getWriteDb().update("GUA_PARAMETROS", bindValues(), whereClause, whereArgs);
			getWriteDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

			GeradorLog.InsereLog(null, "ERRO - salvarParametros", e);

			retorno = false;
		} finally {
			getWriteDb().endTransaction();
		}

		return retorno;
	}
	
	/**
	 * Carrega os parâmetros da base no objeto informado.
	 **/
	public boolean carregaParametrosGuarani(Parametros p) {
		boolean result = false;
		Cursor cP = null;

		SQLiteDatabase db = null;
		
		try {
			db = getReadDb();
			
			String sql = "  SELECT PAR_SENHAAUTORIZACAO, PAR_NOME,       PAR_PREPOSTO,    PAR_USUARIO,        PAR_PASTAENVIO,          PAR_SERVIDOR," +
					"         PAR_PORTA,      PAR_ENVIOFTP,    PAR_RECEBIMENTOFTP, PAR_EMPRESA,             PAR_MODULOFTP,        PAR_SENHA," +
					" PAR_PASTAREPRESENTANTEPADRAO," +
					"                                      (SELECT PAR_CNPJEMPRESA FROM GUA_PARAMETROS ORDER BY PAR_CNPJEMPRESA LIMIT 1) AS PAR_CNPJEMPRESA," +
					"          PAR_PASTARECEPCAO,    PAR_SENHAEMAIL,                                                               PAR_LOGIN," +
					"            PAR_SENHALOGIN, PAR_CODIGO,      PAR_LOCALIMAGEM,    PAR_LOGINEMAIL,          PAR_EMAIL_REPRES," +
					"     PAR_TELEFONE_REPRES,PAR_JUSTIFICATITATRASADO,PAR_DIASCARENCIA,PAR_UTILIZAGUARANIAFVPREPOSTO" +
					"          FROM GUA_PARAMETROS                                                                               ";

			cP = db.rawQuery(sql, null);

			if(cP.moveToFirst()){
				p.servidor = getString(cP, "PAR_SERVIDOR");
				p.porta = getInt(cP, "PAR_PORTA");
				p.usuario = getString(cP, "PAR_USUARIO");
				p.senha = getString(cP, "PAR_SENHA");
				p.pastaRecepcao = getString(cP, "PAR_PASTARECEPCAO");
				p.pastaEnvio = getString(cP, "PAR_PASTAENVIO");
				p.login = getString(cP, "PAR_LOGIN");
				p.senhaLogin = getString(cP, "PAR_SENHALOGIN");
				p.senhaAutorizacao = getString(cP, "PAR_SENHAAUTORIZACAO");
				p.preposto = getInt(cP, "PAR_PREPOSTO");
				p.recebimentoFTP = FileUtil.formataCaminho(getString(cP, "PAR_RECEBIMENTOFTP"));
				p.envioFTP = FileUtil.formataCaminho(getString(cP, "PAR_ENVIOFTP"));
				p.nomeRepresentante = getString(cP, "PAR_NOME");
				p.cnpjEmpresa = getString(cP, "PAR_CNPJEMPRESA");
				p.codigoEmpresa = getString(cP, "PAR_EMPRESA");
				p.codigoRepresentante = getString(cP, "PAR_CODIGO");
				p.loginEmail = getString(cP, "PAR_LOGINEMAIL");
				p.senhaEmail = getString(cP, "PAR_SENHAEMAIL");
				p.emailRepres =  getString(cP, "PAR_EMAIL_REPRES");
				p.telefoneRepres =  getString(cP, "PAR_TELEFONE_REPRES");
				p.justificaTitAtrasado = getInt(cP, "PAR_JUSTIFICATITATRASADO");
				p.diasCarencia = getInt(cP, "PAR_DIASCARENCIA");
				p.pastaRepresentantePadrao = getString(cP, "PAR_PASTAREPRESENTANTEPADRAO");
				p.utilizaAFVPreposto = getString(cP, "PAR_UTILIZAGUARANIAFVPREPOSTO");

				// The comparison ignores case.
				p.moduloFTPAtivo = PAR_MODULOFTP_ATIVO.equalsIgnoreCase(cP.getString(cP.getColumnIndex("PAR_MODULOFTP")));

				result = true;
			}

			// Closed inside the try as well; the finally checks skip objects that are already
			// closed.
			cP.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: carregaParametrosGuarani()" + e, e);
		}finally {
			if (cP != null && !cP.isClosed()){
				cP.close();
			}
			if (db != null && db.isOpen()){
				db.close();
			}
		}

		return result;
	}

	/**
	 * Loads one parameter row into the shared SincActivity.PARAMS_GUARANI_PROSYNC. When both codes
	 * are given, it joins the billing company and filters by code and company. If either code is
	 * null, it takes the first row unfiltered. Errors are logged and return false.
	 */
	public boolean carregaParametrosGuarani(String codRepresentante, String codigoEmpresa) {
		boolean result = false;
		Cursor cP = null;
		String nomeEmpresa = "";

		StringBuilder sql = new StringBuilder("  SELECT PAR_SENHAAUTORIZACAO, PAR_NOME," +
                "       PAR_PREPOSTO,    PAR_USUARIO,        PAR_PASTAENVIO,          PAR_SERVIDOR," +
                "         PAR_PORTA,      PAR_ENVIOFTP,    PAR_RECEBIMENTOFTP, PAR_EMPRESA," +
                "             PAR_MODULOFTP,        PAR_SENHA, PAR_PASTAREPRESENTANTEPADRAO," +
                "                                        (SELECT PAR_CNPJEMPRESA FROM GUA_PARAMETROS ORDER BY PAR_CNPJEMPRESA LIMIT 1) AS PAR_CNPJEMPRESA," +
                "          PAR_PASTARECEPCAO,    PAR_SENHAEMAIL,                                                               PAR_LOGIN," +
                "            PAR_SENHALOGIN, PAR_CODIGO,      PAR_LOCALIMAGEM,    PAR_LOGINEMAIL," +
                "          PAR_JUSTIFICATITATRASADO, PAR_DIASCARENCIA," +
				"             PAR_EMAIL_REPRES, PAR_UTILIZAGUARANIAFVPREPOSTO,     " +
				"PAR_TELEFONE_REPRES :args                                              " +
                "FROM GUA_PARAMETROS                                                                               ");

		String[] args = null;
		// A single null code is enough to drop both the filter and the company join.
		boolean temDadosConexao = codRepresentante != null && codigoEmpresa != null;

		if (temDadosConexao){
			sql.append(" LEFT JOIN GUA_EMPRESAFAT ON PAR_EMPRESA = EMP_CODIGO WHERE PAR_CODIGO = ? AND PAR_EMPRESA = ? ");
			// ":args" sits just before FROM; it becomes ",EMP_NOME" only when the join is added,
			// and is removed otherwise so the SELECT list stays valid.
			sql = new StringBuilder(sql.toString().replace(":args", ",EMP_NOME"));
			args = new String[] { codRepresentante, codigoEmpresa };
		}else{
            sql = new StringBuilder(sql.toString().replace(":args", ""));
        }

		try {
			cP = getReadDb().rawQuery(sql.toString(), args);;

			if(cP.moveToFirst()){
				Parametros p = SincActivity.PARAMS_GUARANI_PROSYNC;

				p.servidor = getString(cP, "PAR_SERVIDOR", "");
				p.porta = getInt(cP, "PAR_PORTA", 0);
				p.usuario = getString(cP, "PAR_USUARIO", "");
				p.senha = getString(cP, "PAR_SENHA", "");
				p.pastaRecepcao = getString(cP, "PAR_PASTARECEPCAO", "");
				p.pastaEnvio = getString(cP, "PAR_PASTAENVIO", "");
				p.login = getString(cP, "PAR_LOGIN", "");
				p.senhaLogin = getString(cP, "PAR_SENHALOGIN", "");
				p.senhaAutorizacao = getString(cP, "PAR_SENHAAUTORIZACAO", "");
				p.preposto = getInt(cP, "PAR_PREPOSTO", 0);
				p.recebimentoFTP = FileUtil.formataCaminho(getString(cP, "PAR_RECEBIMENTOFTP"));
				p.envioFTP = FileUtil.formataCaminho(getString(cP, "PAR_ENVIOFTP"));
				p.nomeRepresentante = getString(cP, "PAR_NOME", "");
				p.cnpjEmpresa = getString(cP, "PAR_CNPJEMPRESA", "");
				p.codigoEmpresa = getString(cP, "PAR_EMPRESA", "");
				p.codigoRepresentante = getString(cP, "PAR_CODIGO", "");
				p.loginEmail = getString(cP, "PAR_LOGINEMAIL", "");
				p.senhaEmail = getString(cP, "PAR_SENHAEMAIL", "");
				p.emailRepres = getString(cP, "PAR_EMAIL_REPRES", "");
				p.telefoneRepres = getString(cP, "PAR_TELEFONE_REPRES", "");
				p.justificaTitAtrasado = getInt(cP, "PAR_JUSTIFICATITATRASADO");
				p.diasCarencia = getInt(cP, "PAR_DIASCARENCIA");
				p.pastaRepresentantePadrao = getString(cP, "PAR_PASTAREPRESENTANTEPADRAO");
				p.utilizaAFVPreposto = getString(cP, "PAR_UTILIZAGUARANIAFVPREPOSTO");

				// EMP_NOME is selected only in filtered mode; otherwise the existing nomeEmpresa
				// is left as it was.
				if(temDadosConexao){
					nomeEmpresa = getString(cP, "EMP_NOME", "");
					p.nomeEmpresa = nomeEmpresa;
				}

				String moduloFTP = getString(cP, "PAR_MODULOFTP");
				p.moduloFTPAtivo = PAR_MODULOFTP_ATIVO.equalsIgnoreCase(moduloFTP);

				// Runs only after a row is found: the server is shared through GuaSharedRep, and
				// ParametrosRep reloads with the same codes, nulls included.
				GuaSharedRep.getInstance().putExtraServidor(p.servidor);
				ParametrosRep parametrosRep = ParametrosRep.getInstance(getContext());
				parametrosRep.load(codRepresentante, codigoEmpresa);

				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "ERRO- CLASSE: ParametrosDAO - METODO: carregaParametrosGuarani()" + e, e);
		}finally {
			close(cP);
		}

		return result;
	}
	
}
