/*
 * JPA entity for a department with a generated id and a name; its employee list is the inverse
 * side, mapped by Employee.department, and its text form is just the name.
 */
package com.pelvetec.base.orm.example;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * 部门.
 */
@Entity
public class Department {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    @OneToMany(mappedBy = "department")
    private List<Employee> employees;

    protected Department() {
    }

    public Department(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
