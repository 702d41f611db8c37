/*
 * Tests Query, Where and SubQuery against the sample rows from Example, which are stored once for
 * the whole class. Each test gets its own session, opened before it and closed after it, so
 * entities one test loads do not stay in another test's cache. Most assertions compare names,
 * which sorts the rows' text forms, so they do not depend on row order. Ordered results are
 * compared as plain list text instead, so their order matters.
 */
package com.pelvetec.base.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.pelvetec.base.orm.example.Department;
import com.pelvetec.base.orm.example.Employee;
import com.pelvetec.base.orm.example.Example;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在Example的数据上测试Query、Where和SubQuery.
 */
public class QueryTest {
    /**
     * Built once in storeRows and shared by every test; closed only after the last test has run.
     */
    private static SessionFactory sessionFactory;
    /**
     * Replaced before each test and closed after it.
     */
    private Session session;

    @BeforeClass
    public static void storeRows() {
        sessionFactory = Example.sessionFactory();
        // The storing session is closed right away, so tests read the rows back from the database
        // rather than from that session.
        try (Session session = sessionFactory.openSession()) {
            Example.store(session);
        }
    }

    @AfterClass
    public static void closeSessionFactory() {
        sessionFactory.close();
    }

    @Before
    public void openSession() {
        session = sessionFactory.openSession();
    }

    @After
    public void closeSession() {
        session.close();
    }

    /**
     * Each call returns a new Query bound to the current test's session.
     */
    private Query<Employee> employees() {
        return new Query<>(Employee.class, session);
    }

    /**
     * Sorting the text forms makes the result independent of query order; for example, Bob and
     * Alice give "Alice(30),Bob(40)", and an empty list gives "".
     */
    private static String names(List<?> entities) {
        return entities.stream().map(Object::toString).sorted().collect(Collectors.joining(","));
    }

    /**
     * The tests expect start to be a zero-based row offset and limit a row count: page("1", "2")
     * on employees ordered by age skips Dave and gives Alice and Bob.
     */
    private static Map<String, String> page(String start, String limit) {
        Map<String, String> params = new HashMap<>();
        params.put("start", start);
        params.put("limit", limit);
        return params;
    }

    @Test
    public void byIdFindsStoredEntity() {
        // Ids are generated, so Bob's id is looked up first; -1 matches no row, and byId is then
        // expected to return null.
        Long id = session.createQuery("select id from Employee where name = 'Bob'", Long.class).getSingleResult();
        assertEquals("Bob", employees().byId(id).getName());
        assertNull(employees().byId(-1L));
    }

    @Test
    public void orderByListsAscending() {
        // Stored ages are 25, 30, 40 and 50, so ascending order puts Dave first.
        assertEquals("[Dave(25), Alice(30), Bob(40), Carol(50)]", employees().orderBy("age").list().toString());
    }

    @Test
    public void selectGivesPropertyValues() {
        // With a selected property the list holds plain name values instead of entities.
        List<?> values = employees().select("name").orderBy("age").list();
        assertEquals(Arrays.asList("Dave", "Alice", "Bob", "Carol"), values);
    }

    @Test
    public void leftJoinFetchesAssociation() {
        List<Employee> list = employees().leftJoin("department").list();
        // Clearing detaches the loaded employees, so the check counts only departments already
        // loaded by the join; Dave has none, which leaves three of four.
        session.clear();
        assertEquals(3, list.stream().filter(e -> e.getDepartment() != null)
                .filter(e -> Hibernate.isInitialized(e.getDepartment())).count());
    }

    @Test
    public void leftJoinWithAliasFiltersOnAlias() {
        // The left join keeps Dave, who has no department, so all four employees come back.
        assertEquals(4, employees().leftJoin("department", "d").list().size());
        Where<Employee> sales = employees().leftJoin("department", "d").where().eq("d.name", "Sales");
        assertEquals("Alice(30),Bob(40)", names(sales.list()));
        // count applies the same join and condition as list.
        assertEquals(Long.valueOf(2), sales.count());
    }

    @Test
    public void whereDropsRowsThatDoNotMatch() {
        assertEquals("Alice(30)", names(employees().where().eq("name", "Alice").list()));
        // Comparing with null is expected to match like isNull, giving only Dave.
        assertEquals("Dave(25)", names(employees().where().eq("department", null).list()));
        assertEquals("Alice(30),Bob(40),Dave(25)", names(employees().where().ne("name", "Carol").list()));
        // Without a match mode "a" may appear anywhere; only Carol and Dave contain a lowercase a.
        assertEquals("Carol(50),Dave(25)", names(employees().where().like("name", "a").list()));
        // No name starts with a lowercase a, so START matches nothing.
        assertEquals("", names(employees().where().like("name", "a", MatchMode.START).list()));
        assertEquals("Dave(25)", names(employees().where().isNull("department").list()));
        assertEquals("Alice(30),Bob(40),Carol(50)", names(employees().where().isNotNull("department").list()));
        assertEquals("Carol(50)", names(employees().where().gt("age", 40).list()));
        assertEquals("Bob(40),Carol(50)", names(employees().where().ge("age", 40).list()));
        assertEquals("Dave(25)", names(employees().where().lt("age", 30).list()));
        assertEquals("Alice(30),Dave(25)", names(employees().where().le("age", 30).list()));
        List<String> alice = Collections.singletonList("Alice");
        assertEquals("Alice(30)", names(employees().where().in("name", alice).list()));
        // not wraps a plain Hibernate criterion and keeps the three other names.
        assertEquals("Bob(40),Carol(50),Dave(25)",
                names(employees().where().not(Restrictions.in("name", alice)).list()));
    }

    /**
     * Correlated subquery over employees: d.id is tied to the outer department through "this.id",
     * so it matches the department Carol works in.
     */
    private static DetachedCriteria departmentOfCarol() {
        return SubQuery.create(Employee.class, "e").leftJoin("e.department", "d").select("e.id")
                .where().eqProperty("d.id", "this.id").eq("e.name", "Carol").result();
    }

    @Test
    public void subQueryFiltersByExists() {
        Query<Department> departments = new Query<>(Department.class, session);
        assertEquals("Research", names(departments.where().exists(departmentOfCarol()).list()));
        // A new Query, so the exists condition above is not applied again.
        departments = new Query<>(Department.class, session);
        // Empty has no employees and Sales has only Alice and Bob, so both lack Carol.
        assertEquals("Empty,Sales", names(departments.where().notExists(departmentOfCarol()).list()));
    }

    @Test
    public void pageAndCount() {
        assertEquals("[Alice(30), Bob(40)]", employees().orderBy("age").list(page("1", "2")).toString());
        // resultList is expected to report the total of all matching rows (three aged 30 or more)
        // and only the requested page in data: offset 1, limit 1 gives Bob.
        Map<String, Object> result = employees().orderBy("age").where().ge("age", 30).resultList(page("1", "1"));
        assertEquals(3L, result.get("total"));
        assertEquals("[Bob(40)]", result.get("data").toString());
        // Joining employees would repeat Sales for each of its two employees; the expected total
        // of 3 and a first page of two different departments mean each department is counted once.
        result = new Query<>(Department.class, session).leftJoin("employees", "e").orderBy("id")
                .resultList(page("0", "2"));
        assertEquals(3L, result.get("total"));
        assertEquals("[Sales, Research]", result.get("data").toString());
    }

    @Test
    public void listWithoutBothParamsGivesEveryRow() {
        // Both null params and a map holding only start give all four rows, so paging needs both
        // values.
        assertEquals(4, employees().list(null).size());
        Map<String, String> startOnly = page("1", "2");
        startOnly.remove("limit");
        assertEquals(4, employees().list(startOnly).size());
    }

    @Test
    public void uniqueResultGivesOneMatch() {
        assertEquals("Bob", employees().where().eq("name", "Bob").uniqueResult().get().getName());
        assertFalse(employees().where().eq("name", "Zed").uniqueResult().isPresent());
        // Bob and Carol are both 40 or older, so uniqueResult is expected to throw.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> employees().where().ge("age", 40).uniqueResult());
        assertEquals("Too many result.", e.getMessage());
    }
}
