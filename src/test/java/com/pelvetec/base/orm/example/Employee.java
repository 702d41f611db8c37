/*
 * JPA entity for an employee with a name, an age and an optional department, which holds the
 * foreign key for Department.employees. Its text form, "name(age)", is what the tests compare
 * against.
 */
package com.pelvetec.base.orm.example;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * 员工，多对一关联部门.
 */
@Entity
public class Employee {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private Integer age;
    /**
     * Loaded lazily, so the department is fetched only when a query joins it or it is accessed
     * while its session is open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Department department;

    protected Employee() {
    }

    public Employee(String name, Integer age, Department department) {
        this.name = name;
        this.age = age;
        this.department = department;
    }

    public String getName() {
        return name;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public String toString() {
        return name + "(" + age + ")";
    }
}
