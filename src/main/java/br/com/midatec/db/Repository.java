/*
 * Declares insert, update, delete and lookup for one model type; bind turns the current cursor row
 * into a model, and getById finds a row by a string key.
 */
package br.com.midatec.db;

import android.database.Cursor;

import java.util.List;

public abstract class Repository<Param> extends RepositoryHelper{
	
	public abstract boolean insert(Param novo);

	public abstract boolean update(Param alterado);
	
	public abstract boolean delete(Param feminino);
	
	protected abstract Param bind(Cursor c);
	
	public abstract List<Param> getAll();

	public abstract Param getById(String id);
	
	
}
