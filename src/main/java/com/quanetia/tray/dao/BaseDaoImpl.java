/*
 * Implements BaseDao on SimpleJpaRepository, keeping the EntityManager to build its own queries.
 * Native SQL runs as a Hibernate NativeQuery; with the type flag set, AddScalar.addSclar registers
 * columns and rows map to the target class by column alias, otherwise rows come back unmapped.
 * Paged methods first run a count query made by SqlParser.getSmartCountSql, then the page query,
 * and fill a Pager with both. SQLBean variants turn '#' into '?' and bind the bean's list by
 * position from 1. Delete-by-id methods look the entity up first and throw
 * EmptyResultDataAccessException when it is missing.
 */
package com.quanetia.tray.dao;

import com.quanetia.tray.bean.Pager;
import com.quanetia.tray.bean.SQLBean;
import com.quanetia.tray.config.AddScalar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;

import org.hibernate.query.NativeQuery;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

public class BaseDaoImpl<T,ID extends Serializable> extends SimpleJpaRepository<T,ID> implements BaseDao<T,ID> {

	/**
	 * The same EntityManager given to the superclass, used here for the custom queries.
	 */
	private final EntityManager entityManager;

	@Override
	public List<T> findByIdList(Collection<ID> values){
		// JPQL on the entity name, so the domain class needs a property named id.
		Query query = entityManager.createQuery("FROM " + getDomainClass().getName() + " t WHERE t.id IN (:ids)");
		query.setParameter("ids", values);
		return query.getResultList();
	}
	@Override
	public List<T> findByIdList(List<ID> values){
		Query query = entityManager.createQuery("FROM " + getDomainClass().getName() + " t WHERE t.id IN (:ids)");
		query.setParameter("ids", values);
		return query.getResultList();
	}


	public BaseDaoImpl(Class<T> domainClass, EntityManager entityManager) {
		super(domainClass, entityManager);
		this.entityManager = entityManager;
	}

	@Override
	public List getItemsBySql(Class target, String sql) {

		// A null pager fetches every row; true maps rows onto target.
		return getItemsDataBySql(target, sql, null, true);
	}

	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public List getItemsDataBySql(Class target, String sql, Pager pager, boolean type) {
		
		Assert.notNull(target, "target class is not null");
		
		NativeQuery sqlQuery = createSqlQuery(sql);
		if (type) {
			AddScalar.addSclar(sqlQuery, target);
			sqlQuery.setResultTransformer(Transformers.aliasToBean(target));
		}

		if(pager != null) {
			sqlQuery.setFirstResult(pager.getOffset());
			sqlQuery.setMaxResults(pager.getSize());
		}
		return sqlQuery.list();
	}

	@SuppressWarnings({"rawtypes", "deprecation", "unchecked"})
	@Override
	public List getItemsDataBySql(Class target, String sql, int beginIndex,
                                  int endIndex, boolean type) {
		
		Assert.notNull(target, "target class is not null");
		
		NativeQuery sqlQuery = createSqlQuery(sql);
		if (type) {
			AddScalar.addSclar(sqlQuery, target);
			sqlQuery.setResultTransformer(Transformers.aliasToBean(target));
		}
		
		sqlQuery.setFirstResult(beginIndex);
		// With beginIndex 20 and endIndex 29 this reads from row 20 and at most 10 rows.
		sqlQuery.setMaxResults(endIndex - beginIndex + 1);

		return sqlQuery.list();
	}
	
	private NativeQuery createSqlQuery(String sql){
		Query nativeQuery = entityManager.createNativeQuery(sql);
		// Unwrapping gives the Hibernate API used here: list, uniqueResult and
		// setResultTransformer.
		return nativeQuery.unwrap(NativeQueryImpl.class);
	}

	@Override
	public List createSqlQueryPage(String sql,int start,int size) {
		Query nativeQuery = entityManager.createNativeQuery(sql);
		nativeQuery.setFirstResult(start);
		nativeQuery.setMaxResults(size);
		return nativeQuery.getResultList();

	}
		
	private Query createHqlQuery(String hql){
		return entityManager.createQuery(hql);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getArrayData(String sql) {
		
		// No transformer is set, so rows come back unmapped.
		return createSqlQuery(sql).list();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Pager getItemsBySql(Class type, String sql, int offset, int size) {
		Pager pager = new Pager(offset,size);
		// The count runs as its own query before the page query.
		pager.setTotal(getCountBySql(sql));
		List list = getItemsDataBySql(type, sql, pager, true);
		pager.setData(list);
		return pager;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Pager getArrayItemsBySql(Class type, String sql, int pageIndex, int pageSize) {
		Pager pager = new Pager(pageIndex,pageSize);
		pager.setTotal(getCountBySql(sql));
		List list = getItemsDataBySql(type, sql, pager, false);
		pager.setData(list);
		return pager;
	}
	
	@Override
	public Optional<T> findById(ID id) {
		// Reads straight through the EntityManager; an absent row gives an empty Optional.
		T t = entityManager.find(getDomainClass(), id);
		return Optional.ofNullable(t);
	}

	@Override
	public void deleteById(ID id) {
		// A missing entity throws EmptyResultDataAccessException with expected size 1.
		Assert.notNull(id,"The given id must not be null!");
		Optional<T> optional = findById(id);
		if(optional.isPresent()){
			this.delete(optional.get());
		}else {
			throw new EmptyResultDataAccessException(String.format("No %s entity with id %s exists!",
					getDomainClass(), id),1);
		}
	}
	
	public int getCountBySql(final String sql) {
		String countSql = new SqlParser().getSmartCountSql(sql);
		
		try {
			// toString then parse accepts any numeric type the driver returns; any failure, a null
			// result included, is rethrown with the count SQL in the message.
			String countNum = createSqlQuery(countSql).uniqueResult().toString();
			return Integer.valueOf(countNum);
		} catch (Exception e) {
			throw new RuntimeException("sql can't be auto count, sql is:" + countSql, e);
		}

	}

	//删除表的数据
	public void deleteAll(){
		// A JPQL bulk delete skips entity lifecycle callbacks and cascades, and like any
		// executeUpdate needs an active transaction.
		Query query = entityManager.createQuery("DELETE FROM "+getDomainClass().getName());
		query.executeUpdate();
	}

	@Override
	public void truncateAll() {
		// The domain class must carry @Table with a name; without the annotation getAnnotation
		// returns null and this line throws.
		Query query = entityManager.createNativeQuery("TRUNCATE TABLE "
				+ getDomainClass().getAnnotation(Table.class).name());
		query.executeUpdate();

	}

	@SuppressWarnings("deprecation")
	@Override
	public List getItemsBySql(Class target, SQLBean sql) {

		// Runs the whole query unpaged, mapping rows onto target.
		return getItemsDataBySql(target, sql, null, true);
	}

	@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
	public List getItemsDataBySql(Class target, SQLBean bean, Pager pager, boolean type) {
		
		Assert.notNull(target, "target class is not null");
		String sql = bean.getSql();
		NativeQuery sqlQuery = createPrePareSqlQuery(sql, bean.getList());
		if (type) {
			AddScalar.addSclar(sqlQuery, target);
			sqlQuery.setResultTransformer(Transformers.aliasToBean(target));
		}

		if(pager != null) {
			sqlQuery.setFirstResult(pager.getOffset());
			sqlQuery.setMaxResults(pager.getSize());
		}

		return sqlQuery.list();
	}
	
	@SuppressWarnings({"rawtypes", "deprecation", "unchecked"})
	@Override
	public List getItemsDataBySql(Class target, SQLBean bean, int beginIndex,
                                  int endIndex, boolean type) {
		Assert.notNull(target, "target class is not null");
		String sql = bean.getSql();
		NativeQuery sqlQuery = createPrePareSqlQuery(sql,bean.getList());
		if (type) {
			AddScalar.addSclar(sqlQuery, target);
			sqlQuery.setResultTransformer(Transformers.aliasToBean(target));
		}
		
		sqlQuery.setFirstResult(beginIndex);
		sqlQuery.setMaxResults(endIndex - beginIndex + 1);

		return sqlQuery.list();
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public Pager getItemsBySql(Class target, SQLBean bean, int pageIndex, int pageSize) {
		
		Pager pager = new Pager(pageIndex,pageSize);
		pager.setTotal(getCountByPrePareSql(bean));
		List list = getItemsDataBySql(target, bean, pager, true);
		pager.setData(list);
		return pager;
	}
	
	public int getCountByPrePareSql(SQLBean bean){
		String  sql = bean.getSql();
		String countSql = new SqlParser().getSmartCountSql(sql);
		
		try {
			NativeQuery prePareSqlQuery = createPrePareCountSqlQuery(countSql, bean);
			String countNum = prePareSqlQuery.uniqueResult().toString();
			return Integer.valueOf(countNum);
		} catch (Exception e) {
			throw new RuntimeException("sql can't be auto count, sql is:" + countSql, e);
		}
	}
	
	private NativeQuery createPrePareSqlQuery(String sql,List<Object> list){
		// Every '#' becomes '?', and the list must hold one value per placeholder in order.
		sql = sql.replace("#","?");
		Query nativeQuery = entityManager.createNativeQuery(sql);
		for (int i = 0; i < list.size(); i++) {
			Object param = list.get(i);
			nativeQuery.setParameter(i+1, param);
		}
		return nativeQuery.unwrap(NativeQuery.class);
	}
	
	
	/**
	 * Drops from the bound values each index whose value in bean.getValueMap equals the list entry
	 * there, then binds the rest from position 1.
	 */
	private NativeQuery createPrePareCountSqlQuery(String sql,SQLBean bean){
		sql = sql.replace("#","?");
		List<Object> list = bean.getList();  
		List<Integer> removeList = new ArrayList<Integer>();
		List<Object> countList = new ArrayList<Object>(list);
		Map<Integer, Object> valueMap = bean.getValueMap();
		for (Integer index : valueMap.keySet()) {
			Object o = valueMap.get(index);
			// Map keys must be valid indices into the list, and those list entries must be
			// non-null.
			if(list.get(index).equals(o)){
				removeList.add(index);
			}
		}
		
		// Removal goes from the highest index down: for [a,b,c] with indices 0 and 2, removing 2
		// then 0 leaves [b], while going upward would shift c and make remove(2) fail.
		removeList.stream().sorted(Comparator.reverseOrder()).forEach(index -> countList.remove((int) index));
		Query nativeQuery = entityManager.createNativeQuery(sql);
		for (int i = 0; i < countList.size(); i++) {
			Object param = countList.get(i);
			nativeQuery.setParameter(i+1, param);
		}
		return nativeQuery.unwrap(NativeQuery.class);
	}

	public T findOne(ID id){

		// Returns null instead of an empty Optional when nothing matches.
		return this.findById(id).orElse(null);
	}
	@Override
	public <S extends T> Iterable<S> save(Iterable<S> entities) {
		return this.saveAll(entities);
	}

	@Override
	public void delete(Iterable<? extends T> entities) {
		 deleteAll(entities);
	}
	@Transactional
	public void delete(ID id) {


		// Matches deleteById, but runs in a transaction through findOne.
		Assert.notNull(id, "The given id must not be null!");

		T entity= this.findOne(id);
		if (entity == null) {
			throw new EmptyResultDataAccessException(String.format("No %s entity with id %s exists!",
					getDomainClass(), id),1);
		}
		delete(entity);
	}
	public List<T> findAll(Iterable<ID> ids) {
		// Delegates to the inherited findAllById.
		return findAllById(ids);
	}
}
