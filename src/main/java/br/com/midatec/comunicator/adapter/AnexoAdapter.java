package br.com.midatec.comunicator.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.midatec.comunicator.util.EmailUtil;
import br.com.midatec.guaranilib.R;

import java.io.File;
import java.util.List;

/*
 * 
 * Subclasse do adaptador de itens da lista telaAnexos. Apresenta o caminho
 * ou o nome do arquivo de cada anexo.
 * 
 * Recebe como argumento do construtor, uma lista de caminhos de anexos e um int que especifica o tipo de anexo.
 * 
 */
public class AnexoAdapter extends BaseAdapter {

	private List<String> mAnexoList;

	private int mTipoAnexo;

	public AnexoAdapter(List<String> anexoList, int tipoAnexo) {
		mAnexoList = anexoList;
		mTipoAnexo = tipoAnexo;
	}

	@Override
	public int getCount() {
		return mAnexoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAnexoList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private class ViewHolder {
		public TextView arquivo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are recycled. The holder is kept in the view's tag, so the lookup runs only once
		// per inflated row.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_lista_anexos, null);
			holder = new ViewHolder();
			holder.arquivo = (TextView) convertView.findViewById(R.id.tvArquivo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row colour comes from the ListView's checked positions, so the parent must be a ListView
		// or the cast fails.
		EmailUtil.gerenciaCorItemLista(position,
				((ListView) parent).getCheckedItemPositions(), convertView,
				parent.getContext());

		String caminhoArquivo = (String) getItem(position);

		// Only type 0 paths that are outside the POP3 messages folder show in full; all others
		// show just the file name. The folder test ignores case.
		if (mTipoAnexo == 0 && !caminhoArquivo.toLowerCase().contains(
				EmailUtil.CAMINHO_MENSAGENS_POP3.toLowerCase())) {
			holder.arquivo.setText(caminhoArquivo);
		} else {
			File arquivo = new File(caminhoArquivo);
			holder.arquivo.setText(arquivo.getName());
		}
		return convertView;
	}
}
