/*
 * Builds a session factory that maps the two sample entities, stores a fixed set of departments
 * and employees, and in main prints the results of typical Query, SubQuery, paging and
 * uniqueResult calls. The tests use sessionFactory and store directly and expect exactly these
 * rows. store clears its session at the end, so every query that follows reads from the database.
 */
package com.pelvetec.base.orm.example;

import java.util.HashMap;
import java.util.Map;

import com.pelvetec.base.orm.Query;
import com.pelvetec.base.orm.SubQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * 调用示例，数据库设置见hibernate.properties.
 */
public class Example {

    /**
     * 内存数据库的SessionFactory.
     *
     * @return sessionFactory
     */
    public static SessionFactory sessionFactory() {
        // Only Department and Employee are mapped; the connection settings come from the
        // properties file loaded by Configuration.
        return new Configuration()
                .addAnnotatedClass(Department.class)
                .addAnnotatedClass(Employee.class)
                .buildSessionFactory();
    }

    /**
     * 保存示例数据：Sales有Alice、Bob，Research有Carol，Dave没有部门，Empty没有员工.
     *
     * @param session session
     */
    public static void store(Session session) {
        // All rows are written in one transaction; sales and research are persisted before the
        // employees that refer to them.
        session.beginTransaction();
        Department sales = new Department("Sales");
        Department research = new Department("Research");
        session.persist(sales);
        session.persist(research);
        session.persist(new Department("Empty"));
        session.persist(new Employee("Alice", 30, sales));
        session.persist(new Employee("Bob", 40, sales));
        session.persist(new Employee("Carol", 50, research));
        session.persist(new Employee("Dave", 25, null));
        session.getTransaction().commit();
        // Detaches every stored entity, so later queries in this session load fresh rows instead
        // of cached objects.
        session.clear();
    }

    public static void main(String[] args) {
        // Both resources are closed when main ends, the session before the factory.
        try (SessionFactory sessionFactory = sessionFactory(); Session session = sessionFactory.openSession()) {
            store(session);
            System.out.println("age >= 40: "
                    + new Query<>(Employee.class, session).where().ge("age", 40).list());
            System.out.println("in Sales: "
                    + new Query<>(Employee.class, session).leftJoin("department", "d").where().eq("d.name", "Sales")
                    .list());
            // Here the subquery correlates through the path e.department.id instead of an explicit
            // join.
            System.out.println("departments with Carol: "
                    + new Query<>(Department.class, session).where().exists(SubQuery.create(Employee.class, "e")
                    .select("e.id").where().eqProperty("e.department.id", "this.id").eq("e.name", "Carol").result())
                    .list());
            // Ordered by name, the employees are Alice, Bob, Carol and Dave; offset 1 with limit 2
            // gives Bob and Carol.
            Map<String, String> params = new HashMap<>();
            params.put("start", "1");
            params.put("limit", "2");
            System.out.println("page 2 by name: "
                    + new Query<>(Employee.class, session).orderBy("name").resultList(params));
            // uniqueResult returns an Optional, so the printed value is wrapped.
            System.out.println("named Dave: "
                    + new Query<>(Employee.class, session).where().eq("name", "Dave").uniqueResult());
        }
    }
}
