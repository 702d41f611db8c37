/*
 * Builds a DetachedCriteria for use as a subquery, for example with Where.exists or notExists.
 * Start with create, because the criteria stays null until then. Every other method adds to that
 * one criteria and returns the same builder, and result hands it out.
 */
package com.pelvetec.base.orm;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

/**
 * 一些子查询的操作，实际上查询的类型、关联的表放在{@link DetachedCriteria}中，
 * 而所有的查询语句都在{@link Restrictions}实现。
 */
public class SubQuery {
    private DetachedCriteria detachedCriteria;

    /**
     * 创建子查询.
     *
     * @param clazz clazz
     * @param alias alias
     * @param <T>   实体类型
     * @return SubQuery
     */
    public static <T> SubQuery create(Class<T> clazz, String alias) {
        SubQuery subQuery = new SubQuery();
        subQuery.detachedCriteria = DetachedCriteria.forClass(clazz, alias);
        return subQuery;
    }

    /**
     * Joins through createCriteria, so the alias can be used in later eq and eqProperty calls.
     */
    public SubQuery leftJoin(String associationPath, String alias) {
        detachedCriteria.createCriteria(associationPath, alias, JoinType.LEFT_OUTER_JOIN);
        return this;
    }

    public SubQuery select(String... select) {
        for (String property : select) {
            // Each setProjection replaces the previous one, so only the last property named is
            // selected.
            detachedCriteria.setProjection(Projections.property(property));
        }
        return this;
    }

    /**
     * Changes nothing and returns the same builder.
     */
    public SubQuery where() {
        return this;
    }

    public SubQuery eq(String propertyName, Object value) {
        detachedCriteria.add(Restrictions.eq(propertyName, value));
        return this;
    }

    /**
     * 按2个字段匹配.
     *
     * @param propertyName1 propertyName1
     * @param propertyName2 propertyName2
     * @return SubQuery
     */
    public SubQuery eqProperty(String propertyName1, String propertyName2) {
        // Comparing two properties lets the subquery refer to a property of the outer query.
        detachedCriteria.add(Restrictions.eqProperty(propertyName1, propertyName2));
        return this;
    }

    /**
     * Returns the criteria the builder holds, so later calls on this builder also change it.
     */
    public DetachedCriteria result() {
        return detachedCriteria;
    }


}
