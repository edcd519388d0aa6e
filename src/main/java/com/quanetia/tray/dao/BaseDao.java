/*
 * Shared repository contract that adds native SQL queries, as raw text or as an SQLBean with bound
 * values, paging into Pager, id-list lookups and table truncation to JpaRepository, plus
 * older-style findOne, save, delete and findAll aliases. @NoRepositoryBean keeps Spring Data from
 * building a repository for this interface itself.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.bean.Pager;
import com.quanetia.tray.bean.SQLBean;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseDao<T, ID extends Serializable> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {

	List<?> getItemsBySql(Class target, String sql);

	List<?> getItemsBySql(Class target, SQLBean sql);
	
	Pager getItemsBySql(Class target, SQLBean sql, int start, int size);
	
	/**
	 * endIndex is inclusive: BaseDaoImpl fetches endIndex - beginIndex + 1 rows, so 0 and 9 give
	 * 10.
	 */
	List getItemsDataBySql(Class target, SQLBean sql, int start, int endIndex,boolean addScalar);
	
	Pager getItemsBySql(Class target, String sql, int offset, int size);
	
	List getItemsDataBySql(Class target, String sql, int start, int endIndex,boolean addScalar);
	
	/**
	 * BaseDaoImpl treats the third argument as a row count, not an end index.
	 */
	List createSqlQueryPage(String sql, int start, int end);
	
	List<Object[]> getArrayData(String sql);

	Pager getArrayItemsBySql(Class target, String sql, int offset, int size);
	
	@Override
	Optional<T> findById(ID id);

	@Override
	void deleteById(ID id);

	@Override
	<S extends T> List<S> saveAll(Iterable<S> entities);

	List<T> findByIdList(Collection<ID> id);

	List<T> findByIdList(List<ID> ids);

	void truncateAll();

	public T findOne(ID id);
	public <S extends T> Iterable<S> save(Iterable<S> entities);
	public void delete(Iterable<? extends T> entities);
	public void delete(ID id);
	public List<T> findAll(Iterable<ID> ids);
}
