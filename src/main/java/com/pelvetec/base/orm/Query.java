/*
 * Builds Hibernate Criteria queries for one entity class and keeps two criteria in step: one that
 * fetches rows and one that counts them. Joins, and the restrictions added through the Where
 * returned by where(), go to both criteria. Ordering and select go only to the row criteria.
 * list(params) pages by distinct ids when no projection is set, and resultList pairs that page
 * with count(). Every call changes the shared criteria, so build the query fully before running
 * it.
 */
package com.pelvetec.base.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.CriteriaImpl;
import org.hibernate.sql.JoinType;

/**
 * 查询操作.
 *
 * @param <T> 实体类型
 */
public class Query<T> implements QueryMethod<T> {
    final Class<T> entityClass;
    final Session session;
    /**
     * Row criteria: projection, ordering and paging are set only here.
     */
    final Criteria queryCriteria;
    /**
     * Count criteria gets the same joins and restrictions but no ordering or select, so its total
     * is not affected by them.
     */
    final Criteria countCriteria;

    /**
     * 构造函数.
     *
     * @param entityClass 实体类
     * @param session     session
     */
    public Query(Class<T> entityClass, Session session) {
        this.entityClass = entityClass;
        this.session = session;
        this.queryCriteria = session.createCriteria(entityClass);
        // Joining a collection returns one SQL row per child, and this collapses the repeated root
        // entities in memory.
        this.queryCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        this.countCriteria = session.createCriteria(entityClass);
        this.countCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
    }

    /**
     * 根据id查询.
     *
     * @param id id
     * @return 实体
     */
    public T byId(Long id) {
        return session.get(entityClass, id);
    }

    /**
     * select.
     *
     * @param property 需要select的属性
     * @return query
     */
    public Query<T> select(String property) {
        // setProjection replaces any earlier one, so only the last select counts. With a
        // projection set, list(params) pages by offset instead of by id.
        queryCriteria.setProjection(Projections.property(property));
        return this;
    }

    /**
     * left join.
     *
     * @param associationPath property
     * @return query
     */
    public Query<T> leftJoin(String associationPath) {
        // A fetch join with no alias, so Where cannot restrict on the association's properties.
        queryCriteria.setFetchMode(associationPath, FetchMode.JOIN);
        countCriteria.setFetchMode(associationPath, FetchMode.JOIN);
        return this;
    }

    /**
     * left join .
     *
     * @param associationPath property
     * @param alias           alias
     * @return query
     */
    public Query<T> leftJoin(String associationPath, String alias) {
        // The alias lets Where restrict on "alias.property". Adding it to both criteria keeps the
        // total consistent with the rows.
        queryCriteria.createAlias(associationPath, alias, JoinType.LEFT_OUTER_JOIN);
        queryCriteria.setFetchMode(associationPath, FetchMode.JOIN);
        countCriteria.createAlias(associationPath, alias, JoinType.LEFT_OUTER_JOIN);
        countCriteria.setFetchMode(associationPath, FetchMode.JOIN);
        return this;
    }

    /**
     * where.
     *
     * @return where
     */
    public Where<T> where() {
        return new Where<>(this);
    }

    /**
     * order.
     *
     * @param property 要排序的字段
     * @return query
     */
    public Query<T> orderBy(String property) {
        queryCriteria.addOrder(Order.asc(property));
        return this;
    }

    /**
     * list.
     *
     * @return list
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> list() {
        return queryCriteria.list();
    }

    /**
     * 分页查询.
     *
     * @param params 查询参数
     * @return list
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> list(Map<String, ? extends Object> params) {
        // Paging needs both keys. The values are cast to String, so a non-String value throws
        // ClassCastException and a non-numeric one throws NumberFormatException.
        if (params != null && params.containsKey("start") && params.containsKey("limit")) {
            int firstRow = Integer.parseInt((String) params.get("start"));
            int maxRows = Integer.parseInt((String) params.get("limit"));
            if (((CriteriaImpl) queryCriteria).getProjection() == null) {
                // join集合时一个实体有多行，先按id分页再查询实体
                List<Object> ids = new ArrayList<>(
                        new LinkedHashSet<>(queryCriteria.setProjection(Projections.id()).list()));
                // Example: with 25 distinct ids, start=20 and limit=10, from=20 and
                // to=min(30,25)=25, giving 5 ids. A start past the end gives from=to, an empty
                // page. A negative limit takes all remaining ids.
                int from = Math.min(firstRow, ids.size());
                int to = maxRows < 0 ? ids.size() : Math.min(from + maxRows, ids.size());
                // Clears the id projection so the next list returns entities again. The id
                // restriction stays on queryCriteria after this call.
                queryCriteria.setProjection(null).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
                return queryCriteria.add(Restrictions.in("id", ids.subList(from, to))).list();
            }
            // With a projection the rows are plain values, so SQL offset and limit are applied
            // directly.
            queryCriteria.setFirstResult(firstRow);
            queryCriteria.setMaxResults(maxRows);
        }
        return queryCriteria.list();
    }

    /**
     * count.
     *
     * @return count
     */
    @Override
    public Long count() {
        // Counts distinct "id" so that rows repeated by joins count once. The entity must have a
        // property named id.
        return (Long) countCriteria.setProjection(Projections.countDistinct("id")).uniqueResult();
    }

    /**
     * 分页查询返回.
     *
     * @param params 查询参数
     * @return 结果集
     */
    @Override
    public Map<String, Object> resultList(Map<String, ? extends Object> params) {
        Map<String, Object> map = new HashMap<>();
        // The total comes from countCriteria, so it ignores the paging and select applied to the
        // list.
        map.put("total", count());
        map.put("data", list(params));
        return map;
    }

    @Override
    public Optional<T> uniqueResult() {
        // Loads the whole result first. More than one entity throws instead of picking one.
        List<T> ts = list();
        if (ts.isEmpty()) {
            return Optional.empty();
        }
        if (ts.size() > 1) {
            throw new RuntimeException("Too many result.");
        }
        return Optional.of(ts.get(0));
    }

}
