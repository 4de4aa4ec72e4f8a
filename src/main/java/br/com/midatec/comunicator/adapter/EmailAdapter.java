package br.com.midatec.comunicator.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.midatec.comunicator.dados.Mensagem;
import br.com.midatec.comunicator.util.EmailUtil;
import br.com.midatec.guaranilib.R;
import br.com.midatec.util.log.MyLog;

import java.util.List;

/*
 * 
 * Subclasse do adaptador de itens da lista telaEmail.
 * 
 * Recebe como argumento do construtor, a lista de objetos Mensagem a ser apresentada em sua
 * representação para uma tela de email (ListView) - Assunto, remetente, data, e outras
 * particularidades que possa precisar ser apresentada em um objeto ListView; e representa isso
 * em um layout de mesmo padrão, e que possa ser aplicado em tantas linhas da lista de emails forem
 * necessárias.
 * 
 */
public class EmailAdapter extends BaseAdapter {

	private List<Mensagem> mEmailList;

	public EmailAdapter(List<Mensagem> emailList) {
		mEmailList = emailList;
	}

	@Override
	public int getCount() {
		return mEmailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmailList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	private class ViewHolder {
		public TextView tvAssunto;
		public TextView tvRemetente;
		public TextView tvData;
		public ImageView ivNaoLido;
		public ImageView ivAttach;
		public TextView tvLinhaMensagem;
		protected ImageView ivLido;
		protected ImageView ivRespondido;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated and looked up once per row, then reached through the holder stored in
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_lista_email, null);
			holder = new ViewHolder();
			holder.tvAssunto = (TextView) convertView
					.findViewById(R.id.tvAssunto);
			holder.tvRemetente = (TextView) convertView
					.findViewById(R.id.tvRemetente);
			holder.tvData = (TextView) convertView.findViewById(R.id.tvData);
			holder.ivAttach = (ImageView) convertView.findViewById(R.id.ivAttach);
			// The ivLido field holds the view with id ivNaoLido.
			holder.ivLido = (ImageView) convertView.findViewById(R.id.ivNaoLido);
			holder.ivRespondido = (ImageView) convertView.findViewById(R.id.ivRespondido);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row colour comes from the ListView's checked positions, so the parent must be a ListView
		// or the cast fails.
		EmailUtil.gerenciaCorItemLista(position,
				((ListView) parent).getCheckedItemPositions(), convertView,
				parent.getContext());

		Mensagem mensagem;

		mensagem = (Mensagem) getItem(position);
		
		// Any exception is only logged and the row is still returned. A recycled row can then keep
		// values set for an earlier position.
		try {
			holder.tvAssunto.setText(mensagem.getAssunto());
			holder.tvRemetente.setText(mensagem.getRemetente());
			holder.tvData.setText(mensagem.getData());
			
			// The attachment icon is always hidden here, whatever isPossuiAnexo returns.
			holder.ivAttach.setVisibility(View.INVISIBLE);
			holder.ivLido.setVisibility(mensagem.isLida() ? View.INVISIBLE : View.VISIBLE);
			holder.ivRespondido.setVisibility(mensagem.isRespondido() ? View.VISIBLE : View.INVISIBLE);
			
					
		} catch (Exception e) {
			MyLog.e("erro ao montar item View mensagem.");
		}
		return convertView;
	}
}
