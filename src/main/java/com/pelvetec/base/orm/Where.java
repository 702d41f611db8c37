package com.pelvetec.base.orm;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * where.
 *
 * @param <T> 实体类型
 */
public class Where<T> implements QueryMethod<T> {
    /**
     * Every condition goes to both criteria of this query, so list and count match the same
     * entities.
     */
    Query<T> query;

    /**
     * 构造函数.
     *
     * @param query query
     */
    public Where(Query<T> query) {
        this.query = query;
    }

    /**
     * eq.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> eq(String propertyName, Object value) {
        if (value == null) {
            // In SQL an equality with null matches no row, so a null value becomes IS NULL.
            isNull(propertyName);
        } else {
            query.queryCriteria.add(Restrictions.eq(propertyName, value));
            query.countCriteria.add(Restrictions.eq(propertyName, value));
        }
        return this;
    }

    /**
     * ne.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> ne(String propertyName, Object value) {
        query.queryCriteria.add(Restrictions.ne(propertyName, value));
        query.countCriteria.add(Restrictions.ne(propertyName, value));
        return this;
    }

    /**
     * like.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> like(String propertyName, String value) {
        // ANYWHERE puts % on both sides, so "ab" matches "xaby".
        query.queryCriteria.add(Restrictions.like(propertyName, value, MatchMode.ANYWHERE));
        query.countCriteria.add(Restrictions.like(propertyName, value, MatchMode.ANYWHERE));
        return this;
    }

    /**
     * like和自定义的MatchMode.
     *
     * @param propertyName 属性名
     * @param value        值
     * @param matchMode    matchMode
     * @return query
     */
    public Where<T> like(String propertyName, String value, MatchMode matchMode) {
        query.queryCriteria.add(Restrictions.like(propertyName, value, matchMode));
        query.countCriteria.add(Restrictions.like(propertyName, value, matchMode));
        return this;
    }


    /**
     * is null.
     *
     * @param propertyName 属性名
     * @return query
     */
    public Where<T> isNull(String propertyName) {
        query.queryCriteria.add(Restrictions.isNull(propertyName));
        query.countCriteria.add(Restrictions.isNull(propertyName));
        return this;
    }

    /**
     * is not null.
     *
     * @param propertyName 属性名
     * @return query
     */
    public Where<T> isNotNull(String propertyName) {
        query.queryCriteria.add(Restrictions.isNotNull(propertyName));
        query.countCriteria.add(Restrictions.isNotNull(propertyName));
        return this;
    }

    /**
     * greater than.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> gt(String propertyName, Object value) {
        // Property names may use an alias created by Query.leftJoin.
        query.queryCriteria.add(Restrictions.gt(propertyName, value));
        query.countCriteria.add(Restrictions.gt(propertyName, value));
        return this;
    }

    /**
     * less than.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> lt(String propertyName, Object value) {
        query.queryCriteria.add(Restrictions.lt(propertyName, value));
        query.countCriteria.add(Restrictions.lt(propertyName, value));
        return this;
    }

    /**
     * greater equal.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> ge(String propertyName, Object value) {
        query.queryCriteria.add(Restrictions.ge(propertyName, value));
        query.countCriteria.add(Restrictions.ge(propertyName, value));
        return this;
    }

    /**
     * less equal.
     *
     * @param propertyName 属性名
     * @param value        值
     * @return query
     */
    public Where<T> le(String propertyName, Object value) {
        query.queryCriteria.add(Restrictions.le(propertyName, value));
        query.countCriteria.add(Restrictions.le(propertyName, value));
        return this;
    }


    /**
     * in.
     *
     * @param propertyName 属性名
     * @param values       in的值
     * @return query
     */
    public Where<T> in(String propertyName, Collection<? extends Object> values) {
        query.queryCriteria.add(Restrictions.in(propertyName, values));
        query.countCriteria.add(Restrictions.in(propertyName, values));
        return this;
    }

    /**
     * not.
     *
     * @param criterion criterion
     * @return query
     */
    public Where<T> not(Criterion criterion) {
        // The same Criterion object is wrapped once for each criteria.
        query.queryCriteria.add(Restrictions.not(criterion));
        query.countCriteria.add(Restrictions.not(criterion));
        return this;
    }

    /**
     * exists.
     *
     * @param detachedCriteria criteria
     * @return query
     */
    public Where<T> exists(DetachedCriteria detachedCriteria) {
        // The same DetachedCriteria is used in both the row query and the count.
        query.queryCriteria.add(Subqueries.exists(detachedCriteria));
        query.countCriteria.add(Subqueries.exists(detachedCriteria));
        return this;
    }

    /**
     * not exists.
     *
     * @param detachedCriteria criteria
     * @return query
     */
    public Where<T> notExists(DetachedCriteria detachedCriteria) {
        query.queryCriteria.add(Subqueries.notExists(detachedCriteria));
        query.countCriteria.add(Subqueries.notExists(detachedCriteria));
        return this;
    }


    /**
     * Each call goes to the underlying Query, so it sees every condition added through this Where.
     */
    @Override
    public List<T> list() {
        return query.list();
    }

    @Override
    public List<T> list(Map<String, ?> params) {
        return query.list(params);
    }

    @Override
    public Long count() {
        return query.count();
    }

    @Override
    public Map<String, Object> resultList(Map<String, ?> params) {
        return query.resultList(params);
    }

    @Override
    public Optional<T> uniqueResult() {
        return query.uniqueResult();
    }
}
