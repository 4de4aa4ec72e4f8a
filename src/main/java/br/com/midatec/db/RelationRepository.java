/*
 * Declares the operations of repositories that store child items belonging to a parent: listing
 * them, inserting one, and removing all of them for one parent.
 */
package br.com.midatec.db;

import java.util.List;

@SuppressWarnings("unused")
public abstract class RelationRepository<Parent,Child> extends RepositoryHelper{

	public abstract List<Child> getAllItens(Parent parent);
	
	
	public abstract boolean insert(Parent parent, Child child);
	
	public abstract void deleteAll(Parent parent);
	
	
}
